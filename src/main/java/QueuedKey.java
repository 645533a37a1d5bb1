/**
 * A key event held back by BaseScreen while queueKeys is set: type 0 press or repeat, 1 release.
 */
public final class QueuedKey
{
    public int keyCode;
    public int type;

    public QueuedKey(int keyCode, int type)
    {
        this.keyCode = keyCode;
        this.type = type;
    }
}
