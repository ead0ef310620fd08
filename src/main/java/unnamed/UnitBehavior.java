/*
 * Runs a timed state machine with states 0 to 10 for one unit in owner.units. update() acts at
 * most once per 250 ms of gameTime and hands off to a handler for the current state. Handlers move
 * the unit on through setState(). setState() restarts the unit, counts repeats of the same state,
 * sets timers through scheduleNext, pickDelay or cooldown, and gives the unit a mode and an angle.
 * Each handler first checks pendingAttack, mapped by unit.kind, except in states 1, 7 and 8. While
 * LevelBuilder.gameOver is set, a weighted random pick chooses among states 4, 5 and 6.
 */
package unnamed;

public final class UnitBehavior {
	public long stateStart;
	
	public long lastUpdate;
	
	public int armour;
	
	public int damage;
	
	public int state;
	
	public int prevState;
	
	public boolean pendingAttack;
	
	public int hitChance;
	
	public int cooldown;
	
	public boolean signal;
	
	public int nextActionTime;
	
	public int stateCount;
	
	public int retreatWeight;
	
	public int strikeWeight;
	
	public int feintWeight;
	
	public int minWait;
	
	public int maxWait;
	
	public int minRest;
	
	public int maxRest;
	
	public int minPause;
	
	public int maxPause;
	
	public boolean active;
	
	public int unitIndex;
	
	public GameScreen owner;
	
	public UnitBehavior(GameScreen owner, int unitIndex) {
		this.owner = owner;
		this.unitIndex = unitIndex;
	}
	
	/**
	 * stateCount counts how many times in a row the same state was requested. tryAttack uses it to
	 * stop the same choice repeating.
	 */
	public final void setState(int requested) {
		Vehicle unit = owner.units[unitIndex];
		unit.restart();
		if (requested == state) {
			stateCount++;
		} else {
			stateCount = 1;
		}
		switch (requested) {
		case 0:
			LevelBuilder.setMode(unit, 0);
			LevelBuilder.setActive(unit, 0);
			break;
		case 1:
			LevelBuilder.setMode(unit, 0);
			unit.setMode(1, 4);
			break;
		case 2:
			LevelBuilder.setMode(unit, 0);
			scheduleNext(minWait, maxWait);
			unit.setMode(LevelBuilder.computeAngle(unit, null), 1);
			break;
		case 3:
			scheduleNext(minWait, maxWait);
			toggleTurn();
			unit.setMode(LevelBuilder.computeAngle(unit, null), 2);
			break;
		case 4:
			LevelBuilder.setMode(unit, 0);
			scheduleNext(minRest, maxRest);
			unit.setMode(LevelBuilder.computeAngle(unit, null), 0);
			break;
		case 5:
			LevelBuilder.setMode(unit, 0);
			pickDelay();
			scheduleNext(minWait, maxWait);
			unit.setMode(LevelBuilder.computeAngle(unit, null), 1);
			break;
		case 6:
			scheduleNext(minWait, maxWait);
			toggleTurn();
			unit.setMode(LevelBuilder.computeAngle(unit, null), 3);
			break;
		case 7:
			LevelBuilder.setMode(unit, 0);
			scheduleNext(minRest, maxRest);
			unit.setMode(LevelBuilder.computeAngle(unit, null), 0);
			break;
		case 8:
			LevelBuilder.setMode(unit, 0);
			cooldown = maxPause;
			unit.setMode(LevelBuilder.computeAngle(unit, null), 1);
			break;
		case 9:
			scheduleNext(minWait, maxWait);
			toggleTurn();
			unit.setMode(LevelBuilder.computeAngle(unit, null), 3);
			break;
		case 10:
			LevelBuilder.setMode(unit, 0);
			cooldown = maxPause;
			unit.setMode(LevelBuilder.computeAngle(unit, null), 1);
			break;
		default:
			break;
		}
		// stateStart is only reset on a real change, so re-entering the same state keeps the 4000
		// ms timeout of state 1 running.
		prevState = state;
		state = requested;
		if (prevState != state) {
			stateStart = owner.gameTime;
		}
	}
	
	public final void reset() {
		state = 0;
		prevState = 0;
		// A -1 lastUpdate makes the first update() after reset run at once.
		stateStart = -1L;
		lastUpdate = -1L;
		armour = 0;
		pendingAttack = false;
		hitChance = 1024;
		damage = 0;
		cooldown = 0;
		signal = false;
		nextActionTime = -1;
		stateCount = 0;
		retreatWeight = 0;
		strikeWeight = 1;
		feintWeight = 0;
		minWait = 1000;
		maxWait = 5000;
		minRest = 1000;
		maxRest = 5000;
		minPause = 1;
		maxPause = 5;
		active = false;
	}
	
