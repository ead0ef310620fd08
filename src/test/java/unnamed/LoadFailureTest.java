package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixvovio.game.GameMIDletSMITH;

import java.io.File;

import org.junit.Test;

/** Job 2: a missing image shows the load error, and Back there exits. */
public class LoadFailureTest {
    @Test
    public void missingImageShowsTheLoadErrorAndBackExits() throws Exception {
        File image = new File(GameState.class.getResource("/26.png").toURI());
        File aside = new File(image.getPath() + ".aside");
        assertTrue(image.renameTo(aside));
        try {
            Phone.boot();
            Phone.assertScreen(35);
        } finally {
            aside.renameTo(image);
        }
        assertEquals(Commands.loadErrorText, Phone.text());
        // Back is the screen's only soft key, so it takes the left slot.
        Phone.pressToExit(Phone.SOFT_LEFT);
        assertNull(GameMIDletSMITH.display);
    }
}
