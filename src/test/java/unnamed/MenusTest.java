/*
 * Opens the topics list and the info screen from the main menu and checks their titles and texts
 * against Commands and the way back from each.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

/** Jobs 4 and 5: topics and info, each from the main menu and back. */
public class MenusTest {
    @Before
    public void onTheMainMenu() throws Exception {
        // Only the first test in the JVM starts the MIDlet; the next one reuses it, so each test
        // must end back on screen 1.
        if (Phone.midlet == null) {
            Phone.start();
        }
        Phone.assertScreen(1);
    }

    @Test
    public void topicsListNamesAndShowTheirTexts() throws Exception {
        // Two DOWNs reach topicsItem, index 2 of the main menu.
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE);
        Phone.assertScreen(13);
        assertEquals(Commands.topicsTitle, Phone.title());
        assertArrayEquals(Commands.topicNames, Phone.lines());

        // One DOWN then FIRE opens the second topic, so the detail screen's title and text come
        // from index 1.
        Phone.press(Phone.DOWN, Phone.FIRE);
        Phone.assertScreen(44);
        assertEquals(Commands.topicNames[1], Phone.title());
        assertEquals(Commands.topicTexts[1], Phone.text());

        Phone.press(Phone.FIRE);
        Phone.assertScreen(13);
        assertArrayEquals(Commands.topicNames, Phone.lines());
        Phone.press(Phone.SOFT_RIGHT);
        Phone.assertScreen(1);
    }

    @Test
    public void infoShowsItsTextAndReturns() throws Exception {
        // Three DOWNs reach infoItem, index 3.
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        Phone.assertScreen(9);
        assertEquals(Commands.infoItem, Phone.title());
        assertEquals(Commands.infoText, Phone.text());
        Phone.press(Phone.SOFT_LEFT);
        Phone.assertScreen(1);
    }
}
