import java.util.Hashtable;

/**
 * Dialog texts read from a key=value file; MessageBox compares them by reference, so get returns
 * the same String each time.
 */
public final class Lang
{
    private static Hashtable texts = new Hashtable();

    /**
     * One file serves every locale; the locale is taken for the caller's form only.
     */
    public static void load(String locale, String path)
    {
        String[] lines = ResourceTable.readTable(path, '\n', '\n')[0];
        for(int i = 0; i < lines.length; i++)
        {
            int split = lines[i].indexOf('=');
            if(split > 0)
                texts.put(lines[i].substring(0, split), lines[i].substring(split + 1));
        }
    }

    public static String get(String key)
    {
        return (String)texts.get(key);
    }
}
