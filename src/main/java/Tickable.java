/**
 * Declares one no-argument tick method with no result for implementers.
 */
public interface Tickable
{
    void tick();
}
