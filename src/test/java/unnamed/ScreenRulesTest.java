/*
 * Checks the screen-level rules by calling the game's own methods and reading the results, against
 * one game booted once for the whole class. Key presses and painting on the canvas go through
 * Phone.onEventThread, and the canvas's private fields are read back afterwards with Phone.read.
 * Tests share the same game screen and canvas, so those that change flags, item states or the
 * ticker put them back before they end.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixvovio.game.GameMIDletSMITH;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules under the screens: text wrapping, list paging, angles, the ticker and the stats text. */
public class ScreenRulesTest {
    /**
     * Shared by every test here; anything left changed on it carries into the next test.
     */
    static GameScreen game;

    @BeforeClass
    public static void start() throws Exception {
        game = Phone.start().gameScreen;
    }

    @Test
    public void wrapTextBreaksAtSpacesNewlinesAndInsideLongWords() {
        Font font = GameMIDletSMITH.font;
        // Width of three 'a' glyphs, so each wrapped line holds at most three letters.
        int three = 3 * font.charWidth('a');
        assertArrayEquals(new String[] {"aaa", "aaa"}, DialogCanvas.wrapText("aaa aaa", three, font));
        // The width fits "aa a" plus a space and one more letter but not "aa a aaa", so the break
        // falls before the last word.
        assertArrayEquals(new String[] {"aa a", "aaa"},
                DialogCanvas.wrapText("aa a aaa", font.stringWidth("aa a a"), font));
        // The empty line between two newlines is kept as an empty string; width 1000 means no
        // wrapping at all.
        assertArrayEquals(new String[] {"one", "", "two"}, DialogCanvas.wrapText("one\n\ntwo", 1000, font));
        // A word wider than the line is cut every three letters, leaving "aa" on the last line.
        assertArrayEquals(new String[] {"aaa", "aaa", "aa"}, DialogCanvas.wrapText("aaaaaaaa", three, font));
    }

    @Test
    public void listsPageByTheCursorAndTextsByTheirLastFullPage() throws Exception {
        final DialogCanvas canvas = Phone.midlet.canvas;
        final String[] items = new String[14];
        for (int i = 0; i < items.length; i++) {
            items[i] = "item " + i;
        }
        Phone.onEventThread(new Phone.Step() {
            public void run() {
                canvas.showItems("List", null, items, false);
                // Twenty presses for fourteen items: the asserts below show the cursor stops on
                // the last item instead of wrapping to the first.
                for (int i = 0; i < 20; i++) {
                    canvas.keyPressed(-2);
                }
            }
        });
        // Fewer rows than items, so the list has to page.
        int rows = ((Integer) Phone.read(canvas, "visibleCount")).intValue();
        assertTrue(rows < items.length);
        assertEquals("item 13", canvas.getSelectedText());
        // On the last item the cursor sits on the bottom row of the page, rows - 1.
        assertEquals(Integer.valueOf(rows - 1), Phone.read(canvas, "cursorOffset"));
        Phone.onEventThread(new Phone.Step() {
            public void run() {
                canvas.keyPressed(-1);
            }
        });
        // One press of -1 moves up one item, and only the cursor row moves; the page stays where
        // it was.
        assertEquals("item 12", canvas.getSelectedText());
        assertEquals(Integer.valueOf(rows - 2), Phone.read(canvas, "cursorOffset"));

        final StringBuffer text = new StringBuffer();
        for (int i = 0; i < 40; i++) {
            text.append("word ");
        }
        Phone.onEventThread(new Phone.Step() {
            public void run() {
                canvas.showText("Text", null, text.toString());
                for (int i = 0; i < 60; i++) {
                    canvas.keyPressed(-2);
                }
            }
        });
        // The top row stops where the last full page shows.
        int lines = Phone.lines().length;
        rows = ((Integer) Phone.read(canvas, "visibleCount")).intValue();
        // For text the top line stops at lines - rows, so the last page is full; with 20 lines and
        // 8 rows it stops at 12.
        assertEquals(Integer.valueOf(lines - rows), Phone.read(canvas, "selectedIndex"));
    }

    @Test
    public void aSplitItemsTwoRowsShareItsCountAndCheckBox() throws Exception {
        final DialogCanvas canvas = Phone.midlet.canvas;
        Phone.onEventThread(new Phone.Step() {
            public void run() {
                // Each item gets its own state and count, and the first item carries a newline, so
                // it paints as two rows.
                canvas.setItemStates(new boolean[] {false, true}, new int[] {1, 2}, null, -1);
                canvas.showItems("List", null, new String[] {"first\nhalf", "second"}, false);
                try {
                    // Painting into an off-screen 176 x 220 image records the rows that
                    // Phone.lines returns.
                    canvas.paint(Image.createImage(176, 220).getGraphics());
                } finally {
                    // In finally, so the states are cleared even if painting throws and the other
                    // tests see plain lists.
                    canvas.setItemStates(null, null, null, -1);
                }
            }
        });
        assertArrayEquals(new String[] {"first", "half", "second"}, Phone.lines());
    }

