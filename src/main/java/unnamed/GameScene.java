/*
 * Runs one gameplay view. load rebuilds the Carousel from images and a width-based seed, restores
 * or resets the view angle, re-initializes units and sorts 16 scenery entries by depth. paint
 * draws the carousel, then merges depth-sorted units with that scenery from deepest to nearest,
 * then the HUD. The handlers updateMovement, applyTurn, handleSkill and handleAim read the canvas
 * input bits (4 left, 8 right, 1 up, 2 down, 16 fire, 32 to 512 for keys 1 to 5) and return true
 * when they acted.
 */
package unnamed;

import com.ixvovio.game.GameMIDletSMITH;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScene {
	public Carousel camera;

	public Image[] images = new Image[7];

	public GameScreen game;

	/**
	 * Input bits set by keys '1' to '5' on the canvas; slot i of the skill list answers to
	 * skillKeyBits[i].
	 */
	public static final int[] skillKeyBits = { 32, 64, 128, 256, 512 };

	public int sightMargin;

	public Image[] zoomImages = new Image[1];

	/**
	 * 16 scenery entries of six ints; paint reads index 0 as depth and draws an entry only when
	 * index 5 is nonzero. drawOrder lists their indices by depth, largest first.
	 */
	public int[][] spriteOrder = new int[16][6];
	public int[] drawOrder = new int[16];

	public GameScene(GameScreen parent) {
		this.game = parent;
		this.camera = new Carousel(game);
	}

	public final void load() {
		int saved = 0;
		Carousel cam = this.camera;
		Hero hero = this.game.getPlayer();
		int i;

		for (i = 0; i < 2; i++) {
			this.images[i] = GameMIDletSMITH.gameView.getImage(5 + i);
		}

		this.game.banner = null;
		// The angle is read before cam.reset so it can be restored afterwards.
		if (this.game.previousState != 2) {
			saved = cam.selected;
		}

		cam.reset();

		// Integer division makes the seed depend only on the view width: 176 gives 88 / 26 = 3, so
		// the seed is 3003 and every load on that screen gets the same layout.
		long seed = (long) ((GameScreen.viewWidth / 2 / 26 * 1000)
				+ GameScreen.viewWidth / 2 / 26);
		cam.loadRandomized(images, seed);

		if (this.game.previousState == 2) {
			this.setViewAngle(0);
		} else {
			this.setViewAngle(saved);
		}

		hero.setState(hero.state);

		if (this.game.previousState != 2) {
			int n = this.game.units.length;
			for (i = 0; i < n; i++) {
				this.game.units[i].init(this.game.units[i].startIndex);
			}
		}

		long ts = System.currentTimeMillis();
		// Reseeded from the clock after the fixed-seed carousel load, so later random values
		// differ between runs.
		RecordUtil.seedRandom(ts);

		i = 0;
		while (i < 16) {
			drawOrder[i] = i;
			i++;
		}

		// sort draw order by depth, largest first
		i = 0;
		while (i < 16) {
			int depth = spriteOrder[drawOrder[i]][0];
			int j = i + 1;
			while (j < 16) {
				int otherDepth = spriteOrder[drawOrder[j]][0];
				if (otherDepth > depth) {
					int temp = drawOrder[i];
					drawOrder[i] = drawOrder[j];
					drawOrder[j] = temp;
					depth = spriteOrder[drawOrder[i]][0];
					// After a swap, j = i and the j++ below restart the scan from i + 1, with
					// depth now holding the new largest.
					j = i;
				}
				j++;
			}
			i++;
		}
	}

	public final void paint(Graphics g) {
		Carousel cam = this.camera;
		Hero hero = this.game.getPlayer();
		int sprIdx = 0;
		Crosshair crosshair = hero.crosshair;

		cam.paint(g);

		// Insertion sort of units by history[0], largest first; a unit bigger than an earlier one
		// is inserted before it by shifting the rest right.
		Vehicle[] actors = new Vehicle[this.game.units.length];
		int numActors = actors.length;
		int i;

		for (i = 0; i < numActors; i++) {
			Vehicle current = this.game.units[i];
			for (int j = 0; j < i; j++) {
				if (current.history[0] > actors[j].history[0]) {
					System.arraycopy(actors, j, actors, j + 1, numActors - j
							- 1);
					actors[j] = current;
					current = null;
					break;
				}
			}
			if (current != null) {
				actors[i] = current;
			}
		}

		i = 0;
		while (i < 16) {
			int drawVal = this.spriteOrder[this.drawOrder[i]][5];
			// Before each scenery entry, every unit deeper than it is drawn, so deeper things are
			// painted first and end up behind.
			while (sprIdx < numActors
					&& this.spriteOrder[this.drawOrder[i]][0] < actors[sprIdx].history[0]) {
				if (actors[sprIdx].animator.visible) {
					actors[sprIdx].drawMarker(g, cam.selected);
				}
				sprIdx++;
			}
			if (drawVal != 0) {
				this.game.drawActor(this.spriteOrder[this.drawOrder[i]], g,
						cam.selected, this.game.state, this.game.scrolling,
						this.game.getSavedY());
			}
			i++;
		}

		// Units nearer than every scenery entry are drawn last.
		while (sprIdx < numActors) {
			if (actors[sprIdx].animator.visible) {
				actors[sprIdx].drawMarker(g, cam.selected);
			}
			sprIdx++;
		}

		if (crosshair.active) {
			crosshair.paint(g);
		}
		hero.paintHealthBar(g);

		this.game.drawFloorBar(g);

		g.drawImage(this.game.floorImage, 0, GameScreen.floorY,
				Graphics.TOP | Graphics.LEFT);

		if (this.game.banner != null) {
			this.game.drawBanner(g, this.game.banner, true);
		}

		hero.paintHud(g);
		hero.paintCount(g);

		crosshair.checkTouch();

		if (hero.state == Hero.STATE_MGUN && crosshair.pressed) {
			Vehicle tank = this.game.units[hero.selectedIndex];
			if (tank.behavior.active) {
				tank.drawHud(g);
			}
		}

	}

	/**
	 * Works only with the machine gun crosshair active. Left or right moves the crosshair until it
	 * reaches the edge (0, or boardWidth - sightMargin), then turns the view 3 degrees, wrapping
	 * so that 1 becomes 358. Up and down only move it inside the board. Left wins over right, then
	 * up, then down.
	 */
	public final boolean updateMovement() {
		Carousel cam = this.camera;
		int[][] sprBound = new int[2][2];
		int curAngle = cam.selected;
		Hero hero = this.game.getPlayer();
		Crosshair crosshair = hero.crosshair;
		if (crosshair.weaponType != Hero.TYPE_MGUN) {
			return false;
		}
		if (!crosshair.active) {
			return false;
		}
		crosshair.getBounds(sprBound);
		if ((this.game.heldFlags & 4) != 0 || (this.game.inputFlags & 4) != 0) {
			if (sprBound[0][0] != 0) {
				crosshair.moveLeft();
			} else {
				curAngle -= 3;
				if (curAngle < 0) {
					curAngle += 360;
				}
				this.setViewAngle(curAngle);
			}
		} else if ((this.game.heldFlags & 8) != 0
				|| (this.game.inputFlags & 8) != 0) {
			if (sprBound[1][0] < GameScreen.boardWidth - this.sightMargin) {
				crosshair.moveRight();
			} else {
				curAngle += 3;
				if (curAngle >= 360) {
					curAngle -= 360;
				}
				this.setViewAngle(curAngle);
			}
		} else if ((this.game.heldFlags & 1) != 0
				|| (this.game.inputFlags & 1) != 0) {
			if (sprBound[0][1] != 0) {
				crosshair.moveUp();
			}
		} else if ((this.game.heldFlags & 2) != 0
				|| (this.game.inputFlags & 2) != 0) {
			if (sprBound[1][1] < GameScreen.boardHeight) {
				crosshair.moveDown();
			}
		} else {
			return false;
		}

		return true;
	}

	/**
	 * Example: with the hero active and the laser, the list is [4, 9], so key '1' sets state 4 and
	 * key '2' sets 9; with no matching weapon the list is just [9].
	 */
	public final boolean handleSkill() {
		Hero hero = this.game.getPlayer();
		Crosshair crosshair = hero.crosshair;
		// Holds at most two ids: an optional weapon skill, then 9. Slot i fires on input bit
		// skillKeyBits[i], so with no matching weapon, 9 answers to bit 32.
		int[] skillIds = new int[5];
		int skillCount = 0;
		if (crosshair.active) {
			return false;
		}
		if (hero.active) {
			switch (crosshair.weaponType) {
			case Hero.TYPE_LASER:
				skillCount++;
				skillIds[0] = 4;
				break;
			case Hero.TYPE_MGUN:
				skillCount++;
				skillIds[0] = 2;
				break;
			}
		} else {
			switch (crosshair.weaponType) {
			case Hero.TYPE_LASER:
				skillCount++;
				skillIds[0] = 2;
				break;
			case Hero.TYPE_MGUN:
				skillCount++;
				skillIds[0] = 4;
				break;
			}
		}
		skillIds[skillCount++] = 9;
		for (int i = 0; i < skillCount; i++) {
			if ((this.game.inputFlags & skillKeyBits[i]) != 0) {
				hero.setState(skillIds[i]);
				return true;
			}
		}
		return false;
	}

	/**
	 * Turns the view 3 degrees per call while left or right is down, with left taking priority;
	 * 358 + 3 wraps to 1.
	 */
	public final boolean applyTurn() {
		int curAngle = this.camera.selected;
		if ((this.game.heldFlags & 4) != 0 || (this.game.inputFlags & 4) != 0) {
			curAngle -= 3;
			if (curAngle < 0) {
				curAngle += 360;
			}
			this.setViewAngle(curAngle);
			return true;
		}
		if ((this.game.heldFlags & 8) != 0 || (this.game.inputFlags & 8) != 0) {
			curAngle += 3;
			if (curAngle >= 360) {
				curAngle -= 360;
			}
			this.setViewAngle(curAngle);
			return true;
		}
		return false;
	}

	/**
	 * Fires only in the machine gun state with an active crosshair and at least 1000 game-time
	 * units since lastShot. Visible units are tried in array order, each told whether it was hit,
	 * stopping at the first hit. It returns true once the shot is taken, hit or not.
	 */
	public final boolean handleAim() {
		Hero hero = this.game.getPlayer();
		Crosshair crosshair = hero.crosshair;
		if ((this.game.inputFlags & 16) == 0) {
			return false;
		}
		switch (hero.state) {
		case Hero.STATE_MGUN:
			if (!crosshair.active) {
				return false;
			}
			if (this.game.gameTime - crosshair.lastShot < 1000) {
				return false;
			}
			int hitT = this.game.units.length;
			for (int i = 0; i < hitT; i++) {
				if (!this.game.units[i].animator.visible) {
					continue;
				}
				boolean isHit = crosshair.shootAt(i);
				this.game.units[i].behavior.releaseUnit(isHit);
				if (isHit) {
					break;
				}
			}
			return true;
		}
		return false;
	}

	public final void setViewAngle(int i) {
		this.camera.select(i);
	}

	/**
	 * Drops the scene images and each unit's images after clearing actors.
	 */
	public final void release() {
		this.game.clearActors();
		int k = 0;
		int imgCount = this.images.length;
		while (k < imgCount) {
			this.images[k] = null;
			k++;
		}
		int units = this.game.units.length;
		for (k = 0; k < units; k++) {
			this.game.units[k].releaseImages();
		}
	}
}
