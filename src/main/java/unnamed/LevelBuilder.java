/*
 * Sets up each level. load clears the shared static counters and flags, returns all 16
 * sprite-order slots and the first seven units to defaults, then runs one stage builder chosen by
 * a stage number from 0 to 8. Each builder places slot 0 (stage 5 also places slot 1) and
 * configures units 1 to 4 in turn: start values, up to four waypoints, kind, mode, behaviour
 * weights, hit chance, damage and armour. The static fields are shared across calls and read back
 * through small getters. During play, applyHit takes health from the player, and computeAngle
 * turns a unit's current target point into a fixed-point angle and a turn direction.
 */
package unnamed;

import com.ixvovio.game.GameMIDletSMITH;

/**
 * Everything is static and the constructor is private, so one set of level state exists at a time
 * and every call works on it.
 */
public final class LevelBuilder {
    /**
     * reset sets this to 1, and stages 2, 4, 5 and 7 then raise it to 2.
     */
    public static int phase;
    /**
     * Kept in step by setActive while a stage is built, then recounted from armour at the end of
     * load.
     */
    private static int activeCount;
    /**
     * Only load's final recount writes a non-zero value here; getPendingCount returns it.
     */
    public static int pendingCount;
    /**
     * Zeroed by reset; nothing in this class increases it, and getTotal returns it.
     */
    public static int total;
    /**
     * Cleared by reset on every load and set by markOver.
     */
    public static boolean gameOver;
    /**
     * Set at the start of load; the unit-reset loop in load reads units through it.
     */
    private static GameScreen currentGame;

    private LevelBuilder() {
    }

    /**
     * Packs the saved pair as savedX*3 + savedY, so savedX 2 and savedY 1 give 7. Each pair gets
     * its own value only while savedY stays within 0..2.
     */
    public static final int encode(GameScreen game) {
        return game.getSavedX() * 3 + game.getSavedY();
    }

    public static final void load(GameScreen game, int stage) {
        int index = 0;
        // Stored before anything else so the loop below reads this game's units array.
        currentGame = game;
        // Must come before the stage builder: clearPath zeroes pointCount, so the builder's
        // addPoint calls start at point 0, and every unit's history[5] starts at 0 for setActive.
        reset(game);
        int count = currentGame.units.length;

        // Unlike reset, which covers only indices 0..6, this loop visits every entry of
        // game.units, and it runs after the static defaults are in place.
        while (index < count) {
            Vehicle unit = currentGame.units[index];
            unit.reset(false, true);
            unit.behavior.notifyOwner();
            ++index;
        }

        // A stage outside 0..8 falls to the empty default, so the level keeps the reset layout: no
        // slot placed and no unit activated.
        switch (stage) {
            case 0:
                buildStage0(game);
                break;
            case 1:
                buildStage1(game);
                break;
            case 2:
                buildStage2(game);
                break;
            case 3:
                buildStage3(game);
                break;
            case 4:
                buildStage4(game);
                break;
            case 5:
                buildStage5(game);
                break;
            case 6:
                buildStage6(game);
                break;
            case 7:
                buildStage7(game);
                break;
            case 8:
                buildStage8(game);
                break;
            default:
        }

        // The counts are rebuilt from scratch here, overriding the running value setActive kept
        // during the build. A unit counts as active when its armour (set by setArmour) is
        // positive, and as pending when it is also not kind 1. In stage 0, units 1 to 4 add 4 to
        // activeCount and only unit 4 (kind 3) adds to pendingCount.
        activeCount = 0;
        pendingCount = 0;

        // Only indices 0..6 are examined, the same range getUnit accepts.
        for (index = 0; index < 7; ++index) {
            Vehicle unit = getUnit(game, index);
            if (unit.behavior.armour > 0) {
                ++activeCount;
                if (unit.kind != 1) {
                    ++pendingCount;
                }
            }
        }

    }

    /**
     * Only raises the shared flag; the game argument is not read, and the next load clears the
     * flag again.
     */
    public static final void markOver(GameScreen game) {
        gameOver = true;
    }

    public static final int getPendingCount(GameScreen game) {
        return pendingCount;
    }

    /**
     * Reads the player's health, the same value applyHit lowers by a unit's damage.
     */
    public static final int getCredits(GameScreen game) {
        return game.getPlayer().health;
    }

    public static final int getTotal(GameScreen game) {
        return total;
    }

    /**
     * Returns the shared state to its starting values: phase 1, all three counters at 0, and
     * gameOver cleared.
     */
    private static final void reset(GameScreen game) {
        setPhase(game, 1);
        activeCount = 0;
        pendingCount = 0;
        total = 0;
        gameOver = false;

        int index;
        // All 16 sprite-order rows are returned to the initSlot defaults, including rows no stage
        // uses.
        for (index = 0; index < 16; ++index) {
            initSlot(getSlot(game, index));
        }

        for (index = 0; index < 7; ++index) {
            // resetUnit ends with setActive(unit, 0). That lowers activeCount by one for each unit
            // still marked active from an earlier level, so activeCount can dip below zero until
            // load recounts it.
            resetUnit(getUnit(game, index));
        }

    }

