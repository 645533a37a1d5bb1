/*
 * Drives MainMenu's list by keys and checks the selected index and the rows shown.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;

import emu.Emu;

/** How the menu list hands arrows, soft keys and FIRE to MainMenu, with or without items. */
@RunWith(Emu.class)
public class ScrollListTest {
    @Test
    public void arrowsStopAtTheEndsAndTheRightSoftKeySelectsTheHighlightedRow() throws Exception {
        MainMenu menu = Game.toMainMenu();
        String[] teams = Resources.getInstance().names;
        Game.fire();
        assertArrayEquals(teams, Game.items(menu));
        // UP at row 0 stays at 0, and 40 DOWN presses stop at 31, the last of the 32 teams.
        Game.press(Game.key(Canvas.UP));
        assertEquals(0, menu.menuBar.selectedIndex);
        Game.down(40);
        assertEquals(31, menu.menuBar.selectedIndex);
        // UP moves to row 30 and the right soft key selects it, so the opponent list that follows
        // leaves teams[30] out.
        Game.press(new int[] {Game.key(Canvas.UP), Game.RIGHT_SOFT});
        assertEquals(31, Game.items(menu).length);
        assertFalse(Arrays.asList(Game.items(menu)).contains(teams[30]));
    }

    @Test
    public void withoutItemsTheRightSoftKeyAndFireDoNothing() throws Exception {
        MainMenu menu = Game.toMainMenu();
        // Row 4 opens About, whose screen has no items, and the right soft key and FIRE must leave
        // it shown.
        Game.down(4);
        Game.fire();
        String about = Game.lines("/custom/loc/0/about")[0];
        assertTrue(Game.shows(about));
        Game.press(new int[] {Game.RIGHT_SOFT, Game.key(Canvas.FIRE)});
        assertTrue(Game.shows(about));
        assertEquals(0, Game.items(menu).length);
    }
}
