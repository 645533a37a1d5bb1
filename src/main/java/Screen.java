/**
 * Layout shared by the dialogs: a windowed MessageBox starts frameTop pixels down and leaves as
 * much below it.
 */
public final class Screen
{
    public static int frameTop = 20;
}