    private static final void setPhase(GameScreen game, int value) {
        phase = value;
    }

    /**
     * Returns the row of board.spriteOrder for indices 0..15 and null for any other index. Row
     * layout used here: [0] x, [1] y, [2] and [4] image number, [3] half image width, [5] status.
     */
    private static final int[] getSlot(GameScreen game, int index) {
        int[] slot = null;
        GameScene scene = game.board;
        if (index >= 0 && index < 16) {
            slot = scene.spriteOrder[index];
        }

        return slot;
    }

    /**
     * Returns null for indices outside 0..6, even if game.units holds more entries.
     */
    private static final Vehicle getUnit(GameScreen game, int index) {
        Vehicle unit = null;
        if (index >= 0 && index < 7) {
            unit = game.units[index];
        }

        return unit;
    }

    /**
     * Default slot: position (50, 0), status 0 and image 4.
     */
    private static final void initSlot(int[] slot) {
        setBounds(slot, 50, 0);
        setStatus(slot, 0);
        setSprite(slot, 3);
    }

    /**
     * y is written to index 1 and x to index 0 of the slot row; stages always place their slots at
     * x 400.
     */
    public static final void setBounds(int[] slot, int x, int y) {
        slot[1] = y;
        slot[0] = x;
    }

    /**
     * Status sits at index 5. initSlot writes 0 and every stage writes 1 to the slots it places.
     */
    public static final void setStatus(int[] slot, int status) {
        slot[5] = status;
    }

    // The sprite argument is ignored; the slot always uses image 4.
    public static final void setSprite(int[] slot, int sprite) {
        slot[2] = 4;
        slot[4] = 4;
        // Index 3 gets half of image 4's width, so an image 40 pixels wide stores 20; gameView
        // must already hold image 4 when this runs.
        slot[3] = GameMIDletSMITH.gameView.getImage(4).getWidth() / 2;
    }

    /**
     * Defaults: no points and no target, start angle 0, mode 0, speed limits 8/12/15, state 0,
     * kind 0, and inactive.
     */
    private static final void resetUnit(Vehicle unit) {
        clearPath(unit);
        setRate(unit, 50, 0);
        setMode(unit, 0);
        setLimits(unit, 8, 12, 15);
        setBehaviorState(unit, 0);
        setKind(unit, 0, 1);
        setActive(unit, 0);
    }

    /**
     * Only the kind is stored; the second argument has no effect.
     */
    private static final void setKind(Vehicle unit, int kind, int extra) {
        unit.kind = kind;
    }

    /**
     * The mode is stored in heading. Mode 0 drops the target to -1, modes 1 and 2 ask for point 0,
     * and any other mode keeps the current target.
     */
    public static final void setMode(Vehicle unit, int mode) {
        unit.heading = mode;
        switch (mode) {
            case 0:
                setTarget(unit, -1);
                break;
            case 1:
            case 2:
                setTarget(unit, 0);
        }

    }

    /**
     * resetUnit passes 8, 12 and 15; no stage changes them.
     */
    private static final void setLimits(Vehicle unit, int start, int target, int max) {
        unit.startSpeed = start;
        unit.targetSpeed = target;
        unit.maxSpeed = max;
    }

    /**
     * Passes the state straight to the behaviour; resetUnit uses 0 and every stage uses 3.
     */
    private static final void setBehaviorState(Vehicle unit, int state) {
        unit.behavior.setState(state);
    }

    /**
     * Strike weight with its rest range; stages use a weight of 1 or 2 and a range of 2000..5000.
     */
    private static final void setTiming(Vehicle unit, int weight, int min, int max) {
        unit.behavior.strikeWeight = weight;
        unit.behavior.minRest = min;
        unit.behavior.maxRest = max;
    }

    /**
     * Retreat weight with its wait range; stages use weights 1 to 3 and a range of 2000..8000.
     */
    private static final void setDelays(Vehicle unit, int weight, int min, int max) {
        unit.behavior.retreatWeight = weight;
        unit.behavior.minWait = min;
        unit.behavior.maxWait = max;
    }

    /**
     * Feint weight with its pause range of 1..3 in every stage; kind 1 units get weight 0 and all
     * other kinds get 3.
     */
    private static final void setEffects(Vehicle unit, int weight, int min, int max) {
        unit.behavior.feintWeight = weight;
        unit.behavior.minPause = min;
        unit.behavior.maxPause = max;
    }

    /**
     * The chance ends up in behavior.hitChance and the damage in behavior.damage, which is where
     * applyHit reads them. Stages use a chance of 341 or 256 out of 1024, and kind 1 units get 0
     * chance and 0 damage.
     */
    private static final void setCost(Vehicle unit, int chance, int damage) {
        unit.behavior.hitChance = chance;
        unit.behavior.damage = damage;
    }

