package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/** Job 1: the game starts, loads, plays its splash and lands on the main menu. */
public class StartTest {
    @Test
    public void startLandsOnTheMainMenu() throws Exception {
        Phone.start();
        assertSame(Phone.midlet.canvas, Phone.current());
        assertEquals(Commands.gameTitle, Phone.title());
        assertArrayEquals(Commands.mainMenuItems, Phone.lines());
    }
}
