/*
 * Holds the player's weapon mode, health, counters and aiming stats, and draws the HUD parts tied
 * to them. Most methods act on game.getPlayer() rather than on this. setState swaps the state
 * image and the sight images in game.board.images slots 4 to 6, and sets the crosshair's weapon
 * type and the damage. Crosshair reads getRange and computeShot, whose results shrink as
 * STAT_SIGHT grows toward 40000. reset returns the player to the lose state with the laser and
 * health at maximum.
 */
package unnamed;

import com.ixvovio.game.GameMIDletSMITH;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Hero {

	public static final int TYPE_LASER = 1;
	
	public static final int TYPE_MGUN = 3;
	
	public static final int STAT_COUNT = 5;
	
	public static final int STAT_BUDGET = 0;
	
	public static final int STAT_STRENGTH = 1;
	
	public static final int STAT_AGILITY = 2;
	
	public static final int STAT_DEXTERITY = 3;
	
	public static final int STAT_SIGHT = 4;
	
	public static final int STATE_COMMANDER = 0;
	
	public static final int STATE_MINE = 2;
	
	public static final int STATE_MGUN = 4;
	
	public static final int STATE_FIRST_FRAMED = 5;
	
	public static final int STATE_ROCKET = 8;
	
	public static final int STATE_LOSE = 9;
	
	public boolean smallScreen;

	public GameScreen game;

	public int state;

	public int damage;

	public int maxHealth;

	public int health;

	public boolean active;

	/**
	 * Crosshair.shootAt increments this on a miss and zeroes it on a hit.
	 */
	public int misses;

	public Crosshair crosshair;

	public int kills;

	public int hits;

	/**
	 * Count shown beside the mine icon; reset sets it to game.getMaxSlots().
	 */
	public int budget;

	/**
	 * Indexed by the STAT_ constants. STAT_SIGHT is read on a scale where 40000 removes the sway
	 * and brings the range down to 5.
	 */
	public int[] stats = new int[STAT_COUNT];

	public FrameSprite healthBar = new FrameSprite();

	/**
	 * Index into game.units, written by Crosshair.checkTouch.
	 */
	public int selectedIndex;

	public FrameSprite icon = new FrameSprite();
	
	/**
	 * Static vertical offset added to the weapon icon's y in paintHud.
	 */
	public static int level = 0;

	public Image image;

	public Hero(GameScreen g) {
		game = g;
		crosshair = new Crosshair(game);
		healthBar.setPosition(3, 3);
		healthBar.visible = true;
		image = GameMIDletSMITH.gameView.loadImage(12);
		icon.setFrames(image, 2);
		icon.visible = false;
	}

	public final void reset() {
		Hero p = game.getPlayer();
		// Counters and the crosshair are reset on game.getPlayer(), while smallScreen and the
		// health fields are read and written on this.
		p.clearSlots();
		p.budget = game.getMaxSlots();
		p.misses = 0;
		p.kills = 0;
		p.hits = 0;
		p.state = STATE_LOSE;
		p.active = false;
		p.crosshair.weaponType = TYPE_LASER;
		p.crosshair.reset();
		if (smallScreen) {
			maxHealth = 80;
			health = 80;
		} else {
			maxHealth = 100;
			health = 100;
		}
	}

	public final void setState(int n) {
		Hero p = game.getPlayer();
		GameScene scene = game.board;
		// The old state's images are dropped first, except after STATE_COMMANDER, which loads
		// none. Sight slots 5 and 6 are freed only when leaving the machine-gun state.
		if (p.state != STATE_COMMANDER) {
			scene.images[0x4] = null;
			p.healthBar.setFrames(null, 0);
			if (p.state == STATE_MGUN) {
				for (int i = 0; i < 2; i++) {
					scene.images[0x5 + i] = null;
				}
			}
		}
		p.state = n;
		switch (n) {
		case STATE_MINE:
			p.active = true;
			p.crosshair.weaponType = TYPE_LASER;
			p.damage = 5;
			break;
		case STATE_MGUN:
			p.active = true;
			p.crosshair.weaponType = TYPE_MGUN;
			p.damage = 1;
			break;
		// Other states disable the weapon but keep the previous damage and weapon type.
		default:
			p.active = false;
			break;
		}
		// Images load only while game.state is 3; otherwise slot 4 stays empty after the swap.
		if (game.state == 3 && p.state != STATE_COMMANDER) {
			scene.images[0x4] = GameMIDletSMITH.gameView.loadImage(GameScreen.stateImageIds[p.state]);
			// States 5 to 8 share one four-frame strip at frame state minus 5, so STATE_ROCKET (8)
			// shows frame 3.
			if (p.state >= STATE_FIRST_FRAMED && p.state <= STATE_ROCKET) {
				p.healthBar.setFrames(scene.images[0x4], 4);
				p.healthBar.frame = p.state - STATE_FIRST_FRAMED;
			} else {
				p.healthBar.setFrames(scene.images[0x4], 1);
				p.healthBar.frame = 0;
			}
			if (p.state == STATE_MGUN) {
				for (int i = 0; i < 2; i++) {
					scene.images[0x5 + i] = GameMIDletSMITH.gameView.loadImage(GameScreen.sightImageIds[i]);
				}
				// Half the width of sight image 6 becomes the right-edge margin that
				// Crosshair.moveRight keeps in the machine-gun state.
				scene.sightMargin = scene.images[6].getWidth() / 2;
			}
		}
	}

	public final void paintHealthBar(Graphics g) {
		Hero p = game.getPlayer();
		p.healthBar.paint(g);
	}

	public final void paintHud(Graphics g) {
		Hero p = game.getPlayer();
		int i = 0;
		int u = 0;
		g.setColor(0);
		if (GameScreen.damageFlash) {
			g.setColor(0xff0000);
		}
		// covers the part of the bar that health no longer fills
		u = health * 29 / maxHealth;
		// Example: health 40 of maxHealth 80 gives u 14, so x 27 to 42 is filled over the 29-pixel
		// bar that starts at x 13.
		g.fillRect(13 + u,
				GameScreen.screenHeight - 10, 29 - u, 6);
		p.icon.visible = true;
		if (p.active) {
			i = 0;
			switch (p.state) {
			case STATE_MINE:
				p.icon.frame = 0;
				// Mines show the budget count, and the machine gun always shows 11.
				i = p.budget;
				break;
			case STATE_MGUN:
				p.icon.frame = 1;
				i = 0x0B;
				break;
			}
			p.icon.setPosition(71, GameScreen.hudTop + level);
			p.icon.paint(g);
			// hud frame i - 1 stands for count i and is drawn over a cleared box; a count of 0
			// draws nothing.
			if (i > 0) {
				g.setColor(0);
				if (GameScreen.damageFlash) {
					g.setColor(0xff0000);
				}
				FrameSprite hud = game.hud;
				g.fillRect(49,
						GameScreen.floorY + 5,
						hud.frameWidth, hud.frameHeight);
				hud.setPosition(49,
						GameScreen.floorY + 5);
				hud.visible = true;
				hud.frame = i - 1;
				hud.paint(g);
			}
		}
	}

	public final void paintCount(Graphics g) {
		// The pending count from LevelBuilder uses the same hud strip at the right edge, with
		// frame i - 1 for count i.
		int i = LevelBuilder.getPendingCount(game);
		if (i > 0) {
			g.setColor(0);
			if (GameScreen.damageFlash) {
				g.setColor(0xff0000);
			}
			FrameSprite hud = game.hud;
			g.fillRect(
					GameScreen.screenWidth - 15,
					GameScreen.floorY + 5,
					hud.frameWidth, hud.frameHeight);
			hud.setPosition(
					GameScreen.screenWidth - 15,
					GameScreen.floorY + 5);
			hud.visible = true;
			hud.frame = i - 1;
			hud.paint(g);
		}
	}

	public final void clearSlots() {
		GameScene scene = game.board;
		for (int i = 0; i < 2; i++) {
			scene.images[0x5 + i] = null;
		}
	}

	// sway amplitude, reduced as the sight stat grows
	public final void computeShot(int[] coords) {
		Hero p = game.getPlayer();
		coords[0] = 4;
		coords[1] = 10;
		// Example: sight 20000 halves the sway to 2 and 5 pixels, and at 40000 it is 0.
		coords[0] = coords[0] * (40000 - p.stats[STAT_SIGHT]) / 40000;
		coords[1] = coords[1] * (40000 - p.stats[STAT_SIGHT]) / 40000;
	}

	public final int getRange() {
		int range = 0;
		Hero p = game.getPlayer();
		Crosshair c = p.crosshair;
		switch (c.weaponType) {
		case TYPE_LASER:
			range = 35;
			break;
		case TYPE_MGUN:
			range = 20;
			break;
		case 2:
		case 4:
		default:
			break;
		}
		// Sight pulls the range linearly toward 5, so the laser's 35 becomes 20 at sight 20000 and
		// 5 at 40000. Types with no base range start at 0 and rise to 5.
		range -= (range - 5) * p.stats[STAT_SIGHT] / 40000;
		return range;
	}
}
