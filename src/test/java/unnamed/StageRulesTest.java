/*
 * Checks the rules of a stage by calling the loader, the units and the crosshair directly on the
 * test thread, with no key presses. One game is booted for the class, and stage 0 is reloaded
 * before each test with the game clock at 10000 and the timers reset. The tick helper moves the
 * clock before each behaviour update, and place fixes a unit's on-screen box so that shots can be
 * aimed at known coordinates.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixvovio.game.GameMIDletSMITH;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules a stage rests on: how load fills it, the angles to a waypoint, the panorama's window
 * across 360, the units' behaviour and movement, and what a shot does. Stage 0 has three friendly
 * units (1 to 3) and one enemy (4).
 */
public class StageRulesTest {
    static GameScreen game;

    @BeforeClass
    public static void start() throws Exception {
        game = Phone.start().gameScreen;
    }

    @Before
    public void loadStageZero() {
        LevelBuilder.load(game, 0);
        // A known clock, so the timed steps in the tests (300 per tick, 4000 to vanish) land as
        // expected.
        game.gameTime = 10000;
        game.resetTimers();
    }

    @Test
    public void loadCountsTheEnemiesAndShowsOnlyTheStagesUnits() {
        assertEquals(1, LevelBuilder.getPendingCount(game));
        // The total counts friendly units lost, none yet.
        assertEquals(0, LevelBuilder.getTotal(game));
        assertFalse(LevelBuilder.gameOver);
        assertFalse(game.units[0].animator.visible);
        assertTrue(game.units[4].animator.visible);
        assertEquals(1, game.board.spriteOrder[0][5]);

        // Stage 9 has no enemies, and loading it hides unit 4 again.
        LevelBuilder.load(game, 9);
        assertEquals(0, LevelBuilder.getPendingCount(game));
        assertFalse(game.units[4].animator.visible);
    }

    @Test
    public void computeAngleTurnsTheShorterWayAndFallsBackToThePhase() {
        Vehicle unit = game.units[1];
        // Out parameter: computeAngle writes the turn into slot 0.
        int[] angle = new int[1];
        LevelBuilder.setTarget(unit, 1);
        unit.bearing = 250;
        assertEquals(2, LevelBuilder.computeAngle(unit, angle));
        // Waypoint 1 lies at bearing 90: from 250 the shorter way is -160, not +200, scaled by
        // 1024, and the result is 2 for a turn that way.
        assertEquals(-160 * 1024, angle[0]);
        unit.bearing = 20;
        assertEquals(1, LevelBuilder.computeAngle(unit, angle));
        // From 20 the turn is +70, and the result is 1.
        assertEquals(70 * 1024, angle[0]);

        LevelBuilder.setTarget(unit, 5);
        // Target 5 is rejected and the unit keeps waypoint 1.
        assertEquals(1, LevelBuilder.getTarget(unit));
        LevelBuilder.setTarget(unit, -1);
        unit.phase = 0;
        // With no waypoint the angle is taken from the phase: phase 0 gives 1 and no turn.
        assertEquals(1, LevelBuilder.computeAngle(unit, angle));
        assertEquals(0, angle[0]);
        unit.phase = 3;
        // A null out array is accepted.
        assertEquals(2, LevelBuilder.computeAngle(unit, null));
    }

    @Test
    public void panoramaWindowWrapsAcross360() {
        Carousel view = game.board.camera;
        view.reset();
        view.loadRandomized(new Image[] {GameMIDletSMITH.gameView.getImage(5),
                GameMIDletSMITH.gameView.getImage(6)}, 1);
        // 40 px slots of 20 degrees each, 90 degrees in view.
        assertEquals(18, view.count);
        view.select(180);
        assertEquals(6, view.visibleCount);
        assertEquals(30, view.offset);
        view.select(0);
        assertEquals(6, view.visibleCount);
        assertEquals(30, view.offset);
        view.select(350);
        assertEquals(5, view.visibleCount);
        assertEquals(10, view.offset);
        // At each angle the window covers the full screen width.
        assertTrue(view.visibleCount * 40 - view.offset >= GameScreen.screenWidth);
    }