    public static final void applyHit(Vehicle unit) {
        GameScreen game = unit.track;
        // Units that are not drawn never roll for a hit.
        if (unit.drawn) {
            // Hits when a random value out of 1024 does not exceed the unit's chance.
            if (RecordUtil.nextRandom(1024) <= unit.behavior.hitChance) {
                Hero player = game.getPlayer();
                // Damage is subtracted with no lower bound, so health can go below zero here.
                player.health -= unit.behavior.damage;
                GameScreen.damageFlash = true;
                // The flash flag and the tick it started on are stored together, so the flash is
                // timed from this hit.
                GameScreen.startTick = game.totalTicks;
            }

        }
    }

    public static final void activate(Vehicle unit) {
        // Called at play time rather than during a build. It always resets the mode to 0 first,
        // which drops the unit's target.
        UnitBehavior behavior = unit.behavior;
        setMode(unit, 0);
        // A unit with no positive armour is put in state 1. Otherwise its state is kept and only
        // pendingAttack is raised. setMode(0) above clears the target in both cases.
        if (unit.behavior.armour <= 0) {
            behavior.setState(1);
        } else {
            behavior.pendingAttack = true;
        }

    }

    /**
     * Armour decides three things: load's recount, whether activate switches the state to 1, and,
     * through that recount, the pending total.
     */
    private static final void setArmour(Vehicle unit, int value) {
        unit.behavior.armour = value;
    }

    /**
     * Changes activeCount only on a change of history[5]: zero to non-zero adds one, non-zero to
     * zero takes one away, and repeating the same value leaves it alone. So two setActive(unit, 1)
     * calls count the unit once.
     */
    public static final void setActive(Vehicle unit, int active) {
        if (unit.history[5] != 0) {
            if (active == 0) {
                --activeCount;
            }
        } else if (active != 0) {
            ++activeCount;
        }

        unit.history[5] = active;
        // Visibility follows the active flag, so units 0, 5 and 6, which stages leave unset, are
        // hidden after reset.
        unit.animator.visible = active != 0;
    }

    /**
     * The first argument goes to depth; resetUnit passes 50 with angle 0.
     */
    private static final void setRate(Vehicle unit, int depth, int angle) {
        // scaledAngle holds the angle scaled by 1024, the same fixed-point scale computeAngle uses;
        // 250 becomes 256000. bearing keeps the plain value that computeAngle subtracts.
        unit.scaledAngle = angle * 1024;
        unit.bearing = angle;
        unit.depth = depth;
    }

    /**
     * Together with setMode, setLimits and the others, this gives resetUnit an empty waypoint
     * list.
     */
    private static final void clearPath(Vehicle unit) {
        // pointCount must be zeroed before setTarget(-1), since the range check reads it; zeroing
        // it also discards every stored point.
        unit.pointCount = 0;
        setTarget(unit, -1);
    }

    public static final void setTarget(Vehicle unit, int target) {
        // A target is accepted only in -1..pointCount-1, and anything else is dropped silently,
        // keeping the previous target. With no points (pointCount 0) only -1 passes, so points
        // must be added before a target of 0 will stick.
        if (-1 <= target && target < unit.pointCount) {
            unit.target = target;
        }

    }

    /**
     * Returns -1 when no point is targeted, and getPoint turns that into null.
     */
    public static final int getTarget(Vehicle unit) {
        return unit.target;
    }

    private static final void addPoint(Vehicle unit, int x, int y) {
        // At most four points are kept and later calls are ignored, so points needs at least
        // four entries. Each point is stored as [x, y].
        if (unit.pointCount < 4) {
            int[] point = unit.points[unit.pointCount];
            point[1] = y;
            point[0] = x;
            ++unit.pointCount;
        }

    }

    /**
     * Returns null outside 0..pointCount-1, which includes the no-target index of -1.
     */
    public static final int[] getPoint(Vehicle unit, int index) {
        // Null also covers indices beyond the four stored entries, since pointCount never exceeds
        // 4.
        int[] point = null;
        if (index >= 0 && index < unit.pointCount) {
            point = unit.points[index];
        }

        return point;
    }

    // Returns the turn direction; the fixed-point angle to the target (×1024,
    // wrapped into -180..180 degrees) is written into out[0] when given.
    public static final int computeAngle(Vehicle unit, int[] out) {
        int[] point;
        int angle;
        int direction;
        // A target of -1 makes getPoint return null, so the unit is steered by its phase below.
        if ((point = getPoint(unit, getTarget(unit))) != null) {
            // Example: target point[1] 90 and bearing 250 give (90+360-250)%360 = 200, and
            // 200*1024 = 204800, which is not below 184320 (180*1024). The sum must stay
            // non-negative, that is bearing at most point[1]+360, or % yields a negative
            // angle.
            if ((angle = (point[1] + 360 - unit.bearing) % 360 * 1024) < 184320) {
                direction = 1;
            } else {
                // Subtracting 368640, which is 360*1024, moves 180..359 degrees to -180..-1.
                // Tracing the example above: 204800 - 368640 = -163840, that is -160 degrees with
                // direction 2.
                angle -= 368640;
                direction = 2;
            }
        } else {
            angle = 0;
            // With no target the angle is 0 and the direction comes from unit.phase: 0 becomes 1,
            // 3 becomes 2, and any other value is returned unchanged.
            if ((direction = unit.phase) == 0) {
                direction = 1;
            } else if (direction == 3) {
                direction = 2;
            }
        }

        // out is optional; callers that need only the direction may pass null.
        if (out != null) {
            out[0] = angle;
        }

        return direction;
    }

