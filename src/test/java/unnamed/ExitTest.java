/*
 * Drives the exit path through the confirm dialog, first answering no and then yes, and ends by
 * checking that the MIDlet has cleared its display.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ixvovio.game.GameMIDletSMITH;

import org.junit.Test;

/** Job 6: Back on the main menu asks to confirm; no returns, yes leads to the exit screen. */
public class ExitTest {
    @Test
    public void backAsksNoReturnsYesExits() throws Exception {
        Phone.start();
        Phone.press(Phone.SOFT_RIGHT);
        Phone.assertScreen(0);
        assertEquals(Commands.confirmTitleFromMenu, Phone.title());
        assertArrayEquals(Commands.confirmItems, Phone.lines());
        // FIRE picks the highlighted first item, index 0, "no".
        Phone.press(Phone.FIRE);
        Phone.assertScreen(1);

        // Four DOWNs move from the first main-menu item to exitItem at index 4.
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        Phone.assertScreen(0);
        // One DOWN moves to index 1, yes.
        Phone.press(Phone.DOWN, Phone.FIRE);
        Phone.assertScreen(92);
        assertEquals(Commands.exitText, Phone.text());
        Phone.pressToExit(Phone.FIRE);
        assertNull(GameMIDletSMITH.display);
    }
}
