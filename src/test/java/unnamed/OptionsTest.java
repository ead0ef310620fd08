package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.ixvovio.game.GameMIDletSMITH;

import org.junit.Test;

/** Job 3: the options screen toggles sound, confirms and saves, and Continue undoes; '#' in play. */
public class OptionsTest {
    @Test
    public void selectTogglesSoundLeftSavesContinueRestoresHashTogglesInPlay() throws Exception {
        Phone.start();
        Phone.press(Phone.DOWN, Phone.FIRE);
        Phone.assertScreen(4);
        assertEquals(Commands.optionsItem, Phone.title());
        assertArrayEquals(Commands.optionOnLabels, Phone.lines());

        Phone.press(Phone.FIRE);
        assertArrayEquals(Commands.optionOffLabels, Phone.lines());
        Phone.press(Phone.SOFT_LEFT);
        Phone.assertScreen(1);
        assertArrayEquals(new byte[] {0, 1, 0}, RecordUtil.loadRecord("s.dat", 2));

        // Switched on but left with Continue: the old value comes back, and is what is saved.
        Phone.press(Phone.DOWN, Phone.FIRE, Phone.FIRE);
        assertEquals(true, GameMIDletSMITH.soundOptions[0]);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.assertScreen(1);
        assertEquals(false, GameMIDletSMITH.soundOptions[0]);
        assertArrayEquals(new byte[] {0, 1, 0}, RecordUtil.loadRecord("s.dat", 2));

        Phone.startLevel(0);
        Phone.press('#');
        assertEquals(true, GameMIDletSMITH.soundOptions[0]);
        assertArrayEquals(new byte[] {1, 1, 0}, RecordUtil.loadRecord("s.dat", 2));
    }
}