	public final void notifyOwner() {
		owner.announce(Commands.unlockMessage);
	}
	
	/**
	 * This only acts while gameOver is set. Repeats can zero a weight: strike after one entry into
	 * state 4, feint after three into state 5, retreat after one into state 6. With strike 2,
	 * feint 1 and retreat 1, total is 4 and threshold is 2. A pick of 2 or more goes to state 4, a
	 * pick of 1 goes to state 5, and anything lower goes to state 6. If every weight is zero, the
	 * state stays as it is and false is returned.
	 */
	private boolean tryAttack() {
		boolean acted = false;
		int total = 0;
		int pick = 0;
		int strike = strikeWeight;
		int feint = feintWeight;
		int retreat = retreatWeight;
		if (LevelBuilder.gameOver) {
			switch (state) {
			case 4:
				if (stateCount >= 1) {
					strike = 0;
				}
				break;
			case 5:
				if (stateCount >= 3) {
					feint = 0;
				}
				break;
			case 6:
				if (stateCount >= 1) {
					retreat = 0;
				}
				break;
			default:
				break;
			}
			if ((total = strike + feint + retreat) > 0) {
				pick = RecordUtil.nextRandom(total);
				int threshold = total - strike;
				if (pick >= threshold) {
					setState(4);
					acted = true;
				} else if (pick >= threshold - feint) {
					setState(5);
					acted = true;
				} else {
					setState(6);
					acted = true;
				}
			}
		}
		return acted;
	}
	
	/**
	 * pendingAttack is cleared on every call, whether or not unit.kind mapped it to state 7, 8 or
	 * 9.
	 */
	private boolean checkReady() {
		boolean acted = false;
		Vehicle unit = owner.units[unitIndex];
		if (pendingAttack) {
			switch (unit.kind) {
			case 2:
				setState(7);
				acted = true;
				break;
			case 3:
				setState(8);
				acted = true;
				break;
			case 4:
				setState(9);
				acted = true;
				break;
			default:
				break;
			}
		}
		pendingAttack = false;
		return acted;
	}
	
	private boolean checkTarget() {
		if (owner.units[unitIndex].target != -1) {
			setState(3);
			return true;
		}
		return false;
	}
	
	/**
	 * nextActionTime is gameTime plus lo plus a random draw over hi − lo. With the defaults of
	 * 1000 and 5000, that lands between 1 and 5 seconds ahead.
	 */
	private void scheduleNext(int lo, int hi) {
		int range = hi - lo;
		int offset = RecordUtil.nextRandom(range);
		nextActionTime = owner.gameTime + (lo + offset);
	}
	
	private void pickDelay() {
		int range = minPause - maxPause;
		cooldown = minPause + RecordUtil.nextRandom(range);
	}
	
	/**
	 * Picks heading 1 or 2 at random. The target index only advances when the heading actually
	 * changes.
	 */
	private void toggleTurn() {
		Vehicle unit = owner.units[unitIndex];
		int current = unit.heading;
		int choice = RecordUtil.nextRandom(2) > 0 ? 1 : 2;
		if (choice != current) {
			LevelBuilder.setMode(unit, choice);
			cycleIndex();
		}
	}
	
	/**
	 * Steps the target index forward for heading 1 and back for heading 2, wrapping at pointCount.
	 * With pointCount 5, index 0 on heading 2 becomes 4. A non-positive pointCount clears the
	 * target to -1. An out-of-range index is left as it is.
	 */
	private void cycleIndex() {
		Vehicle unit = owner.units[unitIndex];
		if (unit.pointCount <= 0) {
			LevelBuilder.setTarget(unit, -1);
			return;
		}
		int idx = LevelBuilder.getTarget(unit);
		if (idx >= 0 && unit.pointCount > idx) {
			switch (unit.heading) {
			case 1:
				LevelBuilder.setTarget(unit, (idx + 1) % unit.pointCount);
				return;
			case 2:
				LevelBuilder.setTarget(unit, (idx + unit.pointCount - 1) % unit.pointCount);
				break;
			default:
				break;
			}
			return;
		}
	}
	