    /**
     * Stage 0 places slot 0 at (400, 150) and sets up units 1 to 4. Units 1 to 3 are kind 1, with
     * armour 1 and no hit chance. Unit 4 is kind 3, with armour 10, chance 341 and damage 10.
     */
    private static final void buildStage0(GameScreen game) {
        int[] slot;
        setStatus(slot = getSlot(game, 0), 1);
        setSprite(slot, 4);
        setBounds(slot, 400, 150);
        Vehicle unit;
        setRate(unit = getUnit(game, 1), 1000, 250);
        // addPoint appends at pointCount, which reset's clearPath zeroed, so this becomes point 0.
        // It repeats the setRate pair, so computeAngle starts at (250+360-250)%360 = 0, which
        // gives angle 0 and direction 1.
        addPoint(unit, 1000, 250);
        addPoint(unit, 1000, 90);
        setKind(unit, 1, 1);
        // setMode(1) asks for target 0, which setTarget accepts only because addPoint has already
        // raised pointCount. Moving this above the addPoint calls would leave the unit with no
        // target. The same order holds in every stage below.
        setMode(unit, 1);
        setBehaviorState(unit, 3);
        setDelays(unit, 3, 2000, 8000);
        setTiming(unit, 1, 2000, 5000);
        setEffects(unit, 0, 1, 3);
        setCost(unit, 0, 0);
        setArmour(unit, 1);
        setActive(unit, 1);
        setRate(unit = getUnit(game, 2), 1100, 110);
        addPoint(unit, 1100, 110);
        addPoint(unit, 1100, 220);
        setKind(unit, 1, 1);
        setMode(unit, 1);
        setBehaviorState(unit, 3);
        setDelays(unit, 1, 2000, 8000);
        setTiming(unit, 1, 2000, 5000);
        setEffects(unit, 0, 1, 3);
        setCost(unit, 0, 0);
        setArmour(unit, 1);
        setActive(unit, 1);
        setRate(unit = getUnit(game, 3), 600, 70);
        addPoint(unit, 600, 70);
        addPoint(unit, 600, 300);
        // Unit 3 fills all four waypoint entries; any further addPoint for it would be ignored.
        addPoint(unit, 300, 70);
        addPoint(unit, 300, 300);
        setKind(unit, 1, 1);
        setMode(unit, 1);
        setBehaviorState(unit, 3);
        setDelays(unit, 2, 2000, 8000);
        setTiming(unit, 1, 2000, 5000);
        setEffects(unit, 0, 1, 3);
        setCost(unit, 0, 0);
        setArmour(unit, 1);
        setActive(unit, 1);
        setRate(unit = getUnit(game, 4), 450, 300);
        addPoint(unit, 450, 300);
        addPoint(unit, 200, 70);
        addPoint(unit, 450, 70);
        setKind(unit, 3, 11);
        setMode(unit, 1);
        setBehaviorState(unit, 3);
        setDelays(unit, 2, 2000, 8000);
        setTiming(unit, 1, 2000, 5000);
        setEffects(unit, 3, 1, 3);
        setCost(unit, 341, 10);
        setArmour(unit, 10);
        setActive(unit, 1);
    }

