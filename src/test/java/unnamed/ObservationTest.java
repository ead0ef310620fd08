package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Job 9, observation view: fire identifies the unit under the sight and shows its panel. */
public class ObservationTest {
    @Test
    public void fireIdentifiesTheUnitUnderTheSight() throws Exception {
        Phone.start();
        Phone.startLevel(0);
        GameScreen game = Phone.midlet.gameScreen;
        Hero hero = game.getPlayer();
        assertEquals(Hero.STATE_LOSE, hero.state);
        Phone.press(Phone.FIRE);
        Phone.awaitGameState(4);

        final Vehicle enemy = ZoomTest.enemy(game);
        ZoomTest.shoot(enemy);
        assertTrue(enemy.behavior.active);

        // Its panel shows while the sight stays on it: the panel's green frame, above the ticker
        // strip or, with no ticker, above the floor.
        final Image screen = Image.createImage(176, 220);
        final boolean[] aimed = new boolean[1];
        for (int tries = 0; tries < 50 && !aimed[0]; tries++) {
            final int turn = tries;
            Phone.onEventThread(new Phone.Step() {
                public void run() {
                    aimed[0] = ZoomTest.aim(enemy, turn);
                    Phone.midlet.mainView.paint(screen.getGraphics());
                }
            });
        }
        int frame = 59648;
        assertTrue(Phone.pixel(screen, 3, GameScreen.boardHeight - 15 - 30) == frame
                || Phone.pixel(screen, 3, GameScreen.boardHeight - 30) == frame);
    }
}