	private void checkNearby() {
		Vehicle unit = owner.units[unitIndex];
		int[] cell = LevelBuilder.getPoint(unit, LevelBuilder.getTarget(unit));
		if (unit.history[5] == 0) {
			return;
		}
		if (cell == null) {
			return;
		}
		// The target counts as reached when its y lies within 9 of bearing.
		if (cell[1] < unit.bearing + 10 && cell[1] > unit.bearing - 10) {
			cycleIndex();
		}
	}
	
	/**
	 * State 1 falls back to state 0 once it has lasted more than 4000 ms.
	 */
	private void checkTimeout() {
		if (owner.gameTime - stateStart > 4000L) {
			setState(0);
		}
	}
	
	private void handleSearch() {
		if (checkReady()) {
			return;
		}
		if (checkTarget()) {
			return;
		}
	}
	
	private void handleChase() {
		if (checkReady()) {
			return;
		}
		if (tryAttack()) {
			return;
		}
		if (owner.gameTime >= nextActionTime) {
			scheduleNext(minWait, maxWait);
			toggleTurn();
		}
		checkNearby();
	}
	
	private void handleStrike() {
		if (checkReady()) {
			return;
		}
		if (owner.gameTime >= nextActionTime && tryAttack()) {
			return;
		}
	}
	
	/**
	 * cooldown only counts down on ticks where signal was set. Each of those ticks also applies a
	 * hit.
	 */
	private void tickCooldown(boolean advance) {
		if (checkReady()) {
			return;
		}
		Vehicle unit = owner.units[unitIndex];
		if (advance) {
			LevelBuilder.applyHit(unit);
			cooldown--;
		}
		if (cooldown <= 0 && tryAttack()) {
			return;
		}
	}
	
	private void handleRetreat() {
		if (checkReady()) {
			return;
		}
		if (owner.gameTime >= nextActionTime && tryAttack()) {
			return;
		}
		checkNearby();
	}
	
	private void handleRest() {
		if (owner.gameTime >= nextActionTime) {
			setState(10);
		}
	}
	
	/**
	 * Unlike the other timed handlers, this one never calls checkReady, so pendingAttack stays set
	 * while in state 8. Once cooldown runs out, the unit goes to state 6.
	 */
	private void handleWait(boolean advance) {
		Vehicle unit = owner.units[unitIndex];
		if (advance) {
			LevelBuilder.applyHit(unit);
			cooldown--;
		}
		if (cooldown <= 0) {
			setState(6);
		}
	}
	
	private void handleGuard() {
		if (checkReady()) {
			return;
		}
		if (owner.gameTime >= nextActionTime) {
			setState(10);
			return;
		}
		checkNearby();
	}
	
	/**
	 * Here the cooldown step runs before checkReady, so the tick's hit and decrement happen even
	 * if a pending attack then changes the state.
	 */
	private void attackWhenReady(boolean advance) {
		Vehicle unit = owner.units[unitIndex];
		if (advance) {
			LevelBuilder.applyHit(unit);
			cooldown--;
		}
		if (checkReady()) {
			return;
		}
		if (cooldown <= 0 && tryAttack()) {
			return;
		}
	}
	
	public final void update() {
		// Ticks closer than 250 ms to the last processed one are ignored. Since lastUpdate only
		// advances on processed ticks, elapsed time adds up until it reaches 250.
		int dt = (int) (owner.gameTime - lastUpdate);
		int before = state;
		if (dt < 250) {
			return;
		}
		lastUpdate = owner.gameTime;
		switch (state) {
		case 1:
			checkTimeout();
			break;
		case 2:
			handleSearch();
			break;
		case 3:
			handleChase();
			break;
		case 4:
			handleStrike();
			break;
		case 5:
			tickCooldown(signal);
			break;
		case 6:
			handleRetreat();
			break;
		case 7:
			handleRest();
			break;
		case 8:
			handleWait(signal);
			break;
		case 9:
			handleGuard();
			break;
		case 10:
			attackWhenReady(signal);
			break;
		default:
			break;
		}
		// signal only counts for the tick that processes it, and it is dropped even if the current
		// handler did not read it.
		signal = false;
		if (before != state) {
			stateStart = owner.gameTime;
		}
	}
	
	/**
	 * Always marks the owner through markOver. The unit is only activated when asked.
	 */
	public final void releaseUnit(boolean activate) {
		LevelBuilder.markOver(owner);
		if (activate) {
			LevelBuilder.activate(owner.units[unitIndex]);
		}
	}
}