    /**
     * Stage 1 places slot 0 at (400, 300). Units 1 and 2 are kind 1; unit 3 (kind 3, armour 10)
     * and unit 4 (kind 2, armour 5, damage 5) can strike. Units 1 to 4 add 4 to activeCount and 2
     * to pendingCount.
     */
    private static final void buildStage1(GameScreen game) {
        int[] slot;
        setStatus(slot = getSlot(game, 0), 1);
        setSprite(slot, 4);
        setBounds(slot, 400, 300);
        Vehicle unit;
        setRate(unit = getUnit(game, 1), 1000, 100);
        addPoint(unit, 1000, 100);
        addPoint(unit, 1000, 240);
        setKind(unit, 1, 1);
        setMode(unit, 1);
        setBehaviorState(unit, 3);
        setDelays(unit, 1, 2000, 8000);
        // Unlike stage 0, this kind 1 unit gets strike weight 2 with retreat weight 1.
        setTiming(unit, 2, 2000, 5000);
        setEffects(unit, 0, 1, 3);
        setCost(unit, 0, 0);
        setArmour(unit, 1);
        setActive(unit, 1);
        setRate(unit = getUnit(game, 2), 400, 350);
        addPoint(unit, 400, 350);
        addPoint(unit, 400, 200);
        addPoint(unit, 200, 200);
        addPoint(unit, 200, 100);
        setKind(unit, 1, 1);
        setMode(unit, 1);
        setBehaviorState(unit, 3);
        setDelays(unit, 2, 2000, 8000);
        setTiming(unit, 1, 2000, 5000);
        setEffects(unit, 0, 1, 3);
        setCost(unit, 0, 0);
        setArmour(unit, 1);
        setActive(unit, 1);
        setRate(unit = getUnit(game, 3), 450, 300);
        addPoint(unit, 450, 300);
        addPoint(unit, 200, 80);
        addPoint(unit, 450, 80);
        addPoint(unit, 200, 340);
        setKind(unit, 3, 11);
        setMode(unit, 1);
        setBehaviorState(unit, 3);
        setDelays(unit, 2, 2000, 8000);
        setTiming(unit, 1, 2000, 5000);
        setEffects(unit, 3, 1, 3);
        setCost(unit, 341, 10);
        setArmour(unit, 10);
        setActive(unit, 1);
        setRate(unit = getUnit(game, 4), 1000, 200);
        addPoint(unit, 1000, 200);
        addPoint(unit, 1000, 100);
        setKind(unit, 2, 11);
        setMode(unit, 1);
        setBehaviorState(unit, 3);
        setDelays(unit, 2, 2000, 8000);
        setTiming(unit, 1, 2000, 5000);
        setEffects(unit, 3, 1, 3);
        setCost(unit, 341, 5);
        setArmour(unit, 5);
        setActive(unit, 1);
    }

    /**
     * Stage 2 sets only units 1 to 3: one kind 1 unit and two kind 3 units with armour 10. They
     * add 3 to activeCount and 2 to pendingCount, and unit 4 keeps its reset state and stays
     * inactive.
     */
    private static final void buildStage2(GameScreen game) {
        // Replaces the phase of 1 that reset just set.
        setPhase(game, 2);
        int[] slot;
        setStatus(slot = getSlot(game, 0), 1);
        setSprite(slot, 4);
        setBounds(slot, 400, 90);
        Vehicle unit;
        setRate(unit = getUnit(game, 1), 300, 250);
        addPoint(unit, 300, 250);
        addPoint(unit, 300, 170);
        setKind(unit, 1, 1);
        setMode(unit, 1);
        setBehaviorState(unit, 3);
        setDelays(unit, 2, 2000, 8000);
        setTiming(unit, 1, 2000, 5000);
        setEffects(unit, 0, 1, 3);
        setCost(unit, 0, 0);
        setArmour(unit, 1);
        setActive(unit, 1);
        setRate(unit = getUnit(game, 2), 1000, 200);
        addPoint(unit, 1000, 200);
        addPoint(unit, 300, 200);
        addPoint(unit, 800, 110);
        addPoint(unit, 300, 110);
        setKind(unit, 3, 11);
        setMode(unit, 1);
        setBehaviorState(unit, 3);
        setDelays(unit, 2, 2000, 8000);
        setTiming(unit, 1, 2000, 5000);
        setEffects(unit, 3, 1, 3);
        setCost(unit, 341, 10);
        setArmour(unit, 10);
        setActive(unit, 1);
        setRate(unit = getUnit(game, 3), 1000, 90);
        addPoint(unit, 1000, 90);
        addPoint(unit, 1000, 190);
        setKind(unit, 3, 11);
        setMode(unit, 1);
        setBehaviorState(unit, 3);
        setDelays(unit, 2, 2000, 8000);
        setTiming(unit, 1, 2000, 5000);
        setEffects(unit, 3, 1, 3);
        // Same kind and armour as unit 2, but half the damage per hit.
        setCost(unit, 341, 5);
        setArmour(unit, 10);
        setActive(unit, 1);
    }

