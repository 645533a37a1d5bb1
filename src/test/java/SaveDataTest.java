import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;

import emu.Emu;

/** The saved settings: defaults on a new phone, then a save and a load through record store "1". */
@RunWith(Emu.class)
public class SaveDataTest {
    @Test
    public void valuesComeBackFromTheRecordStore() throws Exception {
        String[] defaults = Game.lines("/custom/id")[0].split(" ");
        SaveData first = new SaveData();
        for (int i = 0; i < defaults.length; i++) {
            assertEquals("default " + i, Integer.parseInt(defaults[i]), first.getValue(i));
        }
        for (int i = 0; i < 7; i++) {
            first.setValue(i, 100 - i);
        }
        first.save();
        first.save();

        SaveData loaded = new SaveData();
        for (int i = 0; i < 7; i++) {
            assertEquals("value " + i, 100 - i, loaded.getValue(i));
        }
    }
}
