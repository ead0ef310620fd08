package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 15: the level notice scrolls by on the ticker, and a miss low on rounds queues the warning. */
public class TickerTest {
    @Test
    public void levelNoticeScrollsOutAndLowBudgetMissWarns() throws Exception {
        Phone.start();
        Phone.startLevel(0);
        final GameScreen game = Phone.midlet.gameScreen;
        assertEquals(1, game.messageCount);
        assertEquals(Commands.unlockMessage, game.messageQueue[0]);
        Phone.paint();
        assertTrue(game.scrolling);
        Phone.onEventThread(new Phone.Step() {
            public void run() {
                // Twenty seconds on, the notice has passed the whole strip.
                game.messageStart -= 20000;
            }
        });
        Phone.paint();
        assertEquals(0, game.messageCount);

        final Hero hero = game.getPlayer();
        Phone.press('1', Phone.FIRE);
        Phone.awaitGameState(4);
        Phone.onEventThread(new Phone.Step() {
            public void run() {
                // Four rounds already spent.
                hero.budget = 1;
            }
        });
        Phone.missLow(game);
        assertEquals(0, hero.budget);
        assertEquals(Commands.budgetMessage, game.messageQueue[game.messageCount - 1]);
    }
}
