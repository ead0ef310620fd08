/*
 * Runs one game screen as a state machine driven by update: setState only records the new state
 * and raises stateChanged, and the next update applies it through applyPendingState before
 * dispatching on state. A change requested during a frame therefore takes effect on the following
 * call. In states 2 to 4, advance steps the vehicles, the board or the crosshair view using input
 * bits that onKey sets and update clears after each step. paint draws either the board or the
 * scene with its depth-sorted vehicles, masks and HUD. Layout sizes are static fields shared by
 * all instances and filled by computeLayout. setCanvas must run before update or updateCommands,
 * because both use the canvas.
 */
package unnamed;

import com.ixvovio.game.GameMIDletSMITH;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen {
    
    // ===== Game State =====
    public int[] savedStats = new int[5];
    /**
     * Turns the floor strip red in drawFloorBar until totalTicks is more than 500 past startTick.
     * It is cleared there and again when state 1 loads a level.
     */
    public static boolean damageFlash;
    /**
     * Reference point on the totalTicks clock for the red floor flash; drawFloorBar compares the
     * current totalTicks against it.
     */
    public static int startTick;
    /**
     * Reference point on the gameTime clock for the idle timeout: checkIdleTimeout and
     * handleTouchState switch to state 12 once gameTime is 3000 or more past it.
     */
    public static int sessionStart;

    // ===== Presentation Flags =====
    public boolean flashing;

    // ===== Timing & Pausing =====
    public long pauseStart;
    public long lastFrameTime;
    /**
     * Step in ms that update applies each call, always clamped to 70..250 first. reset sets it to
     * 0, so an update before it is set elsewhere still steps 70.
     */
    public long frameDelta;
    /**
     * Current screen mode; the code here handles 1, 2, 3, 4, 5, 8 and 12. Change it only through
     * setState so that previousState and stateChanged stay consistent.
     */
    public int state;

    // ===== Misc State =====
    public boolean stateChanged;
    /**
     * Running sum of the clamped frame steps from update; it only drives the timing of the red
     * floor flash.
     */
    public int totalTicks;
    /**
     * Running sum of the ticks passed to advance; the idle timeout, the 3000 fire cooldown and the
     * 100 flash length are all measured on this clock.
     */
    public int gameTime;
    /**
     * Wall-clock time at which the last ticker message finished scrolling out; sticky messages and
     * banners wait 2000 ms after it.
     */
    public long lastMessageTime;

    // ===== Input State =====
    public int inputFlags;
    /**
     * Direction bits are 4 left, 8 right, 1 up and 2 down, and handleDirectionalInput checks them
     * in that order. heldFlags persists between frames, while inputFlags also carries the 0x10
     * fire bit and is cleared after every step in update.
     */
    public int heldFlags;
    public int pressFlags;

    // ===== Session Counters =====
    public int backupX;
    /**
     * Together with backupY and backupWeaponType, filled by backupStats and read back by
     * restoreStats.
     */
    public int backupY;
    public int backupWeaponType;

    // ===== Status Arrays =====
    public boolean[] statFlags = new boolean[3];
    /**
     * setSavedY sets both entries of this array and of slotsB to 4 on every Y change.
     */
    public int[] slotsA = new int[2];
    public int[] slotsB = new int[2];
    /**
     * Chooses which pair of mainX/mainY or secondX/secondY the saved-position accessors use. In
     * state 12 it also decides whether a key press leaves the stats screen.
     */
    public boolean primaryStats = true;

    // Message/ticker queue
    public String[] messageQueue = new String[10];
    /**
     * Number of live entries at the front of messageQueue; pushMessage stops adding at 9. Entry 0
     * is the one the ticker scrolls, and resetTimers empties the queue by zeroing this count.
     */
    public int messageCount;

    /**
     * Headline that drawScene passes to drawBanner while it is non-null; resetLevel clears it.
     */
    public String banner = null;
    public Image floorImage = null;
    public Image panelImage = null;
    /**
     * Its frames come from panelImage, so loadImages must set panelImage before calling setFrames.
     */
    public FrameSprite hud = new FrameSprite();
    public Image backdropImage = null;
    public Image flashImage = null;

    // ===== Cached Layout =====
    public boolean enabled;
    public boolean ready;
    public int difficulty;
    public int bestLevel;
    public static final int[] stateImageIds = {-1, 14, 26, 15, 16, 0, 0, 0, 0, 21};
    public static final int[] sightImageIds = {8, 19};

    public GameScene board;

    // ===== Actors =====
    public Hero[] players = new Hero[1];
    /**
     * Seven vehicles, created with their index. hero.selectedIndex and the loops in advance,
     * handleFireInput and resetLevel all index this array.
     */
    public Vehicle[] units;
    private DataOutputStream saveStream;
    /**
     * Recreated on every save call, so each record is built from an empty buffer.
     */
    private ByteArrayOutputStream saveBuffer;
    
    /**
     * The static layout values below are written by computeLayout and shared by every instance.
     * They stay 0 until it runs.
     */
    public static int screenWidth;
    public static int screenHeight;
    public static int messageWidth;
    public static int boardWidth;
    public static int boardHeight;
    public static int viewWidth;
    public static int horizonY;
    public static int floorY;
    public static int rightEdge;
    public static int hudTop;
    public static int boardWidthCopy;
    /**
     * Full-screen clip rectangle in which row 0 is the origin and row 1 the width and height, set
     * by setCanvas. The floor image and the banner are clipped to it.
     */
    public int[][] viewRect;
    public GameMIDletSMITH midlet;
    
    public GameScreen(GameMIDletSMITH midlet) {
        // The order matters: viewRect and the hero exist before reset runs, because reset reaches
        // the hero's stats and crosshair through backupStats.
        this.midlet = midlet;
        viewRect = new int[2][2];
        board = new GameScene(this);

        for (int i = 0; i < 1; i++) {
            players[i] = new Hero(this);
        }
        units = new Vehicle[7];
        for (int i = 0; i < 7; i++) {
            units[i] = new Vehicle(this, i);
        }
        // Loads through the static GameMIDletSMITH.gameView, which must already exist when a
        // GameScreen is constructed.
        loadImages();
        // Through backupStats(true), this also assigns the starting stat quotas and snapshots
        // them.
        reset(false);
    }
    
    // ===== Geometry Helpers =====
    
    /** Panel height: 45 in state 4, otherwise 90 */
    public final int getPanelHeight() {
        return state == 4 ? 45 : 90;
    }
    
    /** Y position where the HUD panel begins */
    public final int getHudY() {
        // For example, with screenHeight 320 this gives 290 in states 3 and 4 and 305 in every
        // other state. The ticker and banner draw their 15-pixel strip from this Y down.
        int statusHeight = 0;
        if (state == 3 || state == 4) {
            statusHeight = 30;
        } else {
            statusHeight = 15;
        }
        return screenHeight - statusHeight;
    }
    
    /** Y position of the info strip */
    public final int getStatusY() {
        return getHudY();
    }
    
    /** Visible bottom clip when the ticker strip is active */
    public final int getBottomY() {
        // While the ticker scrolls, the bottom 15 pixels of the board are kept for it; for
        // example, boardHeight 305 gives 290.
        return boardHeight - (scrolling ? 15 : 0);
    }
    
    /** Slot count: 7 for the small-screen layout, otherwise 5 */
    public final int getMaxSlots() {
        // announce uses this value minus 4, so the budget message fires at budget 3 on the small
        // layout and at budget 1 otherwise.
        return getPlayer().smallScreen ? 7 : 5;
    }
    
    // ===== Image Loading =====
    
    public final void loadImages() {
        floorImage    = GameMIDletSMITH.gameView.loadImage(11);
        panelImage    = GameMIDletSMITH.gameView.loadImage(10);
        hud.setFrames(panelImage, 11);
        backdropImage    = GameMIDletSMITH.gameView.loadImage(18);
        flashImage = GameMIDletSMITH.gameView.loadImage(24);
    }
    
    // ===== Canvas Binding =====
    
    public GameCanvas canvas;
    
    public final void setCanvas(GameCanvas canvas) {
        this.canvas = canvas;
        // Row 0 is the origin and row 1 the size, so this clip always covers the whole canvas.
        viewRect[0][0] = 0;
        viewRect[0][1] = 0;
        viewRect[1][0] = GameCanvas.screenWidth;
        viewRect[1][1] = GameCanvas.screenHeight;
    }
    
    // ===== Layout =====
    
    public final void computeLayout() {
        // Example with a 240x320 canvas: boardHeight 305, horizonY 305*61/130 = 143 (integer
        // division), floorY 305 and hudTop 310.
        screenWidth = GameCanvas.screenWidth;
        screenHeight = GameCanvas.screenHeight;
        messageWidth = screenWidth;
        boardWidth = screenWidth;
        boardHeight = screenHeight - 15;
        viewWidth = screenWidth;
        horizonY = boardHeight * 61 / 130;
        floorY = screenHeight - 15;
        rightEdge = screenWidth;
        hudTop = floorY + 5;
        boardWidthCopy = boardWidth;
    }
    
    // ===== Session Lifecycle =====
    
    public final void reset(boolean clearAll) {
        // backupStats(true) resets the session to fresh quotas before taking the snapshot, so a
        // later restoreStats returns to those starting values.
        backupStats(true);
        elapsedTicks = 0;
        totalTicks = 0;
        gameTime = 0;
        lastMessageTime = 0;
        frameDelta = 0L;
        lastTick = 0L;

        // Clear input
        inputFlags = 0;
        heldFlags = 0;
        pressFlags = 0;
    }
    
    public int elapsedTicks;
    public long lastTick;
    public int previousState;
    
    public final void advance(int ticks) {
        // gameTime grows before any check, so the idle timeout and cooldowns below see this
        // frame's time.
        gameTime += ticks;
        Hero hero = getPlayer();
        
        switch (state) {
            case 3:
                // Once the timeout moves the screen to state 12, nothing else runs this frame.
                if (checkIdleTimeout()) return;
                
                for (int i = 0; i < 7; i++) {
                    if (units[i].animator.visible) {
                        // Only visible vehicles are stepped, and each one's behaviour runs before
                        // its own update.
                        units[i].behavior.update();
                        units[i].update(ticks);
                    }
                }
                
                if (hero.crosshair.active) {
                    hero.crosshair.followTarget();
                }
                
                // Each board handler returns true when it consumed the frame. That stops the chain
                // and also skips handleTouchState.
                if (board.updateMovement()) return;
                if (board.applyTurn()) return;
                if (board.handleAim()) return;
                if (board.handleSkill()) return;
                break;

            case 4:
                if (checkIdleTimeout()) return;
                
                for (int i = 0; i < 7; i++) {
                    if (units[i].animator.visible) {
                        units[i].behavior.update();
                        units[i].update(ticks);
                    }
                }
                
                // Unlike state 3, the crosshair follows its target here on every frame.
                hero.crosshair.followTarget();
                
                // handleFireInput returns false on every path, so handleDirectionalInput runs
                // after it on each frame.
                if (handleFireInput()) return;
                if (handleDirectionalInput()) return;
                break;

            default:
                break;
        }

        // Runs for any state that reaches this point without an earlier return, and handles the
        // fire bit or the idle timeout.
        if (handleTouchState()) return;
    }
    
    /** Text for the stats dialog, chosen by level progress and layout */
    public final String getStatusText() {
        Hero hero = getPlayer();
        String text;
        // The idle text is used only when the level has neither a total nor pending items; the
        // small-screen flag then picks the variant.
        if (LevelBuilder.getTotal(this) == 0 && LevelBuilder.getPendingCount(this) == 0) {
            if (hero.smallScreen) {
                text = Commands.idleTextSmall;
            } else {
                text = Commands.idleText;
            }
        } else if (hero.smallScreen) {
            text = Commands.statusTextSmall;
        } else {
            text = Commands.statusText;
        }
        return text;
    }
    
    public final void paint(Graphics gr) {
        try {
            gr.setColor(0);
            // While the ticker is shown, leave the strip below the HUD uncleared
            if (scrolling && !stateChanged) {
                gr.fillRect(0, 0, screenWidth, getHudY());
            } else {
                gr.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            }
            // updateCommands only defers while a change is pending, so the soft keys are rebuilt
            // on the first paint after the change has been applied.
            if (!stateChanged && this.pendingRedraw) {
                this.pendingRedraw = false;
                updateCommands(true);
            }
            if (stateChanged) {
                // Removes the soft keys while the paused text is shown; because stateChanged is
                // set, the call also raises pendingRedraw so the keys come back later.
                if (!this.pendingRedraw) updateCommands(true);
                gr.setColor(0xFF0000);
                gr.drawString(Commands.pausedText, GameCanvas.screenWidth>>1,
                              GameCanvas.screenHeight>>1,
                              Graphics.HCENTER | Graphics.TOP);
            } else if (state == 3) {
                this.board.paint(gr);
            } else if (state == 4) {
                drawScene(gr);
            }
        } catch (Exception e) {
        }
    }
    
    // ===== Session Helpers =====
    
    /** Switches to state 12 after 3000 ms unless the level still has credits and pending items */
    public final boolean checkIdleTimeout() {
        Hero hero = getPlayer();
        // While the level has no total but still has credits and pending items, the timeout is
        // suspended.
        if (LevelBuilder.getTotal(this) <= 0
                && LevelBuilder.getCredits(this) > 0
                && LevelBuilder.getPendingCount(this) > 0) {
            return false;
        }
        // For example, with sessionStart 1000 the switch happens once gameTime reaches 4000.
        // Resources of the current state are released before moving to state 12.
        if (gameTime - sessionStart >= 3000) {
            if (state == 4) {
                clearActors();
            } else if (state == 3) {
                this.board.release();
            }
            resetTimers();
            hero.crosshair.release();
            setState(12);
            return true;
        }
        return false;
    }
    
    /** Fire-key handling for the gameplay states */
    public final boolean handleTouchState() {
        Hero hero = getPlayer();
        // The fire bit is handled only under the same level condition that suspends the idle
        // timeout; otherwise control falls to the timeout check at the end.
        if (LevelBuilder.getTotal(this) <= 0
                && LevelBuilder.getCredits(this) > 0
                && LevelBuilder.getPendingCount(this) > 0) {
            switch (state) {
                case 2:
                    if ((inputFlags & 0x10) != 0) {
                        resetTimers();
                        updateCommands(false);
                        this.setState(3);
                        return true;
                    }
                    break;

                case 3:
                    if ((inputFlags & 0x10) != 0) {
                        // The fire bit is consumed (true) even when the hero is neither active nor
                        // losing, so a press in that case does nothing further.
                        if (hero.active || hero.state == Hero.STATE_LOSE) {
                            if (hero.state == Hero.STATE_MGUN) {
                                // Returning false here lets the press through unhandled while the
                                // crosshair is already active.
                                if (hero.crosshair.active) return false;
                                hero.crosshair.resize();
                                updateCommands(false);
                            } else {
                                setState(4);
                            }
                        }
                        return true;
                    }
                    break;

                case 4:
                    if ((inputFlags & 0x10) != 0 && hero.state == Hero.STATE_LOSE) {
                        // A press starts a flash only when no flash is running. drawScene ends the
                        // flash 100 gameTime units after lastShot.
                        if (!flashing) {
                            flashing = true;
                            hero.crosshair.lastShot = gameTime;
                            hero.crosshair.checkTouch();
                            if (hero.crosshair.pressed) {
                                Vehicle unit = units[hero.selectedIndex];
                                // Wakes the selected vehicle's behaviour when the crosshair
                                // reports a press.
                                if (!unit.behavior.active) {
                                    unit.behavior.active = true;
                                }
                            }
                        }
                        return true;
                    }
                    break;

                case 5:
                    // State 5 swallows every frame while the level condition holds.
                    return true;
            }
            return false;
        }
        // Same 3000 timeout as checkIdleTimeout, reached here when the level condition above does
        // not hold.
        if (gameTime - sessionStart < 3000) return false;
        if (state == 4) {
            clearActors();
        } else if (state == 3) {
            this.board.release();
        }
        resetTimers();
        hero.crosshair.release();
        this.setState(12);
        return true;
    }
    
    // ===== Input =====
    
    public final void showDialog(String message, boolean scrollable, String extra) {
        // The canvas is suspended before the detail screen is shown.
        canvas.suspend();
        midlet.showDetail(44, message, scrollable, extra);
    }

    /**
     * Advances the game by the last frame delta, clamped to 70..250 ms.
     */
    public final synchronized void update() {
        // Clamp the frame delta
        frameDelta = Math.max(frameDelta, 70L);
        frameDelta = Math.min(frameDelta, 250L);
        
        // onKey also calls update, so each key press advances the game by another clamped step.
        // The synchronized method keeps key-driven and timed calls from interleaving.
        int elapsed = (int) frameDelta;
        totalTicks += elapsed;

        // Apply pending state transitions
        if (stateChanged) {
            // stateChanged is still true during this call, so any updateCommands inside it only
            // removes the keys and sets pendingRedraw; paint restores them after the flag clears.
            applyPendingState();
            stateChanged = false;
        }

        switch (state) {
            case 1:
                resetTimers();
                damageFlash = false;
                // Loads the level from its own encoding and asks for state 3. The new state is
                // applied on the next update call, not this one.
                LevelBuilder.load(this, LevelBuilder.encode(this));
                setState(3);
                canvas.repaint();
                break;

            case 2:
            case 3:
            case 4:
                advance(elapsed);
                // Clearing the one-shot bits after the step makes a key press count for exactly
                // one frame; heldFlags is kept.
                inputFlags = 0;
                pressFlags = 0;
                canvas.repaint();
                break;

            case 8:
                onBack(0);
                break;

            default:
                break;
        }
    }
    
    public final void onBack(int action) {
        // The canvas is reset before the midlet navigates away.
        canvas.reset();
        midlet.navigateTo(1);
    }
    
    /** Key press handler */
    public final int onKey(int keyCode) {
        switch (state) {
            case 2:
            case 3:
            case 4:
                // The key code is not examined: any key in states 2 to 4 acts as fire and is
                // processed at once.
                inputFlags |= 0x10;
                update();
                break;

            case 12:
                if (primaryStats) {
                    // In primary-stats mode a key leaves the stats screen. The update call applies
                    // state 8, whose case then calls onBack in the same call.
                    setState(8);
                    update();
                }
                break;

            default:
                break;
        }
        return -1;
    }
    
    /** Update soft keys based on state */
    public final void updateCommands(boolean immediate) {
        Displayable disp = canvas;
        // All three commands are removed first, so each appears at most once after the rebuild.
        disp.removeCommand(midlet.leftCommand);
        disp.removeCommand(midlet.optionsCommand);
        disp.removeCommand(midlet.continueCommand);

        // While a state change is pending, the screen is left without these keys and the rebuild
        // is deferred to paint.
        if (stateChanged) {
            pendingRedraw = true;
            return;
        }

        // The layout variant decides whether the left command is added before or after the context
        // command.
        if (GameMIDletSMITH.layoutVariant == 0) disp.addCommand(midlet.leftCommand);

        // Options appears only in state 3 while the crosshair is inactive; every other case gets
        // continue.
        if (state == 3 && !getPlayer().crosshair.active) {
            disp.addCommand(midlet.optionsCommand);
        } else {
            disp.addCommand(midlet.continueCommand);
        }

        if (GameMIDletSMITH.layoutVariant == 1) disp.addCommand(midlet.leftCommand);
    }
    
    public Object lock = new Object();
    
    public boolean pendingRedraw = false;
    
    public final void setState(int newState) {
        // A repeat request for the state already pending is ignored. For example, 3 to 6 to 3
        // leaves previousState at 3, because a move out of state 6 does not record 6.
        if (!stateChanged || newState != state) {
            if (state != newState && state != 6) {
                previousState = state;
            }
            state = newState;
            stateChanged = true;
        }
    }
    
    public final void applyPendingState() {
        // This local shadows the field and is true only when the mode really differs from the
        // previous one; it gates the state-12 dialog.
        boolean stateChanged = state != previousState;
        if (stateChanged) {
            updateCommands(true);
        }

        switch (state) {
            case 2:
                if (previousState == 6) return;
                if (previousState == 3)  {
                    this.board.release();
                }
                inputFlags = 0;
                heldFlags = 0;
                pressFlags = 0;
                updateCommands(true);
                break;

            case 3:
                if (previousState == 6) return;
                // setSavedY(getSavedY()) keeps the current Y but resets both slot arrays to 4.
                this.board.load();
                setSavedY(getSavedY());
                inputFlags = 0;
                heldFlags = 0;
                pressFlags = 0;
                break;

            case 4:
                if (previousState == 6) return;
                // Leaving state 3 for state 4 releases the board before the scene is rebuilt.
                if (previousState == 3) this.board.release();
                resetLevel();
                setSavedY(getSavedY());
                inputFlags = 0;
                heldFlags = 0;
                pressFlags = 0;
                break;

            case 12: // Stats screen
                if (stateChanged) {
                    // The dialog opens only on an actual change into state 12, not on a repeated
                    // request.
                    showDialog(getStatusText(), true, null);
                }
                break;

            default:
                break;
        }
    }
    
    public static final void drawClipped(Graphics gr, Image img, int[][] bounds, int x, int y, int w, int h, int offX, int offY) {
        // bounds row 0 is the destination origin and row 1 the maximum width and height. x and y
        // are relative to that origin, and offX/offY pick the source position within img.
        int clipX = gr.getClipX();
        int clipY = gr.getClipY();
        int clipW = gr.getClipWidth();
        int clipH = gr.getClipHeight();
        
        if (img != null) {
            int drawX = x;
            int drawY = y;
            int drawW = w;
            int drawH = h;
            int srcX = offX;
            int srcY = offY;
            
            // A negative x moves the source start right and shrinks the width; for example x -10,
            // w 50 and offX 0 give srcX 10, drawX 0 and drawW 40.
            if (x < 0) {
                srcX -= x;
                drawX = 0;
                drawW += x;
            }
            if (y < 0) {
                srcY -= y;
                drawY = 0;
                drawH += y;
            }
            if (drawX + drawW > bounds[1][0]) drawW = bounds[1][0] - drawX;
            if (drawY + drawH > bounds[1][1]) drawH = bounds[1][1] - drawY;
            // The width and height are also trimmed so the source never reads past the image edge.
            if (srcX + drawW > img.getWidth()) drawW = img.getWidth() - srcX;
            if (srcY + drawH > img.getHeight()) drawH = img.getHeight() - srcY;
            
            if (drawW > 0 && drawH > 0) {
                gr.setClip(bounds[0][0] + drawX, bounds[0][1] + drawY, drawW, drawH);
                // The clip exposes only the target area while the whole image is drawn shifted by
                // the source offset. 20 is Graphics.TOP|Graphics.LEFT.
                gr.drawImage(img, bounds[0][0] + drawX - srcX, bounds[0][1] + drawY - srcY, 20);
            }
        }
        // The caller's clip is restored on every path, including a null image.
        gr.setClip(clipX, clipY, clipW, clipH);
    }
    
    public final void resetLevel() {
        Carousel carousel = this.board.camera;
        int savedIndex = 0;
        // clearActors nulls zoomImages before slot 0 is reloaded below.
        clearActors();
        this.board.zoomImages[0] = GameMIDletSMITH.gameView.getFrame(7, 0);
        
        banner = null;
        // The camera heading survives a rebuild unless the previous state was 2, which starts from
        // the heading set by carousel.reset.
        if (this.previousState != 2) {
            savedIndex = carousel.selected;
        }
        
        carousel.reset();
        carousel.fillWith(this.board.zoomImages[0]);
        
        if (this.previousState != 2) {
            carousel.select(savedIndex);
        }
        
        for (int i = 0; i < 16; i++) {
            int[] entry = this.board.spriteOrder[i];
            // entry[4] is the frame id that drawActor loads, so every sprite starts from frame 4.
            entry[4] = 4;
        }
        for (int i = 0; i < 7; i++) {
            units[i].init(units[i].startIndex);
        }
        
        getPlayer().crosshair.resize();
    }
    
    public final void clearActors() {
        // resetTimers here also empties the message ticker.
        resetTimers();
        for (int i = 0; i < 1; i++) {
            this.board.zoomImages[i] = null;
        }
        for (int i = 0; i < 7; i++) {
            units[i].releaseImages();
        }
    }
    
    public final void drawScene(Graphics gr) {
        Carousel carousel = this.board.camera;
        int[][] scrollRect = new int[2][2];
        // This local shadows the field viewRect. It covers the board minus the ticker strip and is
        // reused below as scratch space for the masking fills.
        int[][] viewRect = new int[2][2];
        Hero hero = getPlayer();
        Crosshair crosshair = hero.crosshair;
        
        carousel.paint(gr);
        
        viewRect[0][1] = 0;
        viewRect[0][0] = 0;
        viewRect[1][0] = boardWidth;
        int bottomY = viewRect[1][1] = getBottomY();

        // scrollRect receives the crosshair view as two corners: row 0 is top-left and row 1 is
        // bottom-right, unlike the width/height form of viewRect.
        crosshair.getBounds(scrollRect);

        // Sort the vehicles by depth, farthest first
        int n = units.length;
        Vehicle[] sorted = new Vehicle[n];
        int count = 0;
        for (int i = 0; i < n; i++) {
            Vehicle unit = units[i];
            boolean inserted = false;
            for (int j = 0; j < count; j++) {
                // Insertion sort with history[0] descending; ties keep array order. For example
                // 300, 500, 400 becomes 500, 400, 300.
                if (unit.history[0] > sorted[j].history[0]) {
                    System.arraycopy(sorted, j, sorted, j + 1, count - j);
                    sorted[j] = unit;
                    inserted = true;
                    break;
                }
            }
            if (!inserted) sorted[count] = unit;
            count++;
        }
        
        int sortedIdx = 0;
        for (int i = 0; i < 16; i++) {
            int[] entry = this.board.spriteOrder[this.board.drawOrder[i]];
            
            // Merges the vehicles into the sprite draw order: each vehicle whose history[0]
            // exceeds the entry's entry[0] is drawn before that entry.
            while (sortedIdx < n && entry[0] < sorted[sortedIdx].history[0]) {
                if (sorted[sortedIdx].animator.visible) {
                    sorted[sortedIdx].drawMarker(gr, carousel.selected);
                }
                sortedIdx++;
            }
            
            // Entries whose field 5 is 0 are skipped.
            if (entry[5] != 0) {
                drawActor(entry, gr, carousel.selected, state, scrolling, getSavedY());
            }
        }
        // Vehicles still not drawn after all 16 entries go on top.
        while (sortedIdx < n) {
            if (sorted[sortedIdx].animator.visible) {
                sorted[sortedIdx].drawMarker(gr, carousel.selected);
            }
            sortedIdx++;
        }
        
        if (hero.state == Hero.STATE_LOSE) {
            if (flashing) {
                // The check comes before drawing, so the frame that ends the flash still shows the
                // black box.
                if (gameTime - crosshair.lastShot > 100) {
                    flashing = false;
                }
                gr.setColor(0);
                int fw = flashImage.getWidth();
                int fh = flashImage.getHeight();
                gr.fillRect(scrollRect[0][0], scrollRect[0][1], fw, fh);
            } else {
                drawClipped(gr, this.flashImage, viewRect, scrollRect[0][0], scrollRect[0][1], flashImage.getWidth(), flashImage.getHeight(), 0, 0);
            }
        } else {
            // Outside the losing state, the backdrop image marks the crosshair view.
            drawClipped(gr, this.backdropImage, viewRect, scrollRect[0][0], scrollRect[0][1], backdropImage.getWidth(), backdropImage.getHeight(), 0, 0);
        }
        
        // Black out the area around the crosshair view
        gr.setColor(0);
        // Four black bands around the crosshair view: top band across the full width, left and
        // right bands of crosshair height, and a bottom band down to bottomY. For example, on a
        // 240-wide board a view from x 60 to 180 gives side bands of width 60.
        if (scrollRect[0][1] > 0) {
            viewRect[1][1] = scrollRect[0][1];
            gr.fillRect(viewRect[0][0], viewRect[0][1], viewRect[1][0], viewRect[1][1]);
        }
        if (scrollRect[0][0] > 0) {
            viewRect[1][0] = scrollRect[0][0];
            viewRect[1][1] = crosshair.height;
            viewRect[0][1] = scrollRect[0][1];
            gr.fillRect(viewRect[0][0], viewRect[0][1], viewRect[1][0], viewRect[1][1]);
        }
        if (scrollRect[1][1] < bottomY) {
            viewRect[0][1] = scrollRect[1][1];
            viewRect[1][1] = bottomY - viewRect[0][1];
            viewRect[1][0] = boardWidth;
            gr.fillRect(viewRect[0][0], viewRect[0][1], viewRect[1][0], viewRect[1][1]);
        }
        if (scrollRect[1][0] < boardWidth) {
            viewRect[0][0] = scrollRect[1][0];
            viewRect[1][0] = boardWidth - viewRect[0][0];
            viewRect[0][1] = scrollRect[0][1];
            viewRect[1][1] = crosshair.height;
            gr.fillRect(viewRect[0][0], viewRect[0][1], viewRect[1][0], viewRect[1][1]);
        }
        
        drawFloorBar(gr);
        
        // The floor image is clipped to the whole screen, not the shortened board, so it is not
        // cut by the ticker strip.
        drawClipped(gr, this.floorImage, this.viewRect, 0, floorY, this.floorImage.getWidth(), this.floorImage.getHeight(), 0, 0);
        
        if (banner != null) {
            drawBanner(gr, banner, true);
        }
        
        hero.paintHud(gr);
        hero.paintCount(gr);
        
        // The touch state is refreshed on every paint; the selected vehicle's HUD shows while
        // pressed if its behaviour is active or the hero is losing.
        crosshair.checkTouch();
        
        if (crosshair.pressed) {
            Vehicle unit = units[hero.selectedIndex];
            if (unit.behavior.active || hero.state == Hero.STATE_LOSE) {
                units[hero.selectedIndex].drawHud(gr);
            }
        }
    }
    
    /** Fills the floor strip, red for 500 ticks while the flash flag is set */
    public final void drawFloorBar(Graphics gr) {
        gr.setColor(0);
        if (damageFlash) {
            // For example, with startTick 1000 the bar stays red until totalTicks exceeds 1500.
            if (totalTicks - startTick > 500) {
                damageFlash = false;
            } else {
                gr.setColor(0xFF0000);
            }
        }
        gr.fillRect(0, floorY, floorImage.getWidth(), floorImage.getHeight());
    }
    
    public final boolean handleDirectionalInput() {
        Carousel carousel = this.board.camera;
        int[][] bounds = new int[2][2];
        boolean handled = true;
        int newAngle = carousel.selected;
        
        Hero hero = getPlayer();
        hero.crosshair.getBounds(bounds);
        
        // Only one direction is handled per frame. The crosshair moves until its edge reaches the
        // board edge, and after that left and right turn the view by 3 degrees instead.
        if ((heldFlags & 4) != 0 || (inputFlags & 4) != 0) {
            if (bounds[0][0] > 0) {
                hero.crosshair.moveLeft();
            } else {
                newAngle -= 3;
                // Wraps the heading, for example 1 minus 3 becomes 358.
                if (newAngle < 0) newAngle += 360;
                this.board.setViewAngle(newAngle);
            }
        } else if ((heldFlags & 8) != 0 || (inputFlags & 8) != 0) {
            if (bounds[1][0] < boardWidth) {
                hero.crosshair.moveRight();
            } else {
                newAngle += 3;
                if (newAngle >= 360) newAngle -= 360;
                this.board.setViewAngle(newAngle);
            }
        } else if ((heldFlags & 1) != 0 || (inputFlags & 1) != 0) {
            // Up and down only move the crosshair within the board and never turn the view.
            if (bounds[0][1] > 0) {
                hero.crosshair.moveUp();
            }
        } else if ((heldFlags & 2) != 0 || (inputFlags & 2) != 0) {
            if (bounds[1][1] < boardHeight) {
                hero.crosshair.moveDown();
            }
        } else {
            // With no direction pressed, false lets advance go on to handleTouchState.
            handled = false;
        }
        return handled;
    }
    
    public final boolean handleFireInput() {
        Hero hero = getPlayer();
        if ((inputFlags & 0x10) == 0) return false;
        if (hero.active) {
            // A shot needs budget of at least 1 and 3000 gameTime units since lastShot.
            if (hero.budget < 1) return false;
            if (gameTime - hero.crosshair.lastShot < 3000) return false;
            // Visible vehicles are tried in index order, and each one's behaviour is told whether
            // it was killed; the loop stops at the first kill.
            for (int i = 0; i < 7; i++) {
                if (units[i].animator.visible) {
                    boolean killed = hero.crosshair.shootAt(i);
                    units[i].behavior.releaseUnit(killed);
                    if (killed) {
                        break;
                    }
                }
            }
            // The budget drops by one per shot whether or not anything was hit.
            hero.budget--;
            return false;
        }
        return false;
    }
    
    public final Hero getPlayer() {
        return players[0];
    }
    
    /** Queues a message if messages are enabled and its condition holds */
    public final boolean announce(String message) {
        boolean shown = false;
        if (!enabled) {
            return false;
        }
        // Only these two messages can ever be queued here: the unlock message always, the budget
        // message only at the exact budget with no hits.
        if (message.equals(Commands.unlockMessage)) {
            shown = true;
        } else if (message.equals(Commands.budgetMessage)) {
            Hero hero = getPlayer();
            if (hero.budget == getMaxSlots() - 4 && hero.hits == 0) {
                shown = true;
            }
        }
        if (shown) {
            // Queued as an immediate, non-sticky message.
            pushMessage(message, true, true, false);
        }
        return shown;
    }
    
    public final String getInfoText() {
        String text;
        if (getPlayer().smallScreen) {
            text = Commands.infoTextSmall;
        } else {
            text = Commands.infoText;
        }
        return text;
    }
    
    // ===== Convenience Accessors =====

    /** Y value for the current stats mode */
    public final int getSavedY() {
        return primaryStats ? mainY : secondY;
    }

    /** X value for the current stats mode */
    public final int getSavedX() {
        return primaryStats ? mainX : secondX;
    }

    /** Set the Y value for the current mode */
    public final void setSavedY(int index) {
        // Every Y change resets both slot arrays to 4, and only the current mode's Y is written.
        slotsA[0] = 4;
        slotsA[1] = 4;
        slotsB[0] = 4;
        slotsB[1] = 4;
        if (primaryStats) {
            this.mainY = index;
        } else {
            secondY = index;
        }
    }

    /** Reset the Hero to initial session values */
    public final void resetSession() {
        // Both X values start at 2 but only the current mode's Y is zeroed.
        mainX = 2;
        secondX = 2;
        setSavedY(0);
        getPlayer().crosshair.weaponType = Hero.TYPE_LASER;
        initQuotas();
    }

    // ===== Save / Load =====

    /** Snapshot current stats — optionally reset session state */
    public final void backupStats(boolean firstBackup) {
        if (firstBackup) {
            // A first backup resets the session first, so the snapshot holds fresh quotas.
            resetSession();
            statFlags[0] = true;
            statFlags[1] = false;
            statFlags[2] = false;
        }

        Hero hero = getPlayer();

        // Snapshot per-stat values in units of 2000
        for (int i = 0; i < 5; i++) {
            // Integer division drops the remainder; 4500 is saved as 2 and restored as 4000.
            savedStats[i] = hero.stats[i] / 2000;
        }
        backupY = getSavedY();

        backupX = primaryStats ? mainX : secondX;
        backupWeaponType = hero.crosshair.weaponType;
    }

    /** Restore the last stat backup into the Hero and mode state */
    public final void restoreStats() {
        Hero hero = getPlayer();
        for (int i = 0; i < 5; i++) {
            hero.stats[i] = savedStats[i] * 2000;
        }

        // Restore X index, and Y index only in primary-stat mode
        mainX = backupX;
        secondX = backupX;
        if (primaryStats) {
            setSavedY(backupY);
        }

        hero.crosshair.weaponType = backupWeaponType;
    }

    /** Initialise stat budgets for the Hero */
    public final void initQuotas() {
        Hero hero = getPlayer();

        // Assign stat budgets, the first scaled by difficulty
        hero.stats[1] = 4000;
        hero.stats[2] = 10000;
        hero.stats[3] = 6000;
        hero.stats[4] = 10000;
        // difficulty 0 gives 40000 and 270 gives 160000; after the deduction below, that pool
        // becomes 10000 or 130000.
        hero.stats[0] = 40000 + (difficulty * 120000 / 270);

        // Deduct the other stats from the pool
        hero.stats[0] -= hero.stats[1] + hero.stats[2] + hero.stats[3] + hero.stats[4];
    }

    /** Persist Hero stats and score to RMS — returns true on success */
    public final boolean save(boolean resetMode) {
        try {
            saveBuffer = new ByteArrayOutputStream();
            saveStream = new DataOutputStream(saveBuffer);

            // A reset record is only the 4-byte tag 41. A full record is tag 42 followed by five
            // stats, difficulty and bestLevel, 32 bytes in all, read back in the same order by
            // loadSave.
            if (resetMode) {
                // Fresh / reset record
                saveStream.writeInt(41);
            } else {
                // Record with full state
                saveStream.writeInt(42);
                for (int i = 0; i < 5; i++) {
                    saveStream.writeInt(players[0].stats[i]);
                }
                saveStream.writeInt(difficulty);
                saveStream.writeInt(bestLevel);
            }

            RecordUtil.saveRecord("s.dat", 4, saveBuffer.toByteArray());
            return true;
        } catch (IOException e) {
            // Only an IOException is reported as false; other exceptions propagate to the caller.
            return false;
        }
    }

    /** Restore session state from RMS record slot 4 */
    public final void loadSave() {
        try {
            DataInputStream dis = RecordUtil.loadStream("s.dat", 4);
            int recordType = dis.readInt();

            // Any tag other than 42 resets the score counters and leaves the hero's stats as they
            // are.
            if (recordType == 42) {
                for (int i = 0; i < 5; i++) {
                    players[0].stats[i] = dis.readInt();
                }
                difficulty = dis.readInt();
                bestLevel = dis.readInt();
            } else {
                // Reset record — zero out the score counters
                resetScore();
            }
        } catch (IOException e) {
            // On a read failure, the fields read before it keep their new values.
            return;
        }
    }

    /** Set enabled / ready flags */
    public final void setFlags(boolean isEnabled, boolean isReady) {
        // enabled gates announce.
        enabled = isEnabled;
        ready = isReady;
    }

    /** Zero out score counters */
    public final void resetScore() {
        difficulty = 0;
        bestLevel = 0;
    }
    
    // ===== Miscellaneous Helpers =====
    
    /** Restarts the message timer and clears the ticker */
    public final void resetTimers() {
        // The queue is emptied by zeroing the count; the old strings stay in the array until
        // overwritten.
        messageStart = System.currentTimeMillis();
        scrolling = false;
        messagePending = false;
        messageSticky = false;
        messageCount = 0;
        pauseStart = 0;
    }
        
    public long messageStart;
    public boolean scrolling;
    public boolean messageSticky;
    public boolean messagePending;
    
    public final void pushMessage(String msg, boolean immediate, boolean noQueue, boolean sticky) {
        // A message already queued is ignored entirely, including its sticky and immediate flags.
        for (int i = 0; i < messageCount; i++) {
            if (messageQueue[i].equals(msg)) return;
        }
        
        if (msg != null) {
            // At most 9 messages are queued; later ones are silently dropped.
            if (messageCount < 9) {
                int i = 0;
                for (; i < messageCount;) {
                    if (messageQueue[i].equals(msg)) break;
                    else i++;
                }
                if (i == messageCount) messageQueue[messageCount++] = msg;
            }
        } else {
            // A null message clears the queue, and below, the ticker timer and pending flag too.
            messageCount = 0;
        }
        
        messageSticky = sticky;
        
        if (msg == null) {
            messageStart = 0;
            messagePending = false;
        }
        
        if (immediate) {
            messagePending = true;
            // The start time is reset only when nothing is scrolling, so the message in flight
            // keeps its position.
            if (!scrolling) {
                messageStart = System.currentTimeMillis();
                pauseStart = 0;
            }
        }
    }
    
    public final void drawMessageTicker(Graphics gr) {
        long now = System.currentTimeMillis();
        
        // While a state change is pending, the ticker freezes. On resume, messageStart moves
        // forward by the pause length; for example, paused at 10000 and resumed at 10800 adds 800,
        // so the text does not jump.
        if (stateChanged) {
            if (pauseStart == 0) {
                pauseStart = now;
            }
            return;
        } else {
            if (pauseStart > 0) {
                messageStart += now - pauseStart;
                pauseStart = 0;
            }
        }
        
        String msg = null;
        int scrollDistance = 0;
        int elapsed = (int)(now - messageStart);
        
        boolean inState = state == 2 || state == 3 || state == 5 || state == 4;
        // Outside states 2 to 5 the ticker is cleared, not just hidden.
        if (!inState) {
            resetTimers();
            return;
        }
        
        if (messageCount <= 0) return;
        
        // A sticky message waits until 2000 ms have passed since the previous message scrolled
        // out, holding its start time at now.
        if (!scrolling && messageSticky && now - lastMessageTime < 2000L) {
            messageStart = now;
            return;
        }
        
        msg = this.messageQueue[0];
        scrollDistance = messageWidth + gr.getFont().stringWidth(msg);
        
        // A queued message that is neither pending nor scrolling starts after 5000 ms of waiting;
        // nothing is drawn on that frame.
        if (!scrolling && !messagePending) {
            elapsed = (int)(now - messageStart);
            if (elapsed > 5000) {
                scrolling = true;
                messageStart = now;
            }
        }else {
            scrolling = true;
            messagePending = false;
            gr.setColor(0);
            gr.fillRect(0, this.getHudY(), messageWidth, 15);
            
            if (elapsed > 0) {
                // The scroll speed is 35 pixels per second; for example, 2000 ms gives offset 70
                // and drawX messageWidth minus 70.
                int offset = 35 * elapsed / 1000;
                int drawX = messageWidth - offset;
                
                // The message is done once its right end has crossed the left edge, that is, after
                // moving messageWidth plus its own width.
                if (offset >= scrollDistance) {
                    // Message has scrolled out: drop it from the queue
                    if (messageCount>0) {
                        for (int i=1; i < messageCount; i++) {
                            messageQueue[i - 1] = messageQueue[i];
                        }
                        messageCount--;
                        messageStart = now;
                    }
                    if (messageCount<=0) {
                        scrolling = false;
                    }
                    lastMessageTime = now;
                    return;
                }
                
                int[][] clipBounds = new int[2][2];
                clipBounds[0][1] = this.getHudY();
                clipBounds[1][1] = 15;
                
                String drawStr = null;
                // While entering from the right, the clip runs from drawX to the strip's right
                // end. After that, characters are dropped from the front instead of drawing at a
                // negative x.
                if (offset < messageWidth) {
                    clipBounds[0][0] = drawX;
                    clipBounds[1][0] = offset;
                    drawStr = msg;
                } else {
                    int textWidth = scrollDistance - messageWidth;
                    clipBounds[0][0] = 0;
                    clipBounds[1][0] = messageWidth;
                    // Maps the scrolled distance past the screen width to a character index, in
                    // proportion to the text's pixel width. For example, with messageWidth 100, a
                    // text 140 px wide of 20 chars and offset 170, the index is 70*20/140 = 10.
                    // textWidth cannot be 0 here, because a zero-width text would already have
                    // left through the scrolled-out branch.
                    int charOffset = (offset - messageWidth) * msg.length() / textWidth;
                    drawStr = msg.substring(charOffset, msg.length());
                }
                
                int clipX = gr.getClipX();
                int clipY = gr.getClipY();
                int clipW = gr.getClipWidth();
                int clipH = gr.getClipHeight();
                
                gr.setColor(0xFF0000);
                gr.setClip(clipBounds[0][0], clipBounds[0][1], clipBounds[1][0], clipBounds[1][1]);
                gr.drawString(drawStr, clipBounds[0][0], this.getHudY(), Graphics.TOP | Graphics.LEFT);
                gr.setClip(clipX, clipY, clipW, clipH);
            }
        }
    }
    
    public final void drawBanner(Graphics gr, String headline, boolean forceDraw) {
        int[][] drawRect = new int[2][2];
        long now = System.currentTimeMillis();
        
        // With messages queued, the banner appears only in the sticky gap: sticky, within 2000 ms
        // of the last exit, and not scrolling.
        if (messageCount>0) {
            if (!messageSticky) return;
            if (now - lastMessageTime >= 2000L) return;
            if (scrolling) return;
        }
        
        drawRect[0][0] = 0;
        drawRect[0][1] = this.getHudY();
        drawRect[1][0] = messageWidth;
        drawRect[1][1] = 15;
        
        // drawScene passes true, which skips clearing the strip to black.
        if (!forceDraw) {
            gr.setColor(0);
            gr.fillRect(drawRect[0][0], drawRect[0][1], drawRect[1][0], drawRect[1][1]);
        }
        
        if (headline == null) return;
        int clipX = gr.getClipX();
        int clipY = gr.getClipY();
        int clipW = gr.getClipWidth();
        int clipH = gr.getClipHeight();
        
        gr.setColor(0xFF0000);
        // The headline is clipped to the full-screen viewRect field and drawn at the ticker's Y.
        gr.setClip(this.viewRect[0][0], this.viewRect[0][1], this.viewRect[1][0], this.viewRect[1][1]);
        gr.drawString(headline, 0, this.getHudY(), Graphics.TOP | Graphics.LEFT);
        gr.setClip(clipX, clipY, clipW, clipH);
    }
    
    /** Wraps an angle that is at most one turn out of 0..359 */
    public static final int normalizeAngle(int angle) {
        // Only one turn is corrected: -30 gives 330, but 720 gives 360.
        if (angle < 0) {
            angle += 360;
        } else if (angle > 359) {
            angle -= 360;
        }
        return angle;
    }
    
    /** Quarter sine wave, one entry per degree, stored as unsigned bytes */
    public static final byte[] sinTable = {
        0, 4, 8, 13, 17, 22, 26, 31, 35, 40, 44, 48, 53, 57, 61, 66,
        70, 74, 79, 83, 87, 91, 95, 100, 104, 108, 112, 116, 120, 124, -128, -125,
        -121, -117, -113, -110, -106, -102, -99, -95, -92, -89, -85, -82, -79, -75,
        -72, -69, -66, -63, -60, -58, -55, -52, -49, -47, -44, -42, -39, -37,
        -35, -33, -30, -28, -26, -24, -23, -21, -19, -18, -16, -14, -13, -12,
        -10, -9, -8, -7, -6, -5, -4, -4, -3, -2, -2, -1, -1, -1,
        -1, -1
    };
    
    /** Sine of an angle in degrees, scaled to 1024 */
    public static final int sin(int angle) {
        boolean negSin = false;
        boolean ccw = false;
        
        // Folding: a negative angle is mirrored with its sign flag, reduced modulo 360, angles
        // past 180 are mirrored with a second flag, and 91..180 fold onto 0..89.
        if (angle < 0) {
            angle = -angle;
            negSin = true;
        }
        if (angle >= 360) angle %= 360;
        if (angle > 180) {
            angle = 360 - angle;
            ccw = true;
        }
        if (angle > 90 && angle <= 180) {
            angle = 180 - angle;
        }
        
        int idx = angle;
        int val = 0;
        // The table holds indices 0 to 89, so 90 uses 256 directly. Bytes are read unsigned
        // through +256 mod 256, and the final shift gives a range of -1024..1024; for example
        // sin(90) is 1024 and sin(270) is -1024.
        if (idx < 90) {
            val = (sinTable[idx] + 256) % 256;
        } else {
            val = 256;
        }
        if (ccw) val *= -1;
        // Both flags can apply: sin(-200) folds to index 20 and is negated twice, so it comes out
        // positive.
        if (negSin) val *= -1;
        return val << 2;
    }
    
    public final void drawActor(int[] entry, Graphics gr, int centerIndex, int mode, boolean sideView, int selected) {
        Image spriteImg = GameMIDletSMITH.gameView.getFrame(entry[4], 0);
        
        int boardHW = 0;
        // In mode 4 the visible arc is 45 degrees instead of 90, and the strip width is doubled
        // below, which magnifies the sprites.
        if (mode == 4) boardHW = 45;
        else boardHW = 90;
        
        // The clip drops the 15-pixel ticker strip when sideView is set.
        int visibleHeight = boardHeight - (sideView ? 15 : 0);
        
        int leftIndex = centerIndex - boardHW / 2;
        
        int[][] clip = new int[2][2];
        clip[0][1] = 0;
        clip[0][0] = 0;
        clip[1][0] = boardWidth;
        clip[1][1] = visibleHeight;
        
        int totalWidth = Carousel.totalWidth;
        if (mode == 4) totalWidth *= 2;
        
        int imgW = spriteImg.getWidth();
        int imgH = spriteImg.getHeight();
        
        if (leftIndex < 0) {
            // For example, centerIndex 10 in a 90-degree mode gives -35, which wraps to 325.
            leftIndex += 360;
        }
        
        // Maps the entry's angle to pixels; with totalWidth 720, entry[1] 20 and leftIndex 325,
        // drawX is -610.
        int drawX = (entry[1] - leftIndex) * totalWidth / 360;
        
        // A sprite entirely off the left edge is shifted one strip width to the right; in the
        // example above, with imgW 30, -610 becomes 110.
        if (drawX < 0 && drawX + imgW < 0) {
            drawX += totalWidth;
        }
        
        if (drawX > screenWidth || drawX + imgW < 0) {
            return;
        } else {
            // Vertical placement follows the entry's distance
            int drawY = horizonY - imgH;
            // A larger entry[0] puts the sprite closer to the horizon: 1300 adds 0, 400 adds 17
            // and 0 adds 29 pixels.
            if (entry[0] >= 400) {
                drawY += (1300 - entry[0]) * 17 / 900;
            } else {
                drawY += 17 + (400 - entry[0]) * 6 / 200;
            }
            GameScreen.drawClipped(gr, spriteImg, clip, drawX, drawY, imgW, imgH, 0, 0);
        }
    }
    
    /**
     * primaryStats selects which X/Y pair getSavedX, getSavedY and setSavedY use.
     */
    public int mainX, mainY, secondX, secondY;
    
}
