package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Job 9: the rifle in the zoomed view: one shot per 3000 ms from the budget, hits and a kill. */
public class ZoomTest {
    @Test
    public void shotsSpendTheBudgetHitLowerTheScoreAndAKillIsAnnounced() throws Exception {
        Phone.start();
        Phone.startLevel(0);
        final GameScreen game = Phone.midlet.gameScreen;
        final Hero hero = game.getPlayer();
        Phone.press('1', Phone.FIRE);
        Phone.awaitGameState(4);
        int sightY = hero.crosshair.homeY;
        Phone.press(Phone.UP);
        assertEquals(sightY - 6, hero.crosshair.homeY);
        // Left takes the sight to the edge, and there the view turns.
        int angle = game.board.camera.selected;
        for (int i = 0; i < 20; i++) {
            Phone.press(Phone.LEFT);
        }
        assertTrue(game.board.camera.selected != angle);

        Vehicle enemy = enemy(game);
        int armour = enemy.behavior.armour;
        int pending = LevelBuilder.getPendingCount(game);
        shoot(enemy);
        assertEquals(armour - hero.damage, enemy.behavior.armour);
        assertEquals(4, hero.budget);
        assertEquals(1, game.difficulty);
        DataInputStream saved = RecordUtil.loadStream("s.dat", 4);
        assertEquals(42, saved.readInt());

        // Too soon after the last shot: nothing is fired.
        Phone.press(Phone.FIRE);
        assertEquals(4, hero.budget);

        for (int shots = 1; enemy.behavior.armour > 0 && shots < 5; shots++) {
            shoot(enemy);
        }
        assertEquals(1, hero.kills);
        assertEquals(pending - 1, LevelBuilder.getPendingCount(game));
        String killed = game.messageQueue[game.messageCount - 1];
        assertTrue(killed.equals(Commands.killMessages[0]) || killed.equals(Commands.killMessages[1]));
    }

    /** The first enemy unit (kind above 1) still standing. */
    static Vehicle enemy(GameScreen game) {
        for (int i = 0; i < game.units.length; i++) {
            if (game.units[i].kind > 1 && game.units[i].behavior.armour > 0) {
                return game.units[i];
            }
        }
        throw new AssertionError("no enemy in the stage");
    }

    /** Waits until the rifle may fire again, then aims at the unit and fires in one game frame. */
    static void shoot(final Vehicle unit) throws Exception {
        Phone.awaitReload(unit.track, 3000);
        final boolean[] fired = new boolean[1];
        for (int tries = 0; tries < 50 && !fired[0]; tries++) {
            final int turn = tries;
            Phone.onEventThread(new Phone.Step() {
                public void run() {
                    if (aim(unit, turn)) {
                        Phone.midlet.mainView.keyPressed(-5);
                        Phone.midlet.mainView.keyReleased(-5);
                        unit.track.update();
                        fired[0] = true;
                    }
                }
            });
            Thread.sleep(100);
        }
    }

    /**
     * On the event thread, between two frames: turns the view to the unit, paints, and puts the
     * sight's home point on it as a player aims. While another unit's box, even one left where it
     * was last drawn, covers the aim, the player aims at another part of the unit or turns a few
     * degrees either way (by try); false when no clear aim is found this time.
     */
    static boolean aim(Vehicle unit, int tries) {
        // 0, 5, -5, 10, -10 degrees: the unit stays where the sight can reach it.
        int turn = (tries % 5 + 1) / 2 * (tries % 5 % 2 == 1 ? 5 : -5);
        unit.track.board.setViewAngle(GameScreen.normalizeAngle(unit.history[1] + turn));
        Phone.midlet.mainView.paint(Image.createImage(176, 220).getGraphics());
        FrameSprite target = unit.animator;
        // The sight sways up to 4 px across and 10 up and down: aim 5 px or more inside.
        int[] across = {target.frameWidth / 2, 5, target.frameWidth - 5};
        int middle = target.y + target.frameHeight / 2;
        for (int i = 0; i < across.length; i++) {
            if (!covered(unit, target.x + across[i], middle)) {
                Crosshair sight = unit.track.getPlayer().crosshair;
                sight.homeX = sight.posX = target.x + across[i];
                sight.homeY = sight.posY = middle;
                return true;
            }
        }
        return false;
    }

    /** Whether a shot swaying around (x, y) could hit another unit first. */
    static boolean covered(Vehicle unit, int x, int y) {
        for (int i = 0; i < unit.track.units.length; i++) {
            Vehicle other = unit.track.units[i];
            FrameSprite box = other.animator;
            if (other != unit && box.visible && other.behavior.state > 1
                    && x >= box.x - 4 && x <= box.x + box.frameWidth + 4
                    && y >= box.y - 10 && y <= box.y + box.frameHeight + 10) {
                return true;
            }
        }
        return false;
    }
}