    @Test
    public void aFrameTurnedOnItsSideIsClippedToItsTurnedSize() {
        // An 8 x 2 black strip split into two 4 x 2 frames.
        Image strip = Image.createImage(8, 2);
        Graphics g = strip.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 8, 2);
        FrameSprite sprite = new FrameSprite();
        sprite.setFrames(strip, 2);
        sprite.visible = true;
        sprite.rotation = 90;
        // A fresh mutable image is white, so any black pixel read back was painted.
        Image screen = Image.createImage(10, 10);
        sprite.paint(screen.getGraphics());
        // The 4 x 2 frame stands 2 wide and 4 tall; the second frame stays hidden below it.
        assertEquals(0, Phone.pixel(screen, 1, 3));
        assertEquals(0xffffff, Phone.pixel(screen, 1, 4));
    }

    @Test
    public void sineInDegreesScaledTo1024AndAnglesWrapOnce() {
        assertEquals(0, GameScreen.sin(0));
        // Sine of the angle in degrees times 1024: sin 30 is 0.5, so 512.
        assertEquals(512, GameScreen.sin(30));
        assertEquals(1024, GameScreen.sin(90));
        assertEquals(512, GameScreen.sin(150));
        assertEquals(0, GameScreen.sin(180));
        assertEquals(-1024, GameScreen.sin(270));
        // -90 and 450 are first brought into 0 to 359, giving 270 and 90.
        assertEquals(-1024, GameScreen.sin(-90));
        assertEquals(1024, GameScreen.sin(450));
        assertEquals(357, GameScreen.normalizeAngle(-3));
        assertEquals(0, GameScreen.normalizeAngle(360));
        assertEquals(359, GameScreen.normalizeAngle(359));
    }

    @Test
    public void tickerQueueHoldsNineDistinctMessagesAndNullEmptiesIt() {
        // Empties the queue so the twelve pushes below start from nothing.
        game.resetTimers();
        for (int i = 0; i < 12; i++) {
            game.pushMessage("message " + i, false, true, false);
        }
        assertEquals(9, game.messageCount);
        // The queue keeps the first nine and the later three are dropped.
        assertEquals("message 8", game.messageQueue[8]);
        // A message already in the queue is not added again, and nothing is left pending.
        game.pushMessage("message 3", true, true, false);
        assertEquals(9, game.messageCount);
        assertFalse(game.messagePending);
        game.pushMessage(null, false, true, false);
        assertEquals(0, game.messageCount);
    }

    @Test
    public void announceQueuesTheNoticeAndWarnsOnlyAtTheLastRoundsWithoutHits() {
        Hero hero = game.getPlayer();
        game.resetTimers();
        game.enabled = false;
        // While disabled, announce reports false and queues nothing, which is why the notice below
        // lands at index 0.
        assertFalse(game.announce(Commands.unlockMessage));
        game.enabled = true;
        assertTrue(game.announce(Commands.unlockMessage));
        assertEquals(Commands.unlockMessage, game.messageQueue[0]);

        hero.hits = 0;
        // The warning needs both the budget at getMaxSlots() - 4 or lower and no hits; each of the
        // first two cases is missing one of these.
        hero.budget = game.getMaxSlots() - 3;
        assertFalse(game.announce(Commands.budgetMessage));
        hero.budget = game.getMaxSlots() - 4;
        hero.hits = 1;
        assertFalse(game.announce(Commands.budgetMessage));
        hero.hits = 0;
        assertTrue(game.announce(Commands.budgetMessage));
        // The unlock notice plus the warning.
        assertEquals(2, game.messageCount);
        // Leaves the queue empty for the later tests.
        game.resetTimers();
    }

    @Test
    public void statsTextIsTheWinOnlyWithNoEnemyLeftAndNoFriendlyHit() {
        Hero hero = game.getPlayer();
        LevelBuilder.total = 0;
        LevelBuilder.pendingCount = 0;
        // The idle text when no enemy is pending and no friendly unit was lost; either count above
        // zero gives the status text.
        assertEquals(Commands.idleText, game.getStatusText());
        LevelBuilder.pendingCount = 1;
        assertEquals(Commands.statusText, game.getStatusText());
        LevelBuilder.pendingCount = 0;
        LevelBuilder.total = 1;
        assertEquals(Commands.statusText, game.getStatusText());
        // smallScreen picks the short variant of whichever text applies.
        hero.smallScreen = true;
        assertEquals(Commands.statusTextSmall, game.getStatusText());
        LevelBuilder.total = 0;
        assertEquals(Commands.idleTextSmall, game.getStatusText());
        hero.smallScreen = false;
    }
}
