/*
 * Walks from New Game through the mode list, the second mode's text, the instructions and the
 * level intro into play. It then checks the starting health, budget and pending count of the
 * loaded stage.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 7: mode choice, the mode's text, instructions, level intro, then the stage loads. */
public class NewGameTest {
    @Test
    public void secondModeLeadsThroughTheIntroIntoALoadedStage() throws Exception {
        Phone.start();
        Phone.press(Phone.FIRE);
        Phone.assertScreen(90);
        assertEquals(Commands.modeTitle, Phone.title());
        assertArrayEquals(new String[] {Commands.firstModeItem, Commands.secondModeItem}, Phone.lines());

        // DOWN moves from the first mode to the second.
        Phone.press(Phone.DOWN, Phone.FIRE);
        Phone.assertScreen(91);
        assertEquals(Commands.secondModeTitle, Phone.title());
        assertEquals(Commands.secondModeText, Phone.text());
        Phone.press(Phone.FIRE);
        Phone.assertScreen(22);
        assertEquals(Commands.instructionsItem, Phone.title());
        Phone.press(Phone.FIRE);
        Phone.assertScreen(26);
        GameScreen game = Phone.midlet.gameScreen;
        // The intro title is levelLabel, a space, and one more than LevelBuilder.encode; an
        // encoded 0 shows as level 1.
        assertEquals(Commands.levelLabel + " " + (LevelBuilder.encode(game) + 1), Phone.title());
        assertEquals(Commands.infoTextSmall, Phone.text());

        Phone.press(Phone.FIRE);
        Phone.assertScreen(24);
        assertSame(Phone.midlet.mainView, Phone.current());
        Phone.awaitGameState(3);
        Hero hero = game.getPlayer();
        // With the second mode the hero starts at 80 health and a budget of 7, unlike the 100
        // health seen in the first mode.
        assertEquals(80, hero.health);
        assertEquals(7, hero.budget);
        assertTrue(LevelBuilder.getPendingCount(game) > 0);
        assertTrue(game.units[1].animator.visible);
    }
}
