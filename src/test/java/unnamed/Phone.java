package unnamed;

import static org.junit.Assert.assertTrue;

import com.ixvovio.game.GameMIDletSMITH;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game in a headless MicroEmulator, as the emulator starts it for a player, and works
 * its keys. One MIDlet per JVM: Surefire forks a fresh JVM for each test class.
 */
final class Phone {
    static final int SOFT_LEFT = -6;
    static final int SOFT_RIGHT = -7;
    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT = -4;
    static final int FIRE = -5;

    static GameMIDletSMITH midlet;
    private static DisplayAccess access;

    private Phone() {
    }

    /** Starts the MIDlet; returns once it has loaded (before the splash is over) or failed to. */
    static GameMIDletSMITH boot(String... options) throws Exception {
        String[] args = new String[options.length + 3];
        System.arraycopy(options, 0, args, 0, options.length);
        args[options.length] = "--appclassloader";
        args[options.length + 1] = "system";
        args[options.length + 2] = GameMIDletSMITH.class.getName();
        GameMIDletSMITH previous = midlet;
        Headless.main(args);
        // After an exit the emulator may show its launcher for a moment.
        for (int i = 0; i < 200 && (!(MIDletBridge.getCurrentMIDlet() instanceof GameMIDletSMITH)
                || MIDletBridge.getCurrentMIDlet() == previous); i++) {
            Thread.sleep(25);
        }
        midlet = (GameMIDletSMITH) MIDletBridge.getCurrentMIDlet();
        access = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        for (int i = 0; i < 200 && midlet.screenState == -4
                && (midlet.mainView == null || midlet.mainView.state != 1); i++) {
            Thread.sleep(25);
        }
        return midlet;
    }

    /** Starts the MIDlet and skips the splash with '5' until the main menu is up. */
    static GameMIDletSMITH start(String... options) throws Exception {
        boot(options);
        skipSplash();
        return midlet;
    }

    /** Presses '5', pausing for the splash to read each press, until the main menu is up. */
    static void skipSplash() throws Exception {
        for (int i = 0; i < 100 && midlet.screenState != 1; i++) {
            press('5');
            Thread.sleep(50);
        }
        assertScreen(1);
    }

    /** Runs the step on the event thread, between game frames, and waits for it. */
    static void onEventThread(final Step step) throws Exception {
        final Exception[] failure = new Exception[1];
        final Error[] error = new Error[1];
        final boolean[] ran = new boolean[1];
        Display.getDisplay(midlet).callSerially(new Runnable() {
            public void run() {
                try {
                    step.run();
                } catch (Exception e) {
                    failure[0] = e;
                } catch (Error e) {
                    error[0] = e;
                }
                synchronized (ran) {
                    ran[0] = true;
                    ran.notifyAll();
                }
            }
        });
        synchronized (ran) {
            long end = System.currentTimeMillis() + 10000;
            while (!ran[0] && System.currentTimeMillis() < end) {
                ran.wait(100);
            }
        }
        assertTrue("event thread step did not run", ran[0]);
        if (failure[0] != null) {
            throw failure[0];
        }
        if (error[0] != null) {
            throw error[0];
        }
    }

    interface Step {
        void run() throws Exception;
    }

    /** Paints the current screen as the phone's display does, and returns the picture. */
    static Image paint() throws Exception {
        final Image screen = Image.createImage(176, 220);
        onEventThread(new Step() {
            public void run() {
                access.paint(screen.getGraphics());
            }
        });
        return screen;
    }

    /** The colour of one pixel of a picture, without alpha. */
    static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }

    static Displayable current() {
        return Display.getDisplay(midlet).getCurrent();
    }

    /** Presses and releases each key on the current screen, then lets the game take them in. */
    static void press(int... keys) throws Exception {
        for (int key : keys) {
            access.keyPressed(key);
            access.keyReleased(key);
            settle();
        }
    }

    /** Presses a key that should end the MIDlet, whose event thread then stops; waits for the exit. */
    static void pressToExit(int key) throws Exception {
        access.keyPressed(key);
        for (int i = 0; i < 500 && GameMIDletSMITH.display != null; i++) {
            Thread.sleep(10);
        }
        // The emulator then brings up its launcher; a next start must not race it.
        for (int i = 0; i < 200 && MIDletBridge.getCurrentMIDlet() == midlet; i++) {
            Thread.sleep(10);
        }
    }

    /** Waits until the events queued so far, and the game frames queued behind them, have run. */
    static void settle() throws Exception {
        for (int i = 0; i < 3; i++) {
            onEventThread(new Step() {
                public void run() {
                }
            });
        }
    }

    /** Runs game frames until the game state is reached, or fails after about five seconds. */
    static void awaitGameState(int state) throws Exception {
        for (int i = 0; i < 500 && midlet.gameScreen.state != state; i++) {
            Thread.sleep(10);
        }
        settle();
        assertTrue("game state " + midlet.gameScreen.state + ", wanted " + state,
                midlet.gameScreen.state == state);
    }

    /** Waits until the given game time has passed since the player's last shot. */
    static void awaitReload(GameScreen game, int time) throws Exception {
        for (int i = 0; i < 200 && game.gameTime - game.getPlayer().crosshair.lastShot < time; i++) {
            Thread.sleep(50);
        }
    }

    /** In the zoomed view: takes the sight low, below every unit, and fires a sure miss. */
    static void missLow(GameScreen game) throws Exception {
        for (int i = 0; i < 8; i++) {
            press(DOWN);
        }
        awaitReload(game, 3000);
        press(FIRE);
    }

    static void assertScreen(int screen) throws Exception {
        for (int i = 0; i < 200 && midlet.screenState != screen; i++) {
            Thread.sleep(10);
        }
        settle();
        assertTrue("screen " + midlet.screenState + ", wanted " + screen, midlet.screenState == screen);
    }

    /** A private field of the game's, for what a player sees on the screen. */
    static Object read(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** The title and the lines the dialog canvas shows. */
    static String title() throws Exception {
        return ((String[]) read(midlet.canvas, "titleLines"))[0];
    }

    static String[] lines() throws Exception {
        return (String[]) read(midlet.canvas, "lines");
    }

    /** The dialog's wrapped text, its lines joined again. */
    static String text() throws Exception {
        String[] lines = lines();
        StringBuffer text = new StringBuffer(lines[0]);
        for (int i = 1; i < lines.length; i++) {
            text.append(' ').append(lines[i]);
        }
        return text.toString();
    }

    /** From the main menu through mode choice, mode text, instructions and level intro into play. */
    static void startLevel(int mode) throws Exception {
        assertScreen(1);
        press(FIRE);
        assertScreen(90);
        if (mode == 1) {
            press(DOWN);
        }
        press(FIRE, FIRE, FIRE);
        assertScreen(26);
        press(FIRE);
        assertScreen(24);
        awaitGameState(3);
    }
}