    @Test
    public void unitsChaseUntilTheFirstShotThenAttackOrGoDown() {
        Vehicle enemy = game.units[4];
        Vehicle friend = game.units[1];
        assertEquals(3, enemy.behavior.state);
        tick(enemy);
        // Before the first shot the enemy keeps chasing, state 3.
        assertEquals(3, enemy.behavior.state);

        LevelBuilder.markOver(game);
        tick(enemy);
        int state = enemy.behavior.state;
        // After markOver the next tick picks an attack, one of states 4 to 6.
        assertTrue("attacks: " + state, state == 4 || state == 5 || state == 6);

        // A hit that leaves points raises an attack by kind: 3 waits, then strikes.
        LevelBuilder.activate(enemy);
        tick(enemy);
        assertEquals(8, enemy.behavior.state);

        // A unit with no points left goes down, and is gone after 4000.
        friend.behavior.armour = 0;
        LevelBuilder.activate(friend);
        // With no points left, activate puts the unit down at once, state 1, and a tick 300 later
        // keeps it there.
        assertEquals(1, friend.behavior.state);
        tick(friend);
        assertEquals(1, friend.behavior.state);
        game.gameTime += 4000;
        tick(friend);
        assertEquals(0, friend.behavior.state);
        assertFalse(friend.animator.visible);
    }

    @Test
    public void unitsStopAtTheirWaypointAndStayInRange() {
        Vehicle unit = game.units[3];
        LevelBuilder.setTarget(unit, 2);
        unit.setMode(1, 3);
        unit.update(100);
        unit.update(2000);
        // Moving towards waypoint 2, the depth stops at 300 however long the update.
        assertEquals(300, unit.depth);

        LevelBuilder.setTarget(unit, -1);
        unit.depth = 50;
        unit.update(100);
        // Without a waypoint a depth of 50 is raised to 200, so the unit stays in range.
        assertEquals(200, unit.depth);
    }

    @Test
    public void shotsHitInsideTheBoxOnlyCapTheDifficultyAndCountKills() throws Exception {
        Hero hero = game.getPlayer();
        Crosshair sight = hero.crosshair;
        Vehicle enemy = game.units[4];
        hero.damage = 5;
        sight.weaponType = Hero.TYPE_LASER;
        place(enemy);
        game.difficulty = 0;
        // (60, 60) lies inside the box 50 to 70 across and 50 to 80 down.
        sight.posX = 60;
        sight.posY = 60;
        assertTrue(sight.shootAt(4));
        assertEquals(5, enemy.behavior.armour);
        assertEquals(1, game.difficulty);
        // A hit raises the difficulty from 0 to 1 and saves it to record 4 of s.dat, which begins
        // with 42.
        assertEquals(42, RecordUtil.loadStream("s.dat", 4).readInt());

        // 80 is past the box's right edge at 70, so the shot misses and counts one miss.
        sight.posX = 80;
        int misses = hero.misses;
        assertFalse(sight.shootAt(4));
        assertEquals(misses + 1, hero.misses);
        sight.posX = 60;
        // Weapon type 2 does not hit, even inside the box.
        sight.weaponType = 2;
        assertFalse(sight.shootAt(4));

        sight.weaponType = Hero.TYPE_LASER;
        game.difficulty = 270;
        assertTrue(sight.shootAt(4));
        // The difficulty is not raised past 270.
        assertEquals(270, game.difficulty);
        // This second hit of 5 takes the armour to 0: the enemy is killed, no enemy is pending and
        // one kill message is queued.
        assertEquals(0, LevelBuilder.getPendingCount(game));
        assertEquals(1, hero.kills);
        assertEquals(1, game.messageCount);
        String killed = game.messageQueue[0];
        assertTrue(killed.equals(Commands.killMessages[0]) || killed.equals(Commands.killMessages[1]));

        // A friendly unit that goes down counts against the player, without a message.
        Vehicle friend = game.units[1];
        place(friend);
        assertTrue(sight.shootAt(1));
        assertEquals(1, LevelBuilder.getTotal(game));
        assertEquals(1, game.messageCount);

        // A unit that is already down can't be hit.
        enemy.behavior.setState(1);
        assertFalse(sight.shootAt(4));
    }

    @Test
    public void restoreStatsBringsBackTheBackedUpStageIndices() {
        game.primaryStats = true;
        game.mainX = 1;
        game.setSavedY(2);
        game.backupStats(false);
        game.mainX = 0;
        game.setSavedY(0);
        game.restoreStats();
        assertEquals(1, game.getSavedX());
        assertEquals(2, game.getSavedY());
    }

    /** Runs one behaviour update, 300 of game time after the last. */
    static void tick(Vehicle unit) {
        // Moves the clock first, so timed changes see 300 pass on each call.
        game.gameTime += 300;
        unit.behavior.update();
    }

    /** Puts the unit's 20 x 30 box at (50, 50), where painting it would. */
    static void place(Vehicle unit) {
        // The box that shootAt tests against: 50 to 70 across, 50 to 80 down.
        unit.animator.setPosition(50, 50);
        unit.animator.frameWidth = 20;
        unit.animator.frameHeight = 30;
    }
}
