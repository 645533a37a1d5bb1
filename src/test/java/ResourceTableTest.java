/*
 * Checks ResourceTable.readTable on small test files: with the default separators, with tab and
 * newline, and with newline as both field and row separator.
 */
import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;
import org.junit.runner.RunWith;

import emu.Emu;

/** The parser of every table and string file the game reads (test files under /rt). */
@RunWith(Emu.class)
public class ResourceTableTest {
    @Test
    public void separatorsSplitRowsAndFieldsDroppingEmptyFieldsAndCarriageReturns() {
        assertArrayEquals("repeated separators count as one; a blank line is an empty row",
                new String[][] {{"a", "b", "c"}, {"d"}, {}, {"e", "f"}},
                ResourceTable.readTable("/rt/spaces"));
        assertArrayEquals("CRLF reads as LF; a trailing newline leaves an empty row",
                new String[][] {{"x", "y"}, {"z"}, {}},
                ResourceTable.readTable("/rt/crlf", '\t', '\n'));
        // With one separator for both, blank lines add no field and all the text falls into one
        // row, read as UTF-8.
        assertArrayEquals("one separator for both: one row of the non-empty lines, UTF-8",
                new String[][] {{"one", "Espa\u00f1ol", "three"}},
                ResourceTable.readTable("/rt/lines", '\n', '\n'));
    }
}
