package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ixvovio.game.GameMIDletSMITH;

import java.io.File;

import org.junit.Test;

/**
 * Job 13: record 4 keeps the stats and difficulty across starts, and a store without the marker in
 * record 1 is built afresh. The emulator keeps its record stores in files here.
 */
public class SaveTest {
    @Test
    public void savedGameComesBackAtTheNextStartUnlessTheMarkerIsGone() throws Exception {
        File home = new File("target/phone-home").getAbsoluteFile();
        delete(home);
        System.setProperty("user.home", home.getPath());
        GameScreen game = Phone.start("--rms", "file").gameScreen;
        Phone.startLevel(0);
        Phone.press('1', Phone.FIRE);
        Phone.awaitGameState(4);
        ZoomTest.shoot(ZoomTest.enemy(game));
        assertEquals(1, game.difficulty);
        int[] stats = (int[]) game.getPlayer().stats.clone();
        // Back to the panorama, Quit on the pause menu, then exit from the main menu.
        Phone.press(Phone.SOFT_RIGHT);
        Phone.awaitGameState(3);
        Phone.press(Phone.SOFT_RIGHT, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE, Phone.DOWN, Phone.FIRE);
        exit();

        game = Phone.start("--rms", "file").gameScreen;
        assertEquals(1, game.difficulty);
        assertArrayEquals(stats, game.getPlayer().stats);
        RecordUtil.saveRecord("s.dat", 1, new byte[] {1, 1, 1, 0});
        exit();

        game = Phone.start("--rms", "file").gameScreen;
        assertEquals(0, game.difficulty);
        assertArrayEquals(new byte[] {1, 1, 1, 1}, RecordUtil.loadRecord("s.dat", 1));
        assertEquals(1024, RecordUtil.loadRecord("s.dat", 3).length);
    }

    /** Exit from the main menu: Back, yes, then the exit screen. */
    static void exit() throws Exception {
        Phone.assertScreen(1);
        Phone.press(Phone.SOFT_RIGHT, Phone.DOWN, Phone.FIRE);
        Phone.pressToExit(Phone.FIRE);
        assertNull(GameMIDletSMITH.display);
    }

    static void delete(File file) {
        File[] inside = file.listFiles();
        for (int i = 0; inside != null && i < inside.length; i++) {
            delete(inside[i]);
        }
        file.delete();
    }
}
