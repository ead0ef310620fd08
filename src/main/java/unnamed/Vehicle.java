/*
 * Moves one unit toward waypoints given by LevelBuilder and draws it as an animated sprite on a
 * panorama. setMode sets a state and speed; update then advances depth and a fixed-point bearing
 * each tick and picks the animation frame. applyFrame maps state, subState and phase to a strip,
 * frame count, mirroring and frame. history holds the depth and bearing that drawMarker turns into
 * a screen position, and init must load the images before frames are set from them. drawHud draws
 * an info panel for the unit.
 */
package unnamed;

import com.ixvovio.game.GameMIDletSMITH;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One moving unit on the track. It holds its animation strips, speed and its position along two
 * axes (depth and bearing).
 */
public final class Vehicle {
	
    public int[][] points;
    public int target;
    public int pointCount;
    /**
     * Bearing in 1/1024 units; update adds turn steps here and derives bearing from it.
     */
    public int scaledAngle;
    public int startSpeed;
    public int targetSpeed;
    public int maxSpeed;
    public GameScreen track;
    /**
     * Slot 0 holds the depth and slot 1 the bearing last recorded; update does nothing at all
     * while slot 5 is 0.
     */
    public int[] history;   
    /**
     * -1 makes the next update only record the time.
     */
    public int lastTick;
    public int startIndex;
    /**
     * update keeps this between 200 and 11000; above 10000 the unit is hidden.
     */
    public int depth;
    public int bearing;
    public int currentSpeed;
    public int phase;
    public UnitBehavior behavior;
    public int state;
    /**
     * Counts updates in state 4, starting from 0 in setMode.
     */
    public int subState;
    public boolean drawn;
    public Image icon;
    public int iconHalfWidth;
    public int iconHeight;
    public Image[] frames;
    public FrameSprite animator;
    /**
     * Indexes Commands.kindLabels; kinds above 1 also show armour and damage.
     */
    public int kind;
    public int heading;
    
    public Vehicle(GameScreen track, int unitIndex) {
    		this.points = new int[4][2];
    		this.history = new int[6];
        this.frames = new Image[2];
        this.animator = new FrameSprite();
        this.track = track;
        this.behavior = new UnitBehavior(this.track, unitIndex);
    }

    /**
     * State 2, and any state without its own case, uses strip 1 with 4 frames. State 3 uses strip
     * 0 and mirrors when phase is 2 or more. State 4 uses strip 1 with 8 frames for subState 0 to
     * 2, and strip 0 after that.
     */
    public final void applyFrame(int frameIndex) {
        int variant = 0;
        int frameCount = 5;
        this.animator.mirrored = false;
        switch (this.state) {
            case 1:
            case 0:
                // States 0 and 1 show a fixed frame of strip 0, mirrored when phase is above 1.
                // State 1 also signals the behavior.
                if (this.phase > 1) {
                    this.animator.mirrored = true;
                }
                if (this.state == 0) {
                    frameIndex = 4;
                } else {
                    frameIndex = 3;
                    this.behavior.signal = true;
                }
                break;
            // No break: the default case sets frame 0 and falls into case 2.
            default:
                frameIndex = 0;
            case 2:
                variant = 1;
                frameCount = 4;
                break;
            case 3:
                if (this.phase >= 2) {
                    this.animator.mirrored = true;
                }
                break;
            case 4:
                    switch (this.subState) {
                        case 0:
                        case 1:
                        case 2:
                            variant = 1;
                            frameCount = 8;
                            break;
                        default:
                            break;
                    }
                    break;
        }
        this.animator.setFrames(this.frames[variant], frameCount);
        if (variant == 1) {
            if (this.phase > 1) {
                this.animator.mirrored = true;
            }
        } else if (this.state == 4) {
            if (this.phase <= 1) {
                this.animator.mirrored = true;
            }
            frameIndex = 2;
        }
        this.animator.frame = frameIndex;
        
    }

    /**
     * Only state 2 ramps its speed with depth; state 3 runs at maxSpeed and every other state
     * stands still. The phase is stored in every case.
     */
    public final void computeSpeed(int phase) {
        switch (this.state) {
            case 2:
                // Linear ramp from startSpeed at depth 200 to targetSpeed at 11000, the clamp
                // limits in update. Example: 10 to 64 at depth 5600 gives 10 + 54*5400/10800 =
                // 37.
                this.currentSpeed = this.startSpeed
                    + (this.targetSpeed - this.startSpeed)
                    * (this.depth - 200) / 10800;
                break;
            case 3:
                this.currentSpeed = this.maxSpeed;
                break;
            case 4:
                this.currentSpeed = 0;
                break;
            default:
                this.currentSpeed = 0;
        }
        this.phase = phase;
    }

