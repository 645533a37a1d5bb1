/*
 * Checks LocaleStrings against saved language numbers: language() stores the number as SaveData
 * value 1, reloads the strings and returns the new instance. One test reads a fixture language
 * whose lines name their own file and index, and the other checks each of the 15 shipped languages
 * for what the menus need.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import emu.Emu;

/** String ids and arrays, and the language directory they come from (SaveData value 1). */
@RunWith(Emu.class)
public class LocaleStringsTest {
    private static LocaleStrings language(int n) {
        SaveData.getInstance().setValue(1, n);
        LocaleStrings.reload();
        return LocaleStrings.instance;
    }

    @Test
    public void idsSelectTheFileAndLineOfTheSavedLanguage() {
        LocaleStrings s = language(99);
        for (int id = 0; id < 52; id++) {
            // Ids below 16 come from the i file, 16 to 44 from m and 45 to 51 from s, each line
            // being its letter and id. An id of -1 gives an empty string.
            assertEquals((id < 16 ? "i" : id < 45 ? "m" : "s") + id, s.getString(id));
        }
        assertEquals("", s.getString(-1));
        assertArrayEquals(new String[] {"h0", "h1"}, s.getStringArray(0));
        assertArrayEquals(new String[] {"a0"}, s.getStringArray(1));
        assertEquals("gm4", s.getStringArray(2)[4]);
        assertEquals("mm5", s.getStringArray(3)[5]);
        assertEquals("f6", s.getStringArray(4)[6]);
        assertArrayEquals(new String[] {"o0", "x", "y"}, s.getStringArray(5));
        assertArrayEquals(new String[] {"o3", "c"}, s.getStringArray(8));
        assertArrayEquals(new String[] {"t0"}, s.getStringArray(9));
        assertArrayEquals(new String[] {"c0", "c1", "c2", "c3"}, s.getStringArray(10));
        assertEquals(0, s.getStringArray(11).length);
    }

    @Test
    public void everyShippedLanguageHasWhatTheMenusRead() {
        for (int n = 0; n < 15; n++) {
            LocaleStrings s = language(n);
            String in = "language " + n + ": ";
            for (int id = 0; id < 52; id++) {
                assertFalse(in + id, s.getString(id).trim().length() == 0);
            }
            // The main menu needs 6 rows, formations 7 and the pause menu at least 5. Option
            // arrays 5 to 8 must be longer than 2, 6, 4 and 3, so array 5 needs at least 3
            // entries.
            assertEquals(in + "main menu", 6, s.getStringArray(3).length);
            assertTrue(in + "pause menu", s.getStringArray(2).length >= 5);
            assertEquals(in + "formations", 7, s.getStringArray(4).length);
            int[] choices = {2, 6, 4, 3};
            for (int row = 0; row < 4; row++) {
                assertTrue(in + "options " + row, s.getStringArray(5 + row).length > choices[row]);
            }
            assertTrue(in + "table header", s.getStringArray(10).length <= 4);
            // String 21 must match main menu row 1 ignoring case, and the soft key strings 45, 46
            // and 47 must all differ from one another.
            assertTrue(in + "tournament item", s.getString(21).equalsIgnoreCase(s.getStringArray(3)[1]));
            assertFalse(in + "soft keys", s.getString(45).equals(s.getString(46))
                    || s.getString(46).equals(s.getString(47)) || s.getString(45).equals(s.getString(47)));
        }
    }
}
