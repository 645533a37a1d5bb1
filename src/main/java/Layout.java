/**
 * Constants for the standard screen layout
 */
public final class Layout {
    /**
     * This is public and not final, so any class can reassign it at run time.
     */
    public static int MARGIN = 25;

    private Layout() {
    }
}