    /**
     * Puts the unit in state 0 with phase 1 or 2 at random and zero speed, so the next update only
     * records the time. exclusiveMode also resets the behavior, and depth and bearing are copied
     * into history before init can reload the images.
     */
    public final void reset(boolean preserveState, boolean exclusiveMode) {
        // startIndex always returns to 0, and any change forces init.
        if (this.startIndex != 0) {
            preserveState = true;
            this.startIndex = 0;
        }
        this.lastTick = -1;
        setMode(RecordUtil.nextRandom(2) == 1 ? 2 : 1, 0);
        if (exclusiveMode)
            this.behavior.reset();
        this.history[0] = this.depth;
        this.history[1] = this.bearing;
        if (preserveState)
            init(this.startIndex);
    }
    
    /**
     * The 10000 cutoff is below update's clamp of 11000, so the far end of the range is hidden.
     */
    public final boolean isVisible() {
    	if (this.behavior.state == 0)
    		return false;
    	if (this.depth > 10000)
    		return false;
    	return true;
    }

    /**
     * Places the sprite with x = (history bearing - angle) * tw / 360, after the angle is shifted
     * back by half the panel height and raised by 360 once if negative. A sprite wholly left of
     * the screen moves one panorama width right; if it is still off screen, nothing is drawn and
     * drawn stays false.
     */
    public final void drawMarker(Graphics g, int angle) {
        this.drawn = false;
        if (!isVisible()) {
            return;
        }
        angle -= this.track.getPanelHeight() / 2;
        // The panorama is twice as wide while the track is in state 4.
        int tw = Carousel.totalWidth * (this.track.state == 4 ? 2 : 1);
        int w = this.animator.frameWidth;
        int h = this.animator.frameHeight;
        if (angle < 0) {
            angle += 360;
        }
        int x;
        if (((x = (this.history[1] - angle) * tw / 360) < 0)
            && x + w < 0)
            x += tw;
        if (x > GameScreen.screenWidth || x + w < 0)
            return;
        this.drawn = true;
        int y = GameScreen.horizonY - h;
        int elevation = this.history[0];
        int sy;
        // Depth sets the drop below the horizon: 17 pixels at 400, 0 at 1300, and above that
        // further out, e.g. 10000 gives (1300 - 10000) * 17 / 900 = -164. Below 400 it adds 6 per
        // 200 of depth, so 200 gives 23; both formulas give 17 at 400.
        if (elevation >= 400)
            sy = y + (1300 - elevation) * 17 / 900;
        else {
            sy = y + 17 + (400 - elevation) * 6 / 200;
        }
        this.animator.setPosition(x, sy);
        this.animator.paint(g);
    }

    /**
     * Restarts timing from the current game time and shows frame 0 of the current state.
     */
    public final void restart() {
        this.lastTick = this.track.gameTime;
        applyFrame(0);
    }

    public final void update(int tick) {
        int subPhase = 0;
        int frameIndex = 0;
        int idx = LevelBuilder.getTarget(this);
        int[] waypoints = LevelBuilder.getPoint(this, idx);
        
        if (this.history[5] == 0)
            return;

        // The first call after reset only records the time, so nothing moves until lastTick holds
        // a time.
        if (this.lastTick == -1) {
            this.lastTick = this.track.gameTime;
            return;
        } else {
            boolean moveForward = false;
            boolean moveLeft = false;
            if (waypoints != null) {
                int[] turn = new int[1];
                int dx = waypoints[0] - this.depth;
                if (dx > 0)
                    moveForward = true;
                // computeAngle returns the new phase and fills turn[0]; phase 1 turns upward and
                // is capped at turn[0], and any other phase turns downward and is capped from
                // below.
                subPhase = LevelBuilder.computeAngle(this, turn);
                if (1 == subPhase)
                    moveLeft = true;
                if (this.phase != subPhase)
                    this.phase = subPhase;
                // A negative or too-large step is treated as 2000, the largest allowed.
                if (tick < 0)
                    tick = 2000;
                else if (tick > 2000)
                    tick = 2000;
                int stepSpeed = tick * this.currentSpeed;
                // Example: tick 50 at speed 37 gives a step of 1850, which moves depth by 18.
                // Each move is capped so it stops at the waypoint instead of passing it.
                int speedDx = stepSpeed / 100;
                if (moveForward) {
                    if (speedDx > dx)
                        speedDx = dx;
                } else if ((speedDx = -speedDx) < dx)
                    speedDx = dx;
                // The turn uses the full step without the /100: the 1850 above turns scaledAngle
                // by 1850, under two whole bearing units.
                if (moveLeft) {
                    if (stepSpeed > turn[0])
                        stepSpeed = turn[0];
                } else if ((stepSpeed = -stepSpeed) < turn[0])
                    stepSpeed = turn[0];
                this.depth += speedDx;
                this.scaledAngle += stepSpeed;
                // Only bearing is normalized; scaledAngle keeps growing in whichever direction the
                // unit turns.
                this.bearing = this.scaledAngle / 1024;
                this.bearing = GameScreen.normalizeAngle(this.bearing);
            }
            // The clamp applies even when there is no waypoint.
            if (this.depth < 200)
                this.depth = 200;
            else if (this.depth > 11000)
                this.depth = 11000;
            this.history[1] = this.bearing;
            this.history[0] = this.depth;
            // Frames follow gameTime. State 2 steps through four frames, one per 250; state 3
            // alternates two every 225, and state 1 every 750. State 0 passes 0, which applyFrame
            // replaces with 4.
            if (this.state == 4) {
                frameIndex = 1;
            } else if (this.state == 2)
                frameIndex = this.track.gameTime / 250 % 4;
            else if (this.state == 3)
                frameIndex = this.track.gameTime / 225 % 2;
            else if (this.state == 1)
                frameIndex = this.track.gameTime / 750 % 2;
        }
        applyFrame(frameIndex);
        // Because subState counts these calls, state 4 switches to strip 0, frame 2 on the fourth
        // update, when subState is 3.
        if (this.state == 4)
            this.subState++;
    }

