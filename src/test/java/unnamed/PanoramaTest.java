package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Command;

import org.junit.Test;

/** Job 8: turning, weapons, the observation view, zooming in and stepping back in the panorama. */
public class PanoramaTest {
    @Test
    public void keysTurnSwitchWeaponRaiseTheSightZoomAndStepBack() throws Exception {
        Phone.start();
        Phone.startLevel(0);
        GameScreen game = Phone.midlet.gameScreen;
        Hero hero = game.getPlayer();
        // The loop runs at about 30 frames a second, not as fast as it can.
        int frames = game.elapsedTicks;
        Thread.sleep(1000);
        frames = game.elapsedTicks - frames;
        assertTrue(frames + " frames in a second", frames >= 10 && frames <= 45);

        Carousel view = game.board.camera;
        int angle = view.selected;
        Phone.press(Phone.RIGHT);
        assertEquals(angle + 3, view.selected);
        Phone.press(Phone.LEFT, Phone.LEFT);
        assertEquals(GameScreen.normalizeAngle(angle - 3), view.selected);

        // The observation view zooms in, and Back steps out again.
        assertEquals(Hero.STATE_LOSE, hero.state);
        Phone.press(Phone.FIRE);
        Phone.awaitGameState(4);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.awaitGameState(3);
        Phone.assertScreen(24);

        Phone.press('1');
        assertEquals(Hero.STATE_MINE, hero.state);
        Phone.press('1');
        assertEquals(Hero.STATE_MGUN, hero.state);
        assertSame(Phone.midlet.optionsCommand, rightKey());

        // The machine gun raises its sight, then shoots (last: a friendly unit hit ends the stage).
        Phone.press(Phone.FIRE);
        assertTrue(hero.crosshair.active);
        assertSame(Phone.midlet.continueCommand, rightKey());
        Phone.awaitReload(game, 1000);
        Phone.press(Phone.FIRE);
        assertNotEquals(-1, hero.crosshair.lastShot);
        assertTrue(LevelBuilder.gameOver);
        Phone.press(Phone.SOFT_RIGHT);
        assertFalse(hero.crosshair.active);
        assertEquals(3, game.state);
        Phone.press('2');
        assertEquals(Hero.STATE_LOSE, hero.state);
    }

    static Command rightKey() throws Exception {
        return (Command) Phone.read(Phone.midlet.mainView, "rightCommand");
    }
}
