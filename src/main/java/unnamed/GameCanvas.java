/*
 * Full-screen canvas that first shows a loading screen, then a timed three-stage splash on its own
 * thread, then a game frame loop that runs by queuing itself on the display's serial queue. Key
 * presses and releases become bit flags in the game's inputFlags, heldFlags and pressFlags; the
 * two soft keys fire up to two commands whose labels sit in a 12-pixel strip below the play area.
 * setup fills the static screen size, center and clip origin that paint and the command strip
 * read. The expected order is construction (loading on), setup, startThread (splash), then
 * startGame or resume to drive frames; suspend, reset and hideNotify stop or pause that flow.
 */
package unnamed;

import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;
import com.ixvovio.game.GameMIDletSMITH;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends FullCanvas
        implements Runnable {

    /**
     * Receives commandAction when a soft key with a command is pressed; dispatchSoftKey calls it
     * without a null check, so it has to be set before a command can fire.
     */
    private CommandListener commandListener;
    /**
     * Filled by addCommand in order: the first command goes to the left soft key, the second to
     * the right.
     */
    private Command leftCommand;
    private Command rightCommand;
    /**
     * Size of the play area from setup; the command strip uses the 12 rows just below
     * screenHeight.
     */
    public static int screenWidth, screenHeight;
    public static int clipX, clipY;
    /**
     * 0 stops the frame loop and blocks key handling, 1 runs or paints the splash, 2 paints the
     * game; startThread sets 1 and reset sets 0.
     */
    public int state = 0;
    /**
     * True from construction until startThread; while set, paint shows only the splash image and
     * loading bar.
     */
    public boolean loading = false;
    /**
     * Set by hideNotify and cleared by the '*' key; while set, paint shows only a black screen
     * with the resume text.
     */
    public static boolean inBackground;
    /**
     * Records a hide during loading so that startThread starts the splash already suspended.
     */
    public boolean pendingPause = false;


    // volatile: runSplash polls it on its own thread while the event thread pauses and resumes.
    public volatile boolean suspended;
    private GameMIDletSMITH midlet;
    public GameScreen game;

    /**
     * Half the screen height from setup, used to center splash images.
     */
    public static int centerY;
    public static int centerX;

    /**
     * Image for the current splash stage, dropped after each draw and on every stage change.
     */
    public Image stageImage = null;

    /**
     * Moment the splash timing counts from; moving it back by multiples of 2850 ms skips stages.
     */
    public long stageStartTime;
    private int elapsed;
    /**
     * Current splash stage: -1 before the first draw, 0 to 2 drawn, 3 ends the splash.
     */
    private int stage;


    /**
     * Set on a stage change and cleared by paintStage after drawing, so runSplash repaints once
     * per stage instead of every pass.
     */
    private boolean repaintNeeded;
    /**
     * Created at the start of runSplash and released at its end.
     */
    private Font stageFont;
    private static final Font commandFont = Font.getFont(Font.FACE_SYSTEM,
            Font.STYLE_BOLD, Font.SIZE_SMALL);

    /**
     * Shows itself at once in loading mode, before setup has set the screen size, which is why the
     * loading branch of paint uses getWidth and getHeight.
     */
    public GameCanvas(GameMIDletSMITH midlet) {
        this.loading = true;
        Display.getDisplay(midlet).setCurrent(this);
        this.midlet = midlet;
    }

    /**
     * Width and height are shared statics. A null game keeps the one already set. Example: 176 by
     * 208 gives a center of 88, 104.
     */
    public final void setup(GameScreen game, GameMIDletSMITH midlet, int width, int height) {
        screenWidth = width;
        screenHeight = height;

        clipY = clipX = 0;
        centerX = screenWidth >> 1;
        centerY = screenHeight >> 1;
        this.midlet = midlet;
        if (game != null) {
            this.game = game;
        }
    }

    /**
     * game must already be set by setup. The canvas is handed to the game before its state
     * changes, and resume then queues the first frame.
     */
    public final void startGame() {
        this.game.setCanvas(this);
        this.game.setState(1);
        resume();
    }

    /**
     * Does one of two jobs depending on state: in state 1 it is the body of the splash thread;
     * otherwise it runs a single frame on the event thread.
     */
    public final void run() {
        if (state == 1) {
            try {
                // Cleared first so a key pressed before the splash began does not skip stage 0.
                midlet.skipSplash = false;
                runSplash();
                midlet.waitForLoad();
            } catch (Exception e) {
            }
        } else {
            try {
                // frameDelta ends up as the milliseconds that update took.
                game.lastFrameTime = System.currentTimeMillis();
                game.elapsedTicks++;
                game.update();
                game.lastTick = System.currentTimeMillis();
                game.frameDelta = game.lastTick - game.lastFrameTime;
                if (!suspended && state != 0) {
                    // Queues itself on the display again, so the game loop runs through the event
                    // queue rather than a loop in this thread. It stops once suspended or state is
                    // 0. Each frame then waits frameDelay ms, which paces the loop at about 30
                    // frames per second.
                    GameMIDletSMITH.display.callSerially(this);
                    Thread.sleep(GameMIDletSMITH.frameDelay);
                }
            } catch (Exception ex1) {
                // An exception from update does not end the loop: the next frame is still queued
                // unless suspended, but without the frame delay.
                if (!suspended) {
                    GameMIDletSMITH.display.callSerially(this);
                }
            }

        }
    }

    /**
     * Clears all three input masks, so a key held at the moment of suspension is not still seen as
     * held later; the flag stops run from queuing the next frame.
     */
    public final void suspend() {
        if (game != null) {
            game.inputFlags = 0;
            game.heldFlags = 0;
            game.pressFlags = 0;
        }
        suspended = true;
    }

    /**
     * Restarts the loop only when suspend stopped it, so a loop that is already running does not
     * get a second chain of queued frames.
     */
    public final void resumeIfSuspended() {
        if (suspended) {
            resume();
        }
    }

    /**
     * Clears the flag and queues one run, which then keeps queuing itself.
     */
    public final void resume() {
        suspended = false;
        GameMIDletSMITH.display.callSerially(this);
    }

    /**
     * Checks background first, then loading, then state, so the resume screen covers everything
     * else.
     */
    public final void paint(Graphics g) {
        if (inBackground) {
            // Includes the 12-pixel command strip so the whole display is blanked; the text is
            // centered on that full height.
            int height = screenHeight + 12;
            g.setColor(0);
            g.setClip(clipX, clipY, screenWidth, height);
            g.fillRect(clipX, clipY, screenWidth, height);
            g.setColor(0xffffff);
            g.drawString(Commands.resumeText, screenWidth >> 1, height >> 1,
                    Graphics.BASELINE | Graphics.HCENTER);
            return;
        }

        if (loading) {
            g.setColor(0);
            g.setClip(0, 0, getWidth(), getHeight());
            g.fillRect(0, 0, getWidth(), getHeight());
            // The splash image sits just above the center with the bar 8 px below it, inset 16 px
            // on each side and 12 px tall.
            if (null != GameState.splashImage) {
                g.drawImage(GameState.splashImage, getWidth() >> 1, getHeight() >> 1,
                        Graphics.BOTTOM | Graphics.HCENTER);
            }
            if (null != GameState.loadingBar) {
                GameState.loadingBar.paint(g, 16, (getHeight() >> 1) + 8,
                        getWidth() - 32, 12);
            }
            return;
        }

        if (state == 1) {
            paintStage(g);
        } else if (state == 2) {
            // Clipped to the play area so that game drawing does not spill into the command strip.
            g.setClip(clipX, clipY, screenWidth, screenHeight);
            game.paint(g);
            game.drawMessageTicker(g);
        }

        // Reached only in normal mode, so the strip is redrawn on every such paint.
        paintCommands(g);
    }


    /**
     * Draws through the device's DirectGraphics so the manipulation argument can flip or rotate
     * the image.
     */
    public static final void drawImageDirect(Graphics g, Image img, int x,
            int y, int anchor, int manipulation) {
        DirectUtils.getDirectGraphics(g).drawImage(img, x, y, anchor, manipulation);
    }

    /**
     * With state 0, a frame already queued runs once more and then stops queuing itself.
     */
    public final void reset() {
        // game is null when loading failed and Back on the load error exits.
        if (game != null) {
            game.stateChanged = false;
        }
        suspended = false;
        state = 0;
        System.gc();
    }

    /**
     * Runs when the canvas is hidden, and pauses the midlet only on the first hide that is not a
     * screen switch.
     */
    public final void hideNotify() {
        if (loading) {
            pendingPause = true;
        }

        if (!GameMIDletSMITH.switching && !inBackground) {
            inBackground = true;
            midlet.pauseApp();
            if (1 == state) {
                // Makes the splash redraw its current stage after returning.
                repaintNeeded = true;
            }
        }

        // This check runs whether or not the block above ran, so pauseApp can be called twice for
        // one hide.
        if (midlet.screenState == 24) {
            midlet.pauseApp();
        }
    }

    /**
     * '*' while in the background resumes the app and also carries on through the rest of this
     * handler.
     */
    public final void keyPressed(int keyCode) {
        if (inBackground && KEY_STAR == keyCode) {
            inBackground = false;
            GameMIDletSMITH.switching = false;
            midlet.startApp();
            repaint();
        }
        // Soft keys are served before the suspended and state checks, so commands still work on
        // the splash and while suspended.
        if (dispatchSoftKey(keyCode)) {
            return;
        }

        if (suspended) {
            return;
        }

        if (state == 1) {
            // During the splash, fire or '5' sets skipSplash, which runSplash uses to skip to the
            // next stage.
            if (FIRE == getGameAction(keyCode) || KEY_NUM5 == keyCode) {
                midlet.skipSplash = true;
            }
        }
        // Only the game state, 2, goes on to set game input.
        if (state == 1 || state == 0) {
            return;
        }
        int gameAction = getGameAction(keyCode);

        // '#' toggles sound and saves options, and the switch below also sets its 0x8000 bit.
        if (keyCode == KEY_POUND) {
            midlet.toggleSound(true);
            midlet.saveOptions();
        }

        // Only keys outside '0' to '9' are mapped through game actions, as each digit is mapped in
        // the switch below.
        if (keyCode < KEY_NUM0 || keyCode > KEY_NUM9) {
            switch (gameAction) {
                case UP:
                    game.inputFlags |= 1;
                    game.heldFlags |= 1;
                    break;
                case LEFT:
                    if (keyCode != KEY_NUM4 || game.state != 3) {
                        game.inputFlags |= 4;
                        game.heldFlags |= 4;
                    }
                    break;
                case DOWN:
                    game.inputFlags |= 2;
                    game.heldFlags |= 2;
                    break;
                case RIGHT:
                    if (keyCode != KEY_NUM6 || game.state != 3) {
                        game.inputFlags |= 8;
                        game.heldFlags |= 8;
                    }
                    break;
                case FIRE:
                    if (keyCode != KEY_NUM5 || game.state != 3) {
                        game.inputFlags |= 0x10;
                        game.heldFlags |= 0x10;
                    }
                    break;
            }
        }

        // Digit, '*' and '#' bits: 1=0x20, 2=0x40, 3=0x80, 4=0x100, 5=0x200, 6=0x400, 7=0x800,
        // 8=0x1000, 9=0x2000, 0=0x4000, #=0x8000, *=0x10000. The digits 2, 4, 5, 6 and 8 also set
        // the matching direction or fire bit; for example '6' sets 0x400|8 = 0x408 in both masks.
        switch (keyCode) {
            case KEY_NUM1:
                game.inputFlags |= 0x20;
                game.heldFlags |= 0x20;
                break;
            case KEY_NUM3:
                game.inputFlags |= 0x80;
                game.heldFlags |= 0x80;
                break;
            case KEY_NUM7:
                game.inputFlags |= 0x800;
                game.heldFlags |= 0x800;
                break;
            case KEY_NUM9:
                game.inputFlags |= 0x2000;
                game.heldFlags |= 0x2000;
                break;
            case KEY_NUM0:
                game.inputFlags |= 0x4000;
                game.heldFlags |= 0x4000;
                break;
            case KEY_STAR:
                game.inputFlags |= 0x10000;
                game.heldFlags |= 0x10000;
                break;
            case KEY_POUND:
                game.inputFlags |= 0x8000;
                game.heldFlags |= 0x8000;
                break;
            case KEY_NUM2:
                game.inputFlags |= 0x40;
                game.heldFlags |= 0x40;
                game.inputFlags |= 1;
                game.heldFlags |= 1;
                break;
            case KEY_NUM8:
                game.inputFlags |= 0x1000;
                game.heldFlags |= 0x1000;
                game.inputFlags |= 2;
                game.heldFlags |= 2;
                break;
            case KEY_NUM4:
                game.inputFlags |= 0x100;
                game.heldFlags |= 0x100;
                game.inputFlags |= 4;
                game.heldFlags |= 4;
                break;
            case KEY_NUM6:
                game.inputFlags |= 0x400;
                game.heldFlags |= 0x400;
                game.inputFlags |= 8;
                game.heldFlags |= 8;
                break;
            case KEY_NUM5:
                game.inputFlags |= 0x200;
                game.heldFlags |= 0x200;
                game.inputFlags |= 0x10;
                game.heldFlags |= 0x10;
                break;
        }
    }

    /**
     * Sets pressFlags and clears heldFlags for the released key under game.lock, leaving
     * inputFlags alone. Example: releasing '8' adds 0x1002 to pressFlags and removes it from
     * heldFlags.
     */
    public final void keyReleased(int keyCode) {
        if (state == 1 || state == 0) {
            return;
        }
        synchronized (game.lock) {
            int gameAction = getGameAction(keyCode);

            switch (gameAction) {
                case UP:
                    game.pressFlags |= 1;
                    game.heldFlags &= ~1;
                    break;
                case DOWN:
                    game.pressFlags |= 2;
                    game.heldFlags &= ~2;
                    break;
                case LEFT:
                    game.pressFlags |= 4;
                    game.heldFlags &= ~4;
                    break;
                case RIGHT:
                    game.pressFlags |= 8;
                    game.heldFlags &= ~8;
                    break;
                case FIRE:
                    game.pressFlags |= 0x10;
                    game.heldFlags &= ~0x10;
                    break;
            }


            switch (keyCode) {
                case KEY_POUND:
                    game.pressFlags |= 0x8000;
                    game.heldFlags &= ~0x8000;
                    break;
                case KEY_STAR:
                    game.pressFlags |= 0x10000;
                    game.heldFlags &= ~0x10000;
                    break;
                case KEY_NUM1:
                    game.pressFlags |= 0x20;
                    game.heldFlags &= ~0x20;
                    break;
                case KEY_NUM2:
                    game.pressFlags |= 0x40;
                    game.heldFlags &= ~0x40;
                    game.pressFlags |= 1;
                    game.heldFlags &= ~1;
                    break;
                case KEY_NUM3:
                    game.pressFlags |= 0x80;
                    game.heldFlags &= ~0x80;
                    break;
                case KEY_NUM4:
                    game.pressFlags |= 0x100;
                    game.heldFlags &= ~0x100;
                    game.pressFlags |= 4;
                    game.heldFlags &= ~4;
                    break;
                case KEY_NUM5:
                    game.pressFlags |= 0x200;
                    game.heldFlags &= ~0x200;
                    break;
                case KEY_NUM6:
                    game.pressFlags |= 0x400;
                    game.heldFlags &= ~0x400;
                    game.pressFlags |= 8;
                    game.heldFlags &= ~8;
                    break;
                case KEY_NUM7:
                    game.pressFlags |= 0x800;
                    game.heldFlags &= ~0x800;
                    break;
                case KEY_NUM8:
                    game.pressFlags |= 0x1000;
                    game.heldFlags &= ~0x1000;
                    game.pressFlags |= 2;
                    game.heldFlags &= ~2;
                    break;
                case KEY_NUM9:
                    game.pressFlags |= 0x2000;
                    game.heldFlags &= ~0x2000;
                    break;
                case KEY_NUM0:
                    game.pressFlags |= 0x4000;
                    game.heldFlags &= ~0x4000;
                    break;
            }
        }
    }

    public final void startThread() {
        loading = false;
        state = 1;
        // A hide during loading makes the splash thread start suspended.
        suspended = pendingPause;
        // The new thread calls run with state 1, so it runs the splash and then waits for loading.
        new Thread(this).start();
    }

    private void paintStage(Graphics g) {
        try {
            int oldClr;
            int yOffset;
            String[] strings;
            g.setFont(stageFont);
            // Fills with the current color first, so each stage starts from a cleared screen.
            g.fillRect(0, 0, screenWidth, screenHeight);
            switch (stage) {
                case 0: {
                    stageImage = GameMIDletSMITH.gameView.getImage(1);
                    g.drawImage(stageImage, centerX, centerY, Graphics.VCENTER | Graphics.HCENTER);
                    stageImage = null;
                    repaintNeeded = false;
                    break;
                }
                case 1: {
                    stageImage = Image.createImage("/t1.png");
                    oldClr = g.getColor();
                    g.setColor(0xffffff);
                    Font font = stageFont;
                    g.setFont(font);
                    strings = DialogCanvas.wrapText(Commands.splashText, screenWidth, font);
                    int totalHeight = strings.length * font.getHeight();
                    totalHeight += stageImage.getHeight();
                    // Centers the image plus text block. Example: a 40 px image and three 14 px
                    // lines on a 208 px screen give a total of 82 and a yOffset of 63; the text
                    // then starts at 63 + 40 + 4 = 107.
                    yOffset = (screenHeight - totalHeight) / 2;
                    g.drawImage(stageImage, (screenWidth - stageImage.getWidth()) / 2,
                            yOffset, Graphics.TOP | Graphics.LEFT);
                    yOffset += stageImage.getHeight() + 4;
                    for (int i = 0; i < strings.length; i++) {
                        g.drawString(strings[i], screenWidth / 2,
                                (i * font.getHeight()) + yOffset, Graphics.TOP | Graphics.HCENTER);
                    }
                    g.setColor(oldClr);
                    stageImage = null;
                    repaintNeeded = false;
                    break;
                }
                case 2: {
                    g.setColor(0xffffff);
                    g.fillRect(0, 0, screenWidth, screenHeight);
                    if (stageImage == null) {
                        stageImage = Image.createImage("/t4.png");
                    }
                    g.drawImage(stageImage, centerX, centerY, Graphics.VCENTER | Graphics.HCENTER);
                    stageImage = null;
                    repaintNeeded = false;
                    break;
                }
            }
        } catch (Exception ex1) {
        }

    }

    private void runSplash() {
        // Uses stage before it is reset; on a first run stage is 0, so timing starts at stage 0.
        stageStartTime = System.currentTimeMillis() - stage * 2850;
        stage = -1;
        stageFont = Font.getFont(Font.FACE_SYSTEM,
                Font.STYLE_BOLD, Font.SIZE_SMALL);

        while (stage < 3) {
            if (midlet.skipSplash) {
                if (stage >= 3) {
                    break;
                }
                // Moves the start back so elapsed lands at the start of the next stage. Example:
                // at stage 1 the start becomes now - 5700, so targetStage becomes 2.
                stageStartTime = System.currentTimeMillis() - (stage + 1) * 2850;
                midlet.skipSplash = false;
            }

            // Compute elapsed ms and target stage
            elapsed = (int) (System.currentTimeMillis() - stageStartTime);

            // While suspended, elapsed keeps growing, so on resume the splash can jump stages; 6 s
            // of suspension in stage 0 resumes at stage 2.
            if (suspended) {
                continue;
            }

            // Each stage lasts 2850 ms, so the splash ends after 8550 ms, when targetStage reaches
            // 3.
            int targetStage = elapsed / 2850;
            if (targetStage != stage) {
                repaintNeeded = true;
                stageImage = null;
                stage = targetStage;
            }
            if (stage >= 3) {
                break;
            }
            if (repaintNeeded) {
                repaint();
                // Blocks until paintStage has run, so repaintNeeded is already cleared before the
                // next pass.
                serviceRepaints();
            }
        }
        // Frees the splash image and font once the splash is over.
        stageImage = null;
        stageFont = null;
    }

    public final void paintCommands(Graphics g) {
        g.setClip(0, screenHeight, screenWidth, 12);
        g.setColor(0);

        // The strip turns white from splash stage 2, matching that stage's white background.
        if (state == 1 && stage >= 2) {
            g.setColor(0xffffff);
        }

        g.fillRect(0, screenHeight, screenWidth, 12);
        g.setColor(0xff0000);
        g.setFont(commandFont);
        // Labels are red and bottom-aligned, 1 px from the strip's edges.
        if (leftCommand != null) {
            g.drawString(leftCommand.getLabel(), 1,
                    screenHeight + 12 - 1,
                    Graphics.BOTTOM | Graphics.LEFT);
        }
        if (rightCommand != null) {
            g.drawString(rightCommand.getLabel(), screenWidth - 1,
                    screenHeight + 12 - 1,
                    Graphics.BOTTOM | Graphics.RIGHT);
        }
    }

    public final void addCommand(Command cmd) {
        if (cmd == null) {
            return;
        }
        // A third command is ignored while both slots are full.
        if (leftCommand == null) {
            leftCommand = cmd;
        } else if (rightCommand == null) {
            rightCommand = cmd;
        }
        // Only the command strip is repainted.
        repaint(0, screenHeight, screenWidth, 12);
    }

    public final void removeCommand(Command cmd) {
        // Matches by identity, so only the same Command object is removed.
        if (leftCommand == cmd) {
            leftCommand = null;
        }
        if (rightCommand == cmd) {
            rightCommand = null;
        }
        repaint(0, screenHeight, screenWidth, 12);
    }

    public final void setCommandListener(CommandListener l) {
        commandListener = l;
    }

    /**
     * Returns true only when the pressed soft key has a command, which makes keyPressed stop
     * there.
     */
    private boolean dispatchSoftKey(int keyCode) {
        Command target = null;
        switch (keyCode) {
            case KEY_SOFTKEY1:
                target = leftCommand;
                break;
            case KEY_SOFTKEY2:
                target = rightCommand;
                break;
        }
        if (target != null) {
            commandListener.commandAction(target, this);
            repaint(0, screenHeight, screenWidth,
                    12);
            return true;
        }
        return false;
    }

}
