import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.junit.runner.RunWith;

import emu.Emu;

/** The saved settings: defaults on a new phone, then a save and a load through record store "1". */
@RunWith(Emu.class)
public class SaveDataTest {
    @Test
    public void valuesAndBlobsComeBackFromTheRecordStore() throws Exception {
        String[] defaults = Game.lines("/custom/id")[0].split(" ");
        SaveData first = new SaveData();
        for (int i = 0; i < defaults.length; i++) {
            assertEquals("default " + i, Integer.parseInt(defaults[i]), first.getValue(i));
        }
        for (int i = 0; i < 7; i++) {
            first.setValue(i, 100 - i);
        }
        first.setBlob(0, new byte[] {7, 8, 9});
        first.setBlob(1, null);
        first.save();
        first.save();

        SaveData loaded = new SaveData();
        for (int i = 0; i < 7; i++) {
            assertEquals("value " + i, 100 - i, loaded.getValue(i));
        }
        loaded.save();
        RecordStore store = RecordStore.openRecordStore("1", false);
        assertEquals(3, store.getNumRecords());
        assertArrayEquals("blob 0 kept through a load and a save", new byte[] {7, 8, 9}, store.getRecord(2));
        assertArrayEquals("a missing blob is one zero byte", new byte[] {0}, store.getRecord(3));
        store.closeRecordStore();
    }
}
