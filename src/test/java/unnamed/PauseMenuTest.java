/*
 * Runs each pause-menu item in turn from a stage in play. Resume brings the game back to state 3.
 * Instructions and Options each return to the pause menu. Quit asks for confirmation and, on yes,
 * leaves for the main menu with the game in state 8.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 12: the pause menu's Resume, Instructions, Options and Quit. */
public class PauseMenuTest {
    @Test
    public void pauseMenuResumesShowsInstructionsAndOptionsAndQuits() throws Exception {
        Phone.start();
        Phone.startLevel(0);
        GameScreen game = Phone.midlet.gameScreen;
        Phone.press(Phone.SOFT_RIGHT);
        Phone.assertScreen(25);
        assertEquals(Commands.pauseTitle, Phone.title());
        assertArrayEquals(Commands.pauseItems, Phone.lines());
        assertTrue(Phone.midlet.mainView.suspended);

        // FIRE on index 0, Resume, returns to the play screen and clears suspended.
        Phone.press(Phone.FIRE);
        Phone.assertScreen(24);
        Phone.awaitGameState(3);
        assertFalse(Phone.midlet.mainView.suspended);

        // Back pauses again; one DOWN picks Instructions, whose FIRE returns to the pause menu,
        // not to play.
        Phone.press(Phone.SOFT_RIGHT, Phone.DOWN, Phone.FIRE);
        Phone.assertScreen(22);
        Phone.press(Phone.FIRE);
        Phone.assertScreen(25);
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE);
        Phone.assertScreen(4);
        Phone.press(Phone.SOFT_LEFT);
        Phone.assertScreen(25);

        // Three DOWNs pick Quit, which uses confirmTitle rather than the main menu's
        // confirmTitleFromMenu.
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        Phone.assertScreen(0);
        assertEquals(Commands.confirmTitle, Phone.title());
        Phone.press(Phone.DOWN, Phone.FIRE);
        Phone.assertScreen(1);
        assertEquals(8, game.state);
    }
}
