/*
 * Checks that an enemy unit leaves its starting position on its own without the player doing
 * anything. After a missed shot in the zoomed view, the test checks that a unit lands a hit and
 * that the hit is drawn as a red flash.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Job 10: enemy units move between waypoints, and once the player has fired they attack. */
public class EnemyTest {
    @Test
    public void unitsMoveThenAttackOnceThePlayerHasFired() throws Exception {
        Phone.start();
        Phone.startLevel(0);
        final GameScreen game = Phone.midlet.gameScreen;
        final Hero hero = game.getPlayer();
        Vehicle enemy = ZoomTest.enemy(game);
        // It starts on its first waypoint and heads for another.
        int[] at = {enemy.depth, enemy.scaledAngle};
        // Polls for up to 100 steps of 50 ms for the unit's depth or angle to change.
        for (int i = 0; i < 100 && enemy.depth == at[0] && enemy.scaledAngle == at[1]; i++) {
            Thread.sleep(50);
        }
        assertTrue("the unit moves", enemy.depth != at[0] || enemy.scaledAngle != at[1]);
        assertFalse(LevelBuilder.gameOver);
        assertEquals(100, hero.health);

        // A shot, even one that misses, sets them on.
        Phone.press('1', Phone.FIRE);
        Phone.awaitGameState(4);
        Phone.missLow(game);
        assertEquals(4, hero.budget);
        assertTrue(LevelBuilder.gameOver);
        final Image[] flash = new Image[1];
        // Up to 1500 tries about 30 ms apart. Each try turns the view to the attacker's
        // history[1], paints, and keeps the picture only once health has dropped.
        for (int i = 0; i < 1500 && flash[0] == null; i++) {
            Phone.onEventThread(new Phone.Step() {
                public void run() {
                    Vehicle attacker = attacker(game);
                    game.board.setViewAngle(attacker.history[1]);
                    Image screen = Image.createImage(176, 220);
                    Phone.midlet.mainView.paint(screen.getGraphics());
                    if (hero.health < 100) {
                        flash[0] = screen;
                        // The second paint into the same picture is the one checked: it must show
                        // red at column 0 on the floor line.
                        Phone.midlet.mainView.paint(screen.getGraphics());
                    }
                }
            });
            Thread.sleep(30);
        }
        assertTrue("an enemy shot landed", hero.health < 100);
        assertEquals(0xff0000, Phone.pixel(flash[0], 0, GameScreen.floorY));
    }

    /** A unit in an attacking state, or else the first enemy. */
    static Vehicle attacker(GameScreen game) {
        for (int i = 0; i < game.units.length; i++) {
            int state = game.units[i].behavior.state;
            // States 5, 8 and 10 are the ones this test treats as attacking.
            if (state == 5 || state == 8 || state == 10) {
                return game.units[i];
            }
        }
        return ZoomTest.enemy(game);
    }
}