    /**
     * Stage 3 has no kind 1 unit. Unit 1 is kind 4 with armour 15, and units 2 and 3 are kind 2
     * with armour 5, so all three count as pending: 3 active and 3 pending.
     */
    private static final void buildStage3(GameScreen game) {
        int[] slot;
        setStatus(slot = getSlot(game, 0), 1);
        setSprite(slot, 4);
        setBounds(slot, 400, 150);
        Vehicle unit;
        setRate(unit = getUnit(game, 1), 1000, 150);
        addPoint(unit, 1000, 150);
        addPoint(unit, 1000, 210);
        setKind(unit, 4, 11);
        setMode(unit, 1);
        setBehaviorState(unit, 3);
        setDelays(unit, 2, 2000, 8000);
        setTiming(unit, 1, 2000, 5000);
        setEffects(unit, 3, 1, 3);
        setCost(unit, 341, 10);
        setArmour(unit, 15);
        setActive(unit, 1);
        setRate(unit = getUnit(game, 2), 400, 280);
        addPoint(unit, 400, 280);
        addPoint(unit, 400, 80);
        addPoint(unit, 200, 20);
        setKind(unit, 2, 11);
        setMode(unit, 1);
        setBehaviorState(unit, 3);
        setDelays(unit, 2, 2000, 8000);
        setTiming(unit, 1, 2000, 5000);
        setEffects(unit, 3, 1, 3);
        setCost(unit, 341, 5);
        setArmour(unit, 5);
        setActive(unit, 1);
        setRate(unit = getUnit(game, 3), 1000, 190);
        addPoint(unit, 1000, 190);
        addPoint(unit, 400, 310);
        addPoint(unit, 400, 100);
        setKind(unit, 2, 11);
        setMode(unit, 1);
        setBehaviorState(unit, 3);
        setDelays(unit, 2, 2000, 8000);
        setTiming(unit, 1, 2000, 5000);
        setEffects(unit, 3, 1, 3);
        // Chance 256 instead of 341, paired with the higher damage of 10.
        setCost(unit, 256, 10);
        setArmour(unit, 5);
        setActive(unit, 1);
    }

    /**
     * Stage 4 runs in phase 2 with slot 0 at (400, 70). It has a kind 1 unit, a kind 4 unit with
     * armour 15, and a kind 2 unit with armour 10, which add 3 to activeCount and 2 to
     * pendingCount.
     */
    private static final void buildStage4(GameScreen game) {
        setPhase(game, 2);
        int[] slot;
        setStatus(slot = getSlot(game, 0), 1);
        setSprite(slot, 4);
        setBounds(slot, 400, 70);
        Vehicle unit;
        setRate(unit = getUnit(game, 1), 1000, 140);
        addPoint(unit, 1000, 140);
        addPoint(unit, 1000, 180);
        setKind(unit, 1, 1);
        setMode(unit, 1);
        setBehaviorState(unit, 3);
        setDelays(unit, 1, 2000, 8000);
        setTiming(unit, 2, 2000, 5000);
        setEffects(unit, 0, 1, 3);
        setCost(unit, 0, 0);
        setArmour(unit, 1);
        setActive(unit, 1);
        setRate(unit = getUnit(game, 2), 400, 220);
        addPoint(unit, 400, 220);
        addPoint(unit, 1000, 310);
        addPoint(unit, 1000, 60);
        addPoint(unit, 200, 60);
        setKind(unit, 4, 11);
        setMode(unit, 1);
        setBehaviorState(unit, 3);
        setDelays(unit, 2, 2000, 8000);
        setTiming(unit, 1, 2000, 5000);
        setEffects(unit, 3, 1, 3);
        setCost(unit, 341, 10);
        setArmour(unit, 15);
        setActive(unit, 1);
        setRate(unit = getUnit(game, 3), 800, 110);
        addPoint(unit, 800, 110);
        addPoint(unit, 300, 70);
        addPoint(unit, 300, 240);
        addPoint(unit, 1000, 50);
        setKind(unit, 2, 11);
        setMode(unit, 1);
        setBehaviorState(unit, 3);
        setDelays(unit, 2, 2000, 8000);
        setTiming(unit, 1, 2000, 5000);
        setEffects(unit, 3, 1, 3);
        setCost(unit, 341, 10);
        setArmour(unit, 10);
        setActive(unit, 1);
    }

