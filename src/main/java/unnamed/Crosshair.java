/*
 * Aims the player's sight over the board and resolves shots against game.units. The move methods
 * shift posX/posY by six pixels and carry homeX/homeY along. followTarget makes posX/posY sway
 * around that home point each frame, and for 400 ms after shootAt stamps lastShot, updateRecoil
 * takes over posY instead. resize sizes the sight from the current Hero state and recentres it,
 * and paint draws it only in the machine-gun state. checkTouch tests the home point, not the
 * swaying point, against unit frames to pick a target.
 */
package unnamed;

import com.ixvovio.game.GameMIDletSMITH;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Crosshair {

	public GameScreen game;

	/**
	 * Set by resize outside the lose state and cleared by reset and release; checkTouch and the
	 * margin in moveRight depend on it.
	 */
	public boolean active;

	/**
	 * Set by checkTouch when the home point lies over a unit.
	 */
	public boolean pressed;

	public int width;

	public int height;

	public int posX;

	public int posY;

	/**
	 * homeX/homeY is the centre of the sway; posX/posY is where the sight is drawn and where
	 * shootAt aims.
	 */
	public int homeX;

	public int homeY;

	/**
	 * gameTime of the last shootAt call, or -1 after reset or resize.
	 */
	public int lastShot;

	public int weaponType;

	/**
	 * Extra gap kept at the top by moveUp; resize sets it in the machine-gun state and zeroes it
	 * otherwise.
	 */
	public int bottomOffset;

	public Crosshair(GameScreen g) {
		game = g;
	}

	// sways the crosshair around its home position
	public final void followTarget() {
		int rangeX = 0;
		int rangeY = 0;
		int[] coords = new int[2];
		int uy = 0;
		int ux = 0;
		Hero p = game.getPlayer();
		if (!p.active) {
			return;
		}
		if (updateRecoil()) {
			return;
		}
		// Different periods of 3000 and 3500 ms keep the X and Y sway out of step. The shift by 10
		// removes sin's fixed-point scale.
		ux = game.gameTime % 3000;
		uy = game.gameTime % 3500;
		p.computeShot(coords);
		rangeX = coords[0];
		rangeY = coords[1];
		// Example with sight 0: computeShot gives rangeX 4, so posX swings up to about 4 pixels
		// either side of homeX before clamping.
		posX = homeX
				+ (rangeX * GameScreen.sin(360 * ux / 3000) >> 10);
		if (posX < width / 2) {
			posX = width / 2;
		}
		if (posX > GameScreen.boardWidthCopy - width / 2) {
			posX = GameScreen.boardWidthCopy - width / 2;
		}
		posY = homeY
				+ (rangeY * GameScreen.sin(360 * uy / 3500) >> 10);
		if (posY < height / 2) {
			posY = height / 2;
		}
		if (posY > game.getStatusY() - height / 2) {
			posY = game.getStatusY() - height / 2;
		}
	}

	// kicks the crosshair up for 400 ms after a shot
	public final boolean updateRecoil() {
		Hero p = game.getPlayer();
		int u = game.gameTime - lastShot;
		if (u > 400) {
			return false;
		}
		int range = p.getRange();
		// The angle runs from 0 to 180 over 400 ms, so the sight rises and falls back in one
		// half-sine, peaking near range pixels above homeY at 200 ms (35 for the laser at sight
		// 0). posX is untouched, and returning true makes followTarget skip its sway.
		posY = homeY
				- (range * GameScreen
						.sin(u * 180 / 400) >> 10);
		return true;
	}

	/**
	 * Fires at game.units[unitIndex] and returns whether it hit. Weapon types other than 1 and
	 * 3 leave totalTime at 0, so the shot misses whenever depth is 0 or more.
	 */
	public final boolean shootAt(int unitIndex) {
		boolean hit = false;
		Hero p = game.getPlayer();
		Vehicle v = game.units[unitIndex];
		UnitBehavior behavior = v.behavior;
		int totalTime = 0;
		int recoil = 0;
		int shotIndex = 0;
		int snd = -1;
		switch (weaponType) {
		case Hero.TYPE_LASER:
			totalTime = 12000;
			recoil = 3;
			snd = 1;
			break;
		case Hero.TYPE_MGUN:
			totalTime = 12000;
			recoil = 3;
			snd = 2;
			break;
		default:
			break;
		}
		// Sound depends only on soundOptions[0] and the weapon, and plays before hit testing, so
		// misses beep too.
		if (GameMIDletSMITH.soundOptions[0]) {
			if (snd == 1) {
				GameMIDletSMITH.lowBeep.play(1);
			} else if (snd == 2) {
				GameMIDletSMITH.highBeep.play(1);
			}
		}
		if (v.depth < totalTime) {
			int oTop;
			int oLeft;
			int oWidth;
			int oHeight;
			int biasY;
			int biasX;
			int playerShotX;
			int playerShotY;
			int playerRange;
			// Recoil grows with the target's depth. Example: 6000 of 12000 turns 3 into 1.
			recoil = recoil * v.depth / totalTime;
			biasX = 0;
			// biasY falls from 10 at sight 0 to 5 at sight 40000.
			biasY = 10;
			biasY += -5 * p.stats[Hero.STAT_SIGHT]
					/ 40000;
			playerRange = p.getRange();
			if (!game.ready) {
				biasX = 0;
				biasY = 0;
				recoil = 0;
			}
			playerShotX = posX + biasX;
			playerShotY = posY;
			// The shot lands biasY percent of the range above posY, and recoil then pushes it back
			// down. Example: laser range 35 with biasY 10 gives 10*35/100 = 3, so the shot is 3
			// pixels above the sight plus up to 3 of recoil.
			playerShotY -= biasY * playerRange / 100;
			playerShotY += recoil;
			oLeft = v.animator.x;
			oTop = v.animator.y;
			oWidth = v.animator.frameWidth;
			oHeight = v.animator.frameHeight;
			// The test uses the animator's current frame rectangle, edges included.
			if (playerShotX >= oLeft && playerShotX <= oLeft + oWidth
					&& playerShotY >= oTop
					&& playerShotY <= oTop + oHeight) {
				hit = true;
			}
			// Units whose behavior state is 0 or 1 are never hit, even inside the frame.
			if (behavior.state == 1 || behavior.state == 0) {
				hit = false;
			}
			if (hit) {
				p.misses = 0;
				// Armour is floored at 0, so a destroyed unit reports 0.
				v.behavior.armour = Math.max(0, v.behavior.armour - p.damage);
				if (v.behavior.armour <= 0) {
					// Kind-1 units count toward LevelBuilder.total and get no kill message.
					if (v.kind == 1) {
						++LevelBuilder.total;
					} else {
						--LevelBuilder.pendingCount;
						++p.kills;
						++p.hits;
						// The random index picks from the first half of killMessages, and small
						// screens shift it into the second half, so the array is read as two equal
						// halves.
						shotIndex = RecordUtil
								.nextRandom(Commands.killMessages.length / 2);
						if (p.smallScreen) {
							shotIndex += Commands.killMessages.length / 2;
						}
						game.pushMessage(Commands.killMessages[shotIndex], true,
								true, false);
					}
					GameScreen.sessionStart = game.gameTime;
				}
				// Each hit raises difficulty by one up to 270. STAT_BUDGET then becomes 40000 plus
				// a share of 120000 (difficulty 135 gives 100000), minus the four other stats
				// already spent.
				if (game.difficulty < 270) {
					++game.difficulty;
					p.stats[Hero.STAT_BUDGET] = 40000 + game.difficulty
							* 120000 / 270;
					p.stats[Hero.STAT_BUDGET] -= p.stats[Hero.STAT_STRENGTH]
							+ p.stats[Hero.STAT_AGILITY]
							+ p.stats[Hero.STAT_DEXTERITY]
							+ p.stats[Hero.STAT_SIGHT];
					game.backupStats(false);
				}
				// Every hit saves, whether or not the stats changed.
				game.save(false);
			} else {
				++p.misses;
				game.announce(Commands.budgetMessage);
			}
		} else {
			++p.misses;
			game.announce(Commands.budgetMessage);
		}
		// Stamped on hits and misses alike, so every shot starts the 400 ms recoil.
		lastShot = game.gameTime;
		return hit;
	}

	public final void reset() {
		lastShot = -1;
		posX = GameScreen.boardWidth / 2;
		posY = GameScreen.boardHeight / 2;
		homeX = posX;
		homeY = posY;
		active = false;
		pressed = false;
	}

	public final void getBounds(int[][] bounds) {
		// bounds[0] is the top-left corner and bounds[1] the bottom-right. Example: posX 50 with
		// width 11 gives 45 and 56.
		bounds[0][0] = posX - width / 2;
		bounds[0][1] = posY - height / 2;
		bounds[1][0] = bounds[0][0] + width;
		bounds[1][1] = bounds[0][1] + height;
	}

	public final void moveLeft() {
		int oldPosX = posX;
		int offset = 6;
		posX -= offset;
		if (posX < width / 2) {
			posX = width / 2;
		}
		// home moves by the distance actually travelled, so a clamp at the edge does not drag the
		// sway centre past it. Example: posX 8 with width 10 stops at 5, and home moves by -3.
		offset = posX - oldPosX;
		homeX += offset;
	}

	public final void moveRight() {
		int maxX = 0;
		int oldPosX = posX;
		posX += 6;
		// With weapon type 3 active, the right limit moves in by board.sightMargin.
		if (active && weaponType == Hero.TYPE_MGUN) {
			maxX = game.board.sightMargin;
		}
		// For odd widths the clamp lands one pixel inside the tested limit. Example:
		// boardWidthCopy 176, width 11 and maxX 0 give a tested limit of 171, and posX is set to
		// 170.
		if (posX > GameScreen.boardWidthCopy - width / 2 - maxX) {
			posX = GameScreen.boardWidthCopy - width / 2
					- width % 2 - maxX;
		}
		int i = posX - oldPosX;
		homeX += i;
	}

	public final void moveUp() {
		int offset = 0;
		int oldPosY = posY;
		posY -= 6;
		// The top limit includes bottomOffset, the gap kept in the machine-gun state.
		if (posY < height / 2 + bottomOffset) {
			posY = height / 2 + bottomOffset;
		}
		offset = posY - oldPosY;
		homeY += offset;
	}

	public final void moveDown() {
		int offset = 0;
		int oldPosY = posY;
		posY += 6;
		if (posY > game.getStatusY() - height / 2) {
			posY = game.getStatusY() - height / 2;
		}
		offset = posY - oldPosY;
		homeY += offset;
	}

	public final void resize() {
		Image i;
		Hero p = game.getPlayer();
		GameScene scene = game.board;
		bottomOffset = 0;
		// The machine-gun state reads sight images 5 and 6, which Hero.setState loads only while
		// game.state is 3. bottomOffset is the board height plus 30 minus their combined height,
		// floored at 0.
		if (p.state == Hero.STATE_MGUN) {
			Image img = scene.images[0x5];
			Image img2 = game.board.images[0x6];
			bottomOffset = Math.max(0, GameScreen.boardHeight + 20
					+ 10 - img.getHeight() - img2.getHeight());
			i = img;
		} else if (p.state == Hero.STATE_LOSE) {
			i = game.flashImage;
		} else {
			i = game.backdropImage;
		}
		width = i.getWidth();
		height = i.getHeight();
		// Recentres the same way as reset, but pressed is kept and active is set only outside the
		// lose state; in the lose state it is left unchanged.
		lastShot = -1;
		posX = GameScreen.boardWidth / 2;
		posY = GameScreen.boardHeight / 2;
		homeX = posX;
		homeY = posY;
		if (p.state != Hero.STATE_LOSE) {
			active = true;
		}
	}

	public final void release() {
		active = false;
	}

	public final void paint(Graphics g) {
		Hero p = game.getPlayer();
		Image i = game.board.images[0x5];
		Image img2 = game.board.images[0x6];
		int[][] box = new int[2][2];
		if (p.state != Hero.STATE_MGUN) {
			return;
		}
		// Image 5 is centred on posX/posY and image 6 is drawn with its top-left at image 5's
		// bottom-right corner; both are clipped to the box from the board's top-left to boardWidth
		// and getBottomY.
		box[0][0] = 0;
		box[0][1] = 0;
		box[1][0] = GameScreen.boardWidth;
		box[1][1] = game.getBottomY();
		GameScreen
				.drawClipped(g, i, box, posX - i
						.getWidth() / 2, posY - i
						.getHeight() / 2, i
						.getWidth(), i.getHeight(), 0,
						0);
		GameScreen.drawClipped(g, img2, box,
				posX + i.getWidth() / 2, posY
						+ i.getHeight() / 2, img2
						.getWidth(), img2.getHeight(), 0,
						0);
	}

	// marks the first visible unit under the home position as selected
	public final void checkTouch() {
		int oWidth = 0;
		int oHeight = 0;
		int oTop = 0;
		int oLeft = 0;
		int ui = game.units.length;
		Vehicle v;
		Hero p;
		for (int i = 0; i < ui; ++i) {
			if (game.units[i].animator.visible) {
				v = game.units[i];
				p = game.getPlayer();
				if (!active) {
					// With the sight inactive, touches count only in game state 4 with the player
					// in the lose state; otherwise pressed is cleared and the scan stops.
					if (game.state != 4 || p.state != Hero.STATE_LOSE) {
						pressed = false;
						return;
					}
				}
				oLeft = v.animator.x;
				oTop = v.animator.y;
				oWidth = v.animator.frameWidth;
				oHeight = v.animator.frameHeight;
				// The first visible, drawn unit whose frame contains homeX/homeY, edges included,
				// wins. Units with hidden animators are skipped without touching pressed, so if
				// none are visible pressed keeps its old value.
				if (v.isVisible() && v.drawn
						&& homeX >= oLeft && homeX <= oLeft + oWidth
						&& homeY >= oTop
						&& homeY <= oTop + oHeight) {
					pressed = true;
					p.selectedIndex = i;
					return;
				}
				pressed = false;
			}
		}
	}
}
