package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 11: a lost stage ends in the stats dialog, whose select returns to the main menu. */
public class LevelEndTest {
    @Test
    public void noHealthLeftShowsTheLossTextThenTheMainMenu() throws Exception {
        Phone.start();
        Phone.startLevel(0);
        final Hero hero = Phone.midlet.gameScreen.getPlayer();
        Phone.onEventThread(new Phone.Step() {
            public void run() {
                // The last enemy shot lands.
                hero.health = 0;
            }
        });
        Phone.awaitGameState(12);
        Phone.assertScreen(44);
        assertEquals(Commands.statusText, Phone.text());
        Phone.press(Phone.FIRE);
        Phone.assertScreen(1);
    }
}
