import static org.junit.Assert.assertNull;

import javax.microedition.media.Manager;

import org.junit.Test;
import org.junit.runner.RunWith;

import emu.Emu;

/** The emulator has no AMR player, so those slots of SoundManager stay empty. */
@RunWith(Emu.class)
public class SoundManagerTest {
    @Test
    public void tracksWithoutAPlayerAreSkippedWhileSoundIsOn() throws Exception {
        Game.installed();
        assertNull(Manager.createPlayer(Game.class.getResourceAsStream("/1.amr"), "audio/amr"));
        SaveData.getInstance().setValue(0, 0);
        SoundManager sound = SoundManager.getInstance();
        sound.playIntro();
        sound.playSelect();
        sound.playBeep();
        sound.replayBeep();
        sound.playTheme();
        sound.stopAll();
    }
}