    /**
     * Loads the panel icon and both animation strips from the game view and records startIndex;
     * the animator gets its strips from frames, so this must run first.
     */
    public final void init(int startIndex) {
        this.icon = GameMIDletSMITH.gameView.getImage(17);
        this.iconHalfWidth = this.icon.getWidth() / 2;
        this.iconHeight = this.icon.getHeight();
        
        this.startIndex = startIndex;
        this.animator.visible = true;
        this.frames[0] = GameMIDletSMITH.gameView.getImage(22);
        this.frames[1] = GameMIDletSMITH.gameView.getImage(25);
    }

    /**
     * Drops only the two strips; the icon stays.
     */
    public final void releaseImages() {
        for (int i = 0; i < 2; i++)
            this.frames[i] = null;

    }

    /**
     * Order matters: state is set before computeSpeed and applyFrame read it, and state 4 restarts
     * its subState count.
     */
    public final void setMode(int phase, int state) {
        this.state = state;
        if (state == 4)
            this.subState = 0;
        computeSpeed(phase);
        applyFrame(0);
        this.lastTick = this.track.gameTime;
    }

    public final void drawHud(Graphics g) {
        Hero player = this.track.getPlayer();
        Crosshair cursor = player.crosshair;
        // The panel shows only while the crosshair is pressed and the behavior is active.
        if (!cursor.pressed)
            return;
        if (!this.behavior.active)
            return;
        // The clip and font are saved so both can be restored after the panel, which is a 122 by
        // 27 box 3 pixels from the left edge and 3 above the track's bottom.
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        Font font = g.getFont();
        Font f = Font.getFont(g.getFont().getFace(), Font.STYLE_BOLD,
            Font.SIZE_SMALL);
        g.setFont(f);

        int fontHeight = g.getFont().getHeight();
        int sx = 3;
        int sy = 3;
        int sy2 = this.track.getBottomY() - 3 - 27;
        g.setColor(0);
        g.fillRect(sx, sy2, 122, 27);
        g.setColor(0xe900);
        g.drawRect(sx, sy2, 121, 26);
        sx += 3;
        sy2 += 3;
        // The clip shows iconHalfWidth of the icon; kinds 0 and 1 shift it left by that amount to
        // show its right half, and other kinds show the left half.
        g.setClip(6, sy2,
            this.iconHalfWidth, this.iconHeight);
        if (this.kind <= 1)
            sx = 6 - this.iconHalfWidth;
        g.drawImage(this.icon, sx, sy2, 20);
        g.setClip(clipX, clipY, clipW, clipH);
        sx = this.iconHalfWidth + 9;
        // The label's top is the box top plus iconHeight minus one font height, to the right of
        // the icon.
        sy2 = this.track.getBottomY()
            - 27 + this.iconHeight - fontHeight - sy;
        g.setColor(0xffffff);
        g.drawString(Commands.kindLabels[this.kind], sx, sy2, 20);
        // Kinds above 1 add a second line in which each label in 0xe900 is followed by its value
        // in white, with x moving on by the width of each string.
        if (this.kind > 1) {
            sy2 += fontHeight;
            sx = 6;
            g.setColor(0xe900);
            g.drawString(Commands.armourLabel, sx, sy2, 20);
            sx += f.stringWidth(Commands.armourLabel);
            g.setColor(0xffffff);
            String armourString = Integer.toString(this.behavior.armour);
            g.drawString(armourString, sx, sy2, 20);
            sx += f.stringWidth(armourString);
            g.setColor(0xe900);
            g.drawString(Commands.damageLabel, sx, sy2, 20);
            sx += f.stringWidth(Commands.damageLabel);
            g.setColor(0xffffff);
            g.drawString(Integer.toString(this.behavior.damage), sx,
                sy2, 20);
        }
        g.setFont(font);
    }
}
