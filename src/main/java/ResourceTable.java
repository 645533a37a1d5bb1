/*
 * Parses a resource into rows of text fields. Bytes are collected until a field separator, a row
 * separator or the end of the stream; each non-empty run is decoded as UTF-8 and becomes a field,
 * and each row separator closes a row. The end of the stream closes the last row and returns every
 * row gathered. By default fields split on spaces and rows on newlines.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public final class ResourceTable
{
    /**
     * An IOException is printed and reported as -1, so a read failure ends the table just as the
     * end of the stream does.
     */
    private static int readByte(InputStream stream) {
        int ret = -1;
        try {
            ret = stream.read();
        } catch (IOException iOException) {
            iOException.printStackTrace();
        }
        return ret;
    }

    public static String[][] readTable(String resource)
    {
        return readTable(resource, ' ', '\n');
    }

    public static String[][] readTable(String resource, char fieldSeparator, char rowSeparator)
    {
        InputStream resourceData = new Object().getClass().getResourceAsStream(resource);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int curByte = 0;
        Vector rows = new Vector();
        Vector currRow = new Vector();

        while (true)
        {
            // Collect bytes until a separator or the end of the stream
            if ( ((curByte = ResourceTable.readByte(resourceData)) != fieldSeparator)
                    && (curByte != rowSeparator)
                    && (curByte != -1))
            {
                // Carriage returns and line feeds are dropped inside fields, so with other
                // separators line breaks never reach the text.
                if ((curByte != 10) && (curByte != 13))
                    bytes.write(curByte);
                continue;
            }

            // Empty runs add no field, so repeated separators collapse; "a  b\nc" gives the rows
            // {"a","b"} and {"c"}.
            if(bytes.size() > 0)
                try
                {
                    currRow.addElement(new String(bytes.toByteArray(), "UTF-8"));
                }
                catch (Exception exceptionCaught)
                {
                    exceptionCaught.printStackTrace();
                }

            bytes.reset();
            // A row with no fields is still added, so input that ends in a newline yields a final
            // empty row.
            if (curByte != fieldSeparator)
            {
                String[] row = new String[currRow.size()];
                for (int field = 0; field < currRow.size(); ++field) {
                    row[field] = (String) currRow.elementAt(field);
                }

                rows.addElement(row);
                currRow.removeAllElements();

                if(curByte == -1)
                {
                	String[][] table = new String[rows.size()][];
                    for(int rowIndex = 0; rowIndex < rows.size(); rowIndex++)
                        table[rowIndex] = (String[])rows.elementAt(rowIndex);

                    try
                    {
                        resourceData.close();
                    }
                    catch (Exception ignored)
                    {
                    }
                    return table;
                }
            }
        }
	}
}