    /**
     * Stage 5 runs in phase 2 and is the only stage that places two slots. Its four units are one
     * kind 1, one kind 4 and two kind 2, which add 4 to activeCount and 3 to pendingCount.
     */
    public static final void buildStage5(GameScreen game) {
        setPhase(game, 2);
        int[] slot;
        setStatus(slot = getSlot(game, 0), 1);
        setSprite(slot, 4);
        setBounds(slot, 400, 220);
        int[] secondSlot;
        // Slot 1 is set up the same way as slot 0 but sits at (400, 120), below slot 0's y of 220.
        setStatus(secondSlot = getSlot(game, 1), 1);
        setSprite(secondSlot, 4);
        setBounds(secondSlot, 400, 120);
        Vehicle unit;
        setRate(unit = getUnit(game, 1), 1000, 200);
        addPoint(unit, 1000, 200);
        addPoint(unit, 1000, 160);
        setKind(unit, 1, 1);
        setMode(unit, 1);
        setBehaviorState(unit, 3);
        setDelays(unit, 3, 2000, 8000);
        setTiming(unit, 1, 2000, 5000);
        setEffects(unit, 0, 1, 3);
        setCost(unit, 0, 0);
        setArmour(unit, 1);
        setActive(unit, 1);
        setRate(unit = getUnit(game, 2), 300, 120);
        addPoint(unit, 300, 120);
        addPoint(unit, 300, 260);
        // A waypoint whose second value is 0, so computeAngle reads it as an angle of 0 when this
        // point is the target.
        addPoint(unit, 800, 0);
        setKind(unit, 4, 11);
        setMode(unit, 1);
        setBehaviorState(unit, 3);
        setDelays(unit, 2, 2000, 8000);
        setTiming(unit, 1, 2000, 5000);
        setEffects(unit, 3, 1, 3);
        setCost(unit, 341, 10);
        setArmour(unit, 15);
        setActive(unit, 1);
        setRate(unit = getUnit(game, 3), 1000, 80);
        addPoint(unit, 1000, 80);
        addPoint(unit, 1000, 240);
        setKind(unit, 2, 11);
        setMode(unit, 1);
        setBehaviorState(unit, 3);
        setDelays(unit, 2, 2000, 8000);
        setTiming(unit, 1, 2000, 5000);
        setEffects(unit, 3, 1, 3);
        setCost(unit, 341, 5);
        setArmour(unit, 10);
        setActive(unit, 1);
        setRate(unit = getUnit(game, 4), 800, 250);
        addPoint(unit, 800, 250);
        addPoint(unit, 200, 250);
        addPoint(unit, 800, 80);
        addPoint(unit, 200, 80);
        setKind(unit, 2, 11);
        setMode(unit, 1);
        setBehaviorState(unit, 3);
        setDelays(unit, 2, 2000, 8000);
        setTiming(unit, 1, 2000, 5000);
        setEffects(unit, 3, 1, 3);
        setCost(unit, 256, 5);
        setArmour(unit, 5);
        setActive(unit, 1);
    }

    /**
     * Stage 6 places slot 0 at (400, 200) and gives every unit four waypoints. It has one kind 1,
     * one kind 4, one kind 3 and one kind 2 unit, which add 4 active and 3 pending.
     */
    private static final void buildStage6(GameScreen game) {
        int[] slot;
        setStatus(slot = getSlot(game, 0), 1);
        setSprite(slot, 4);
        setBounds(slot, 400, 200);
        Vehicle unit;
        setRate(unit = getUnit(game, 1), 200, 300);
        addPoint(unit, 200, 300);
        addPoint(unit, 200, 60);
        addPoint(unit, 800, 300);
        addPoint(unit, 800, 60);
        setKind(unit, 1, 1);
        setMode(unit, 1);
        setBehaviorState(unit, 3);
        setDelays(unit, 1, 2000, 8000);
        setTiming(unit, 2, 2000, 5000);
        setEffects(unit, 0, 1, 3);
        setCost(unit, 0, 0);
        setArmour(unit, 1);
        setActive(unit, 1);
        // Start value 0 here, so scaledAngle and bearing both become 0.
        setRate(unit = getUnit(game, 2), 200, 0);
        addPoint(unit, 200, 0);
        addPoint(unit, 800, 100);
        addPoint(unit, 300, 200);
        addPoint(unit, 800, 300);
        setKind(unit, 4, 11);
        setMode(unit, 1);
        setBehaviorState(unit, 3);
        setDelays(unit, 2, 2000, 8000);
        setTiming(unit, 1, 2000, 5000);
        setEffects(unit, 3, 1, 3);
        setCost(unit, 341, 10);
        setArmour(unit, 15);
        setActive(unit, 1);
        setRate(unit = getUnit(game, 3), 1000, 200);
        addPoint(unit, 1000, 200);
        addPoint(unit, 1000, 300);
        addPoint(unit, 300, 250);
        addPoint(unit, 300, 350);
        setKind(unit, 3, 11);
        setMode(unit, 1);
        setBehaviorState(unit, 3);
        setDelays(unit, 2, 2000, 8000);
        setTiming(unit, 1, 2000, 5000);
        setEffects(unit, 3, 1, 3);
        setCost(unit, 341, 5);
        setArmour(unit, 10);
        setActive(unit, 1);
        setRate(unit = getUnit(game, 4), 200, 50);
        addPoint(unit, 200, 50);
        addPoint(unit, 200, 250);
        addPoint(unit, 800, 50);
        addPoint(unit, 800, 250);
        setKind(unit, 2, 11);
        setMode(unit, 1);
        setBehaviorState(unit, 3);
        setDelays(unit, 2, 2000, 8000);
        setTiming(unit, 1, 2000, 5000);
        setEffects(unit, 3, 1, 3);
        setCost(unit, 256, 10);
        setArmour(unit, 5);
        setActive(unit, 1);
    }

