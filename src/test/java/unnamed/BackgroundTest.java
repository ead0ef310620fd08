/*
 * Checks that another screen taking the display suspends the game and that returning resumes it,
 * first during the splash and then in play. During the splash, the time spent away is added to
 * stageStartTime, so the splash timer does not count it. In play, gameTime stays frozen while in
 * the background and runs again after the canvas returns and '*' is pressed.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;

/** Job 14: another screen pauses the game; startApp or '*' resumes it. */
public class BackgroundTest {
    @Test
    public void pauseIsKeptOutOfTheSplashTimerAndStarResumesPlay() throws Exception {
        final GameCanvas view = Phone.boot().mainView;
        Thread.sleep(100);
        long stageStart = view.stageStartTime;
        incomingCall();
        assertTrue(view.suspended);
        Thread.sleep(500);
        // Putting the canvas back is followed by startApp on the event thread, as the platform
        // would call it, before checking that suspended is cleared.
        Display.getDisplay(Phone.midlet).setCurrent(view);
        Phone.onEventThread(new Phone.Step() {
            public void run() {
                Phone.midlet.startApp();
            }
        });
        assertFalse(view.suspended);
        // The 500 ms slept while away must have moved the stage start forward by at least that
        // much.
        assertTrue(view.stageStartTime - stageStart >= 500);

        Phone.press('*');
        Phone.skipSplash();
        Phone.startLevel(0);
        GameScreen game = Phone.midlet.gameScreen;
        incomingCall();
        assertTrue(view.suspended);
        assertTrue(GameCanvas.inBackground);
        int frozen = game.gameTime;
        Thread.sleep(300);
        assertEquals(frozen, game.gameTime);

        Display.getDisplay(Phone.midlet).setCurrent(view);
        // Unlike during the splash, in play the key press, not startApp, is what clears
        // inBackground.
        Phone.press('*');
        assertFalse(GameCanvas.inBackground);
        assertFalse(view.suspended);
        Thread.sleep(300);
        assertTrue(game.gameTime > frozen);
    }

    /** Another screen takes the display, as an incoming call does. */
    static void incomingCall() throws Exception {
        Display.getDisplay(Phone.midlet).setCurrent(new Form("Call"));
        Phone.settle();
    }
}
