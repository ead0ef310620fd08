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

        Vehicle enemy = ZoomTest.enemy(game);
        ZoomTest.shoot(enemy);
        assertTrue(hero.crosshair.pressed);
        assertTrue(game.units[hero.selectedIndex].counter.active);
        Image screen = Phone.paint();
        // The panel's green frame, above the ticker strip or, with no ticker, above the floor.
        int frame = 59648;
        assertTrue(Phone.pixel(screen, 3, GameScreen.boardHeight - 15 - 30) == frame
                || Phone.pixel(screen, 3, GameScreen.boardHeight - 30) == frame);
    }
}