    /**
     * Stage 7 runs in phase 2 and has no kind 1 unit. Unit 1 is kind 4 with the highest armour
     * used so far, 20, so units 1 to 4 add 4 to both activeCount and pendingCount.
     */
    private static final void buildStage7(GameScreen game) {
        setPhase(game, 2);
        int[] slot;
        setStatus(slot = getSlot(game, 0), 1);
        setSprite(slot, 4);
        setBounds(slot, 400, 70);
        Vehicle unit;
        setRate(unit = getUnit(game, 1), 1100, 70);
        addPoint(unit, 1100, 70);
        addPoint(unit, 300, 170);
        addPoint(unit, 300, 250);
        setKind(unit, 4, 11);
        setMode(unit, 1);
        setBehaviorState(unit, 3);
        setDelays(unit, 2, 2000, 8000);
        setTiming(unit, 1, 2000, 5000);
        setEffects(unit, 3, 1, 3);
        setCost(unit, 256, 10);
        setArmour(unit, 20);
        setActive(unit, 1);
        setRate(unit = getUnit(game, 2), 1000, 230);
        addPoint(unit, 1000, 230);
        addPoint(unit, 1000, 160);
        setKind(unit, 3, 11);
        setMode(unit, 1);
        setBehaviorState(unit, 3);
        setDelays(unit, 2, 2000, 8000);
        setTiming(unit, 1, 2000, 5000);
        setEffects(unit, 3, 1, 3);
        setCost(unit, 341, 5);
        setArmour(unit, 10);
        setActive(unit, 1);
        setRate(unit = getUnit(game, 3), 400, 250);
        addPoint(unit, 400, 250);
        addPoint(unit, 400, 60);
        addPoint(unit, 200, 0);
        setKind(unit, 2, 11);
        setMode(unit, 1);
        setBehaviorState(unit, 3);
        setDelays(unit, 2, 2000, 8000);
        setTiming(unit, 1, 2000, 5000);
        setEffects(unit, 3, 1, 3);
        setCost(unit, 256, 5);
        // Armour 3, the lowest given to a unit that can strike in any stage.
        setArmour(unit, 3);
        setActive(unit, 1);
        setRate(unit = getUnit(game, 4), 800, 30);
        addPoint(unit, 800, 30);
        addPoint(unit, 800, 310);
        addPoint(unit, 300, 120);
        addPoint(unit, 300, 260);
        setKind(unit, 2, 11);
        setMode(unit, 1);
        setBehaviorState(unit, 3);
        setDelays(unit, 2, 2000, 8000);
        setTiming(unit, 1, 2000, 5000);
        setEffects(unit, 3, 1, 3);
        setCost(unit, 341, 5);
        setArmour(unit, 3);
        setActive(unit, 1);
    }

    /**
     * Stage 8 places slot 0 at (400, 290) and gives every unit chance 256. Unit 1 is kind 4 with
     * armour 20, and units 2 to 4 are kind 3, so all four count as both active and pending.
     */
    private static final void buildStage8(GameScreen game) {
        int[] slot;
        setStatus(slot = getSlot(game, 0), 1);
        setSprite(slot, 4);
        setBounds(slot, 400, 290);
        Vehicle unit;
        setRate(unit = getUnit(game, 1), 800, 110);
        addPoint(unit, 800, 110);
        addPoint(unit, 400, 40);
        addPoint(unit, 400, 240);
        setKind(unit, 4, 11);
        setMode(unit, 1);
        setBehaviorState(unit, 3);
        setDelays(unit, 2, 2000, 8000);
        setTiming(unit, 1, 2000, 5000);
        setEffects(unit, 3, 1, 3);
        setCost(unit, 256, 10);
        setArmour(unit, 20);
        setActive(unit, 1);
        setRate(unit = getUnit(game, 2), 800, 250);
        addPoint(unit, 800, 250);
        addPoint(unit, 800, 20);
        setKind(unit, 3, 11);
        setMode(unit, 1);
        setBehaviorState(unit, 3);
        setDelays(unit, 2, 2000, 8000);
        setTiming(unit, 1, 2000, 5000);
        setEffects(unit, 3, 1, 3);
        setCost(unit, 256, 5);
        setArmour(unit, 10);
        setActive(unit, 1);
        setRate(unit = getUnit(game, 3), 300, 150);
        addPoint(unit, 300, 150);
        addPoint(unit, 300, 320);
        setKind(unit, 3, 11);
        setMode(unit, 1);
        setBehaviorState(unit, 3);
        setDelays(unit, 2, 2000, 8000);
        setTiming(unit, 1, 2000, 5000);
        setEffects(unit, 3, 1, 3);
        setCost(unit, 256, 5);
        setArmour(unit, 5);
        setActive(unit, 1);
        // Unit 4 takes all four waypoint entries; its first point repeats the setRate pair (1000,
        // 130).
        setRate(unit = getUnit(game, 4), 1000, 130);
        addPoint(unit, 1000, 130);
        addPoint(unit, 1000, 40);
        addPoint(unit, 300, 340);
        addPoint(unit, 300, 80);
        setKind(unit, 3, 11);
        setMode(unit, 1);
        setBehaviorState(unit, 3);
        setDelays(unit, 2, 2000, 8000);
        setTiming(unit, 1, 2000, 5000);
        setEffects(unit, 3, 1, 3);
        setCost(unit, 256, 5);
        setArmour(unit, 5);
        setActive(unit, 1);
    }
}
