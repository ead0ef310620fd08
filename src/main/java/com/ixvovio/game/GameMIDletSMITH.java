/*
 * Runs the MIDlet's lifecycle and its menu flow. The first startApp creates the display and loads
 * labels from /lang.dat. It then builds the game canvas, GameState and DialogCanvas, checks the
 * record store and starts GameState, while pauseApp and the resume branch of startApp suspend the
 * game and keep paused time out of its timer. Screens are integer states: navigateTo fills the
 * shared DialogCanvas with a list or text plus soft keys, or shows the game canvas for state 24,
 * and commandAction picks the next state from the current one and calls navigateTo again.
 * onLoadFinished creates the GameScreen that many states dereference and releases waitForLoad,
 * which then opens the main menu.
 */
package com.ixvovio.game;

import com.nokia.mid.sound.Sound;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

import unnamed.RecordUtil;
import unnamed.GameCanvas;
import unnamed.GameState;
import unnamed.LevelBuilder;
import unnamed.DialogCanvas;
import unnamed.Crosshair;
import unnamed.Commands;
import unnamed.GameScreen;

public final class GameMIDletSMITH extends MIDlet implements CommandListener, Runnable {
    /**
     * Nokia tones of 740 Hz and 784 Hz lasting 200 ms each; lowBeep plays once when sound is
     * switched on in the options.
     */
    public static final Sound lowBeep = new Sound(740, 200L);
    public static final Sound highBeep = new Sound(784, 200L);
    /**
     * Null until the first startApp and again after shutdown; startApp uses null to decide whether
     * to build everything from scratch.
     */
    public static Display display;
    public static GameState gameView = null;
    public DialogCanvas canvas = null;
    public boolean skipSplash = false;
    public GameScreen gameScreen = null;
    /**
     * Current screen id; it starts at -4, and commandAction ignores every command while it is -4
     * or -3 (the error text), so input before the first menu does nothing.
     */
    public int screenState = -4;
    /**
     * Screen that continue returns to; navigateTo copies the old screenState here only on a real
     * change, and several cases overwrite it, e.g. the pause menu pins it to 24 so continue goes
     * back to the game.
     */
    private int previousState;
    public GameCanvas mainView;
    public static Font font;
    public Command backCommand;
    public Command leftCommand;
    public Command optionsCommand;
    public Command continueCommand;
    public Command extraCommand;
    /**
     * Empty-label commands that commandAction treats as decrease and increase; on the options
     * screen either one flips the selected option.
     */
    public final Command decreaseCommand = new Command("", Command.SCREEN, 2000);
    public final Command increaseCommand = new Command("", Command.SCREEN, 2000);
    /**
     * Cleared only by a successful onLoadFinished while waitForLoad polls it in a loop, hence
     * volatile.
     */
    private volatile boolean running = true;
    /**
     * Holds the pause timestamp from pauseApp; startApp turns it into the pause length before
     * using it.
     */
    private long pausedTime;
    /**
     * Set at the start of every navigateTo and cleared only when the game screen (24) is entered.
     */
    public static boolean switching = false;
    public String message;
    public String detailTitle;
    public boolean keepOverlay = false;
    /**
     * Index 0 is the sound switch listed on the options screen; indices 1 and 2 go to the
     * GameScreen as its enabled and ready flags, and all three are stored as record 2 of s.dat.
     */
    public static boolean[] soundOptions = {true, true, false};
    /**
     * Snapshot of option 0 taken on entering the options screen and restored if that screen is
     * left with continue.
     */
    public boolean[] savedOptions = new boolean[soundOptions.length];
    public static String version;
    public static int frameDelay;
    public static boolean active;
    /**
     * 0 gives the soft-key commands priority 2, any other value priority 1.
     */
    public static int layoutVariant = 0;

    /**
     * Builds the five soft-key commands from labels held in Commands, so it has to run after
     * Commands.load, as initialize does; the two layouts differ only in priority.
     */
    public final void initCommands() {
        if (layoutVariant == 0) {
            leftCommand = new Command(Commands.leftCommandLabel, Command.SCREEN, 2);
            optionsCommand = new Command(Commands.optionsCommandLabel, Command.SCREEN, 2);
            continueCommand = new Command(Commands.continueCommandLabel, Command.SCREEN, 2);
            extraCommand = new Command(Commands.extraCommandLabel, Command.SCREEN, 2);
            backCommand = new Command(Commands.backCommandLabel, Command.SCREEN, 2);
            return;
        }

        leftCommand = new Command(Commands.leftCommandLabel, Command.SCREEN, 1);
        optionsCommand = new Command(Commands.optionsCommandLabel, Command.SCREEN, 1);
        continueCommand = new Command(Commands.continueCommandLabel, Command.SCREEN, 1);
        extraCommand = new Command(Commands.extraCommandLabel, Command.SCREEN, 1);
        backCommand = new Command(Commands.backCommandLabel, Command.SCREEN, 1);
    }

    public GameMIDletSMITH() {
        font = Font.getDefaultFont();
        // Same face and style as the default font, at the small size.
        font = Font.getFont(font.getFace(), font.getStyle(), Font.SIZE_SMALL);
    }

    /**
     * The AMS calls this at launch and on each resume; the first call, with display still null,
     * reads the version and builds everything, and later calls act only while the game canvas is
     * on screen.
     */
    public final void startApp() {
        if (display == null) {
            readVersion();

            initialize();
        } else if (mainView != null && display.getCurrent() == mainView) {
            // A positive value is the timestamp from pauseApp, so this leaves the pause length,
            // e.g. paused at 10000 ms and resumed at 13000 ms gives 3000.
            if (pausedTime > 0L) {
                pausedTime = System.currentTimeMillis() - pausedTime;
            }
            if (mainView.state == 1) {
                // Shifting the stage start by the pause length keeps time spent paused out of the
                // stage timer. The length is taken once, so a second resume ('*' after the AMS's
                // startApp) adds nothing.
                mainView.stageStartTime += pausedTime;
                pausedTime = 0L;
                mainView.suspended = false;
            } else if (screenState == 24) {
                // mainView is already current here. Setting it again makes the emulator hide it
                // first, and that hide would pause the game straight away.
                mainView.resumeIfSuspended();
            }
        }
    }

    /**
     * Exceptions while reading /lang.dat are swallowed, so an absent or broken file does not stop
     * start-up; the views are built in dependency order, GameState taking the game canvas and
     * DialogCanvas taking GameState, and the result of checkSaveFile is discarded.
     */
    public final void initialize() {
        InputStream resourceStream = null;

        display = Display.getDisplay(this);
        try {
            resourceStream = this.getClass().getResourceAsStream("/lang.dat");
            DataInputStream langStream = new DataInputStream(resourceStream);
            Commands.load(langStream);
            langStream.close();
        } catch (Exception e) {
        }

        initCommands();
        mainView = new GameCanvas(this);
        gameView = new GameState(this, mainView);
        canvas = new DialogCanvas(this, gameView);
        checkSaveFile();

        gameView.start();
    }

    /**
     * Records the pause time, forces a redraw and clears all three input flag sets so no key stays
     * held after resume; game states 8 and 2 and screens 14 and 46 return early without suspending
     * the game view.
     */
    public final void pauseApp() {
        pausedTime = System.currentTimeMillis();
        if (canvas != null) {
            canvas.markDirty();
        }
        if (gameScreen != null) {
            gameScreen.inputFlags = 0;
            gameScreen.heldFlags = 0;
            gameScreen.pressFlags = 0;
            if (gameScreen.state == 8 || gameScreen.state == 2 || screenState == 14 || screenState == 46) {
                return;
            }
        }

        // A running game view is suspended in state 1, or in state 2 unless the topics list (13)
        // is showing.
        if (mainView != null && !mainView.suspended) {
            if (mainView.state == 1) {
                mainView.suspend();
            } else if (mainView.state == 2 && screenState != 13) {
                mainView.suspend();
            }
        }
    }

    public final void destroyApp(boolean unconditional) {
        shutdown();
        notifyDestroyed();
    }

    /**
     * Leaves display null, so a later startApp would take the first-start branch and rebuild
     * everything.
     */
    public final void shutdown() {
        canvas.overlay = null;
        if (mainView != null) {
            mainView.reset();
            mainView = null;
        }
        display = null;
    }

    /**
     * Maps a main-menu label to the next screen: new game 90, options 4, topics 13, info 9, exit 0
     * (the confirmation), and -1 for any other label; new game also draws a fresh backupY, with
     * primaryStats false during setSavedY and true afterwards.
     */
    private int stateForLabel(String label) {
        int state = -1;
        if (label.equals(Commands.newGameItem)) {
            state = 90;
            gameScreen.primaryStats = false;
            gameScreen.backupY = RecordUtil.nextRandom(3);
            gameScreen.setSavedY(gameScreen.backupY);
            gameScreen.primaryStats = true;
        } else if (label.equals(Commands.optionsItem)) {
            state = 4;
        } else if (label.equals(Commands.topicsItem)) {
            state = 13;
        } else if (label.equals(Commands.infoItem)) {
            state = 9;
        } else if (label.equals(Commands.exitItem)) {
            state = 0;
        }
        return state;
    }

    /**
     * Cases 34, 35 and 44 of navigateTo read their text from fields, so they are stored before
     * navigating.
     */
    public final void showMessage(int state, String text) {
        message = text;
        navigateTo(state);
    }

    public final void showDetail(int state, String text, boolean keepOverlay, String title) {
        message = text;
        this.keepOverlay = keepOverlay;
        detailTitle = title;
        navigateTo(state);
    }

    /**
     * Each case sets either list items or text, a title and which soft keys apply: select on the
     * left, and on the right continue when withContinue, else back when withBack. A screen with
     * neither items nor text is the game canvas (24); every other screen is drawn on DialogCanvas,
     * which is made current only when showScreen is set.
     */
    public final void navigateTo(int newState) {
        Displayable target = null;
        Displayable ownScreen = null;
        String[] items = null;
        String text = null;
        String title = null;
        int selectedItem = -1;
        boolean showScreen = false;
        boolean withBack = false;
        boolean withSelect = false;
        boolean withContinue = true;
        switching = true;
        canvas.overlay = null;
        // Refreshing the same screen leaves previousState alone, so its return target survives.
        if (newState != screenState) {
            previousState = screenState;
        }

        // Coming back from the game canvas, the dialog canvas has to be made current again.
        if (previousState == 24) {
            showScreen = true;
        }

        switch(newState) {
        case -3:
            text = Commands.errorText;
            break;
        case 0:
            items = Commands.confirmItems;
            // The title differs when reached from the main menu, where confirming leads to the
            // exit text (92).
            if (previousState == 1) {
                title = Commands.confirmTitleFromMenu;
            } else {
                title = Commands.confirmTitle;
            }
            withSelect = true;
            break;
        case 1:
            title = Commands.gameTitle;
            items = Commands.mainMenuItems;
            withBack = true;
            withSelect = true;
            withContinue = false;
            // Main menu has no continue, so the right soft key is back, which commandAction turns
            // into the confirmation (0); game state 8 is one for which pauseApp skips suspending.
            gameScreen.setSavedY(gameScreen.mainY);
            gameScreen.primaryStats = true;
            gameScreen.state = 8;
            // Only the first menu after start-up (-4) makes the dialog canvas current.
            if (previousState == -4) {
                showScreen = true;
            }
            break;
        case 4:
            // The snapshot is taken only when arriving from the menu or pause menu, not when a
            // toggle refreshes screen 4, so continue restores the value from before the visit.
            if (screenState == 1 || screenState == 25) {
                for(int optionIndex = 0; optionIndex < 1; ++optionIndex) {
                    savedOptions[optionIndex] = soundOptions[optionIndex];
                }
            }

            title = Commands.optionsItem;
            items = new String[1];

            // Each label comes from the on or off table by the option's current value; only option
            // 0 is listed.
            for(int optionIndex = 0; optionIndex < 1; ++optionIndex) {
                items[optionIndex] = soundOptions[optionIndex]?Commands.optionOnLabels[optionIndex]:Commands.optionOffLabels[optionIndex];
            }

            withSelect = true;
            withContinue = true;
            break;
        case 9:
            text = Commands.infoText;
            title = Commands.infoItem;
            previousState = 13;
            withSelect = true;
            withContinue = false;
            break;
        case 13:
            if (previousState == 14) {
                showScreen = true;
            }

            title = Commands.topicsTitle;
            items = Commands.topicNames;
            // Pinned to 1 so continue from the topics list returns to the main menu.
            previousState = 1;
            withSelect = true;
            break;
        case 22:
            text = Commands.instructionsText;
            title = Commands.instructionsItem;
            withSelect = true;
            withContinue = false;
            // Continue is offered only on the way into a game, from the mode text (91) or the
            // level info (26), and it leads back to the mode text.
            if (previousState == 91 || previousState == 26) {
                withContinue = true;
                previousState = 91;
            }
            break;
        case 24:
            switching = false;
            // A missing or still running game view starts a new game; a suspended one is resumed
            // instead.
            if (mainView == null) {
                startGame();
            } else if (!mainView.suspended) {
                startGame();
            } else {
                mainView.resumeIfSuspended();
            }

            ownScreen = mainView;
            withSelect = true;
            withContinue = false;
            break;
        case 25:
            // The pause menu puts the game in state 6; continue later restores
            // gameScreen.previousState and returns to 24.
            gameScreen.setState(6);
            items = Commands.pauseItems;
            title = Commands.pauseTitle;
            if (previousState == 24) {
                showScreen = true;
            }

            previousState = 24;
            withSelect = true;
            break;
        case 26:
            text = gameScreen.getInfoText();
            // The title is the level label followed by the encoded level counted from one, e.g.
            // encode returning 4 shows the label and 5.
            title = Commands.levelLabel + " " + (LevelBuilder.encode(gameScreen) + 1);
            withSelect = true;
            // A level info reached from a detail screen (44) offers no continue.
            if (previousState == 44) {
                withContinue = false;
            }
            break;
        case 34:
            // Message screen whose continue returns to the main menu.
            previousState = 1;
            text = message;
            break;
        case 35:
            text = message;
            withContinue = false;
            // Error screen shown at once with only back, which commandAction turns into
            // destroyApp.
            showScreen = true;
            withBack = true;
            break;
        case 44:
            text = message;
            title = detailTitle;
            withSelect = true;
            withContinue = false;
            if (previousState == 24) {
                showScreen = true;
            }

            // The game view is set as overlay only when the caller did not pass keepOverlay.
            // keepOverlay is cleared at the end, so the flag applies to one navigation only.
            if (keepOverlay) {
                break;
            }

            canvas.overlay = mainView;
            break;
        default:
            break;
        case 90:
            title = Commands.modeTitle;
            items = new String[2];
            items[0] = Commands.firstModeItem;
            items[1] = Commands.secondModeItem;
            // Preselects the second mode when smallScreen is already set, except when coming
            // straight from the main menu.
            if (previousState != 1 && gameScreen.getPlayer().smallScreen) {
                selectedItem = 1;
            }

            withContinue = true;
            withSelect = true;
            previousState = 1;
            break;
        case 91:
            // The mode text follows the choice made on screen 90, which sets smallScreen.
            if (gameScreen.getPlayer().smallScreen) {
                title = Commands.secondModeTitle;
                text = Commands.secondModeText;
            } else {
                title = Commands.firstModeTitle;
                text = Commands.firstModeText;
            }

            withContinue = true;
            withSelect = true;
            previousState = 90;
            break;
        case 92:
            title = Commands.gameTitle;
            text = Commands.exitText;
            withContinue = false;
            withSelect = true;
        }

        // Only case 24 sets ownScreen, so this branch shows the game canvas and lets gameScreen
        // set its own commands.
        if (items == null && text == null) {
            if (ownScreen != null) {
                target = ownScreen;
                if (newState == 24) {
                    gameScreen.updateCommands(true);
                } else {
                    if (withSelect) {
                        target.addCommand(leftCommand);
                    } else {
                        target.removeCommand(leftCommand);
                    }

                    if (withContinue) {
                        target.addCommand(continueCommand);
                    } else {
                        target.removeCommand(continueCommand);
                    }

                    if (withBack) {
                        target.addCommand(backCommand);
                    } else {
                        target.removeCommand(backCommand);
                    }

                    target.removeCommand(optionsCommand);
                }
            }
        } else {
            // A repeat of the current screen is refreshed in place, except 44, which always goes
            // through showText again.
            if (newState == screenState && screenState != 44) {
                // Same screen again: only refresh its contents
                if (items != null) {
                    canvas.setItemStates(null, null, null, selectedItem);
                    canvas.updateList(items);
                } else {
                    canvas.setMessage(text);
                }
            } else {
                // markDirty runs only when the canvas is about to be made current below.
                if (showScreen) {
                    canvas.markDirty();
                }

                if (items != null || text != null) {
                    if (items != null) {
                        canvas.setItemStates(null, null, null, selectedItem);
                        canvas.showItems(title, null, items, false);
                        canvas.repaint();
                    } else {
                        canvas.showText(title, null, text);
                    }
                }
            }

            // Continue takes the right soft key ahead of back; with neither, that key is null.
            Command rightKey = null;
            if (withContinue) {
                rightKey = continueCommand;
            } else if (withBack) {
                rightKey = backCommand;
            }

            Command leftKey = null;
            if (withSelect) {
                leftKey = leftCommand;
            }

            canvas.setSoftKeys(rightKey, leftKey);
            target = canvas;
        }

        if (target != null) {
            // The game canvas is always made current; the dialog canvas only with showScreen,
            // otherwise its contents change without a display switch.
            if (target != canvas || showScreen) {
                screenState = newState;
                display.setCurrent(target);
            }
        }

        if (target != null) {
            target.setCommandListener(this);
        }

        // Updated even when no target was found, e.g. for -1 from an unmatched menu label.
        screenState = newState;
        keepOverlay = false;
    }

    /**
     * Works in two phases: select (leftCommand or the list's SELECT_COMMAND) and the
     * decrease/increase pair are handled per screen, then options, continue and back, which a
     * select handler may have substituted. nextState defaults to the current screen, so a command
     * that changes nothing re-navigates to it and refreshes it. Any exception abandons the action
     * silently.
     */
    public final void commandAction(Command command, Displayable displayable) {
        String label = null;
        if (screenState != -3 && screenState != -4) {
            try {
                boolean skipNavigate = false;
                int nextState = screenState;
                int index = -1;
                // Index and label come from whichever kind of screen sent the command.
                if (displayable instanceof List) {
                    index = ((List)displayable).getSelectedIndex();
                } else if (displayable instanceof DialogCanvas) {
                    index = ((DialogCanvas)displayable).getSelectedIndex();
                }
                if (displayable instanceof List) {
                    label = ((List)displayable).getString(index);
                } else if (displayable instanceof DialogCanvas) {
                    label = ((DialogCanvas)displayable).getSelectedText();
                }

                if (command != leftCommand && command != List.SELECT_COMMAND) {
                    // Decrease and increase act only on screen 4, where they flip the selected
                    // option and let the screen refresh; elsewhere they are ignored.
                    if (command == decreaseCommand || command == increaseCommand) {
                        skipNavigate = true;
                        if (command == decreaseCommand) {
                            switch(screenState) {
                            case 4:
                                toggleSetting(index, -1);
                                skipNavigate = false;
                            }
                        } else if (command == increaseCommand) {
                            switch(screenState) {
                            case 4:
                                toggleSetting(index, 1);
                                skipNavigate = false;
                            }
                        }
                    }
                } else {
                    switch(screenState) {
                    case 0:
                        // The first confirmation item acts as continue and returns to
                        // previousState; any other item confirms: from the menu it goes to the
                        // exit text, from the pause menu it resets the game and shows the menu,
                        // and otherwise gameScreen.onBack handles it with no navigation.
                        if (index == 0) {
                            command = continueCommand;
                        } else {
                            if (previousState == 1) {
                                nextState = 92;
                            } else {
                                if (previousState == 25) {
                                    mainView.reset();
                                    nextState = 1;
                                    break;
                                }

                                gameScreen.onBack(0);
                                skipNavigate = true;
                            }
                        }
                        break;
                    case 1:
                        nextState = stateForLabel(label);
                        break;
                    case 4:
                        // The list's own select toggles the option; the left soft key confirms,
                        // applies options 1 and 2 to gameScreen, saves and returns to the pause
                        // menu or the main menu.
                        if (command == List.SELECT_COMMAND) {
                            toggleSetting(index, -1);
                        } else {
                            if (previousState == 25) {
                                nextState = previousState;
                            } else {
                                nextState = 1;
                            }

                            gameScreen.enabled = soundOptions[1];
                            gameScreen.ready = soundOptions[2];
                            saveOptions();
                        }
                        break;
                    case 9:
                        nextState = 1;
                        break;
                    case 13:
                        // The topic index picks the text and the label becomes the title;
                        // keepOverlay true keeps the game view off the detail, and the early
                        // return is needed because showDetail has already navigated.
                        showDetail(44, Commands.topicTexts[index], true, label);
                        return;
                    case 22:
                        // Instructions opened from the pause menu or the topics return there; on
                        // the way into a game with primaryStats set, a new backupX is drawn and
                        // the game is saved and its stats restored before the level info (26).
                        if (previousState == 25 || previousState == 13) {
                            nextState = previousState;
                            break;
                        }

                        if (gameScreen.primaryStats) {
                            nextState = 26;
                            gameScreen.backupX = RecordUtil.nextRandom(3);
                            gameScreen.save(false);
                            gameScreen.restoreStats();
                        } else {
                            nextState = 26;
                        }
                        break;
                    case 24:
                        // Select in the game goes to gameScreen.onKey(-1) unless its state
                        // changed; a changed state or a result of -1 means stay on the game.
                        nextState = -1;
                        if (!gameScreen.stateChanged) {
                            nextState = gameScreen.onKey(-1);
                        }

                        if (nextState == -1) {
                            skipNavigate = true;
                        }
                        break;
                    case 25:
                        // Resume becomes continue, back to the game; quit, instructions and
                        // options map to 0, 22 and 4.
                        if (label.equals(Commands.resumeItem)) {
                            command = continueCommand;
                        } else if (label.equals(Commands.quitItem)) {
                            nextState = 0;
                        } else if (label.equals(Commands.instructionsItem)) {
                            nextState = 22;
                        } else if (label.equals(Commands.optionsItem)) {
                            nextState = 4;
                        }
                        break;
                    case 26:
                        // Starting the level from its info screen resets the player first when
                        // primaryStats is set.
                        if (gameScreen.primaryStats) {
                            gameScreen.getPlayer().reset();
                        }

                        nextState = 24;
                        break;
                    case 44:
                        // A detail opened from the topics returns to them; any other asks
                        // gameScreen.onKey(-1), where -1 means stay.
                        if (previousState == 13) {
                            nextState = previousState;
                            break;
                        }

                        nextState = gameScreen.onKey(-1);
                        if (nextState == -1) {
                            skipNavigate = true;
                        }
                        break;
                    case 90:
                        // The second mode item sets smallScreen and the first clears it.
                        gameScreen.getPlayer().smallScreen = index == 1;
                        nextState = 91;
                        break;
                    case 91:
                        nextState = 22;
                        break;
                    case 92:
                        destroyApp(true);
                        break;
                    default:
                        skipNavigate = true;
                    }
                }

                // Options suspends the game and opens the pause menu, unless the game state has
                // changed, in which case it is ignored.
                if (command == optionsCommand) {
                    if (!gameScreen.stateChanged) {
                        mainView.suspend();
                        nextState = 25;
                    } else {
                        skipNavigate = true;
                    }
                } else if (command == continueCommand) {
                    // Continue normally returns to previousState; in the game, states 3 and 4
                    // instead step back within the game (releasing the crosshair first, else the
                    // board) without leaving screen 24.
                    switch(screenState) {
                    case 24:
                        if (!gameScreen.stateChanged) {
                            Crosshair crosshair = gameScreen.getPlayer().crosshair;
                            skipNavigate = false;
                            switch(gameScreen.state) {
                            case 3:
                                previousState = 24;
                                if (crosshair.active) {
                                    crosshair.release();
                                    gameScreen.updateCommands(false);
                                } else {
                                    gameScreen.board.release();
                                    gameScreen.setState(2);
                                }

                                skipNavigate = true;
                                break;
                            case 4:
                                previousState = 24;
                                if (crosshair.active) {
                                    crosshair.release();
                                }

                                gameScreen.setState(3);
                                skipNavigate = true;
                            }
                            break;
                        } else {
                            skipNavigate = true;
                        }
                        break;
                    case 25:
                    case 27:
                        // Pause menu and screen 27 restore the game state saved before pausing,
                        // then fall through.
                        gameScreen.setState(gameScreen.previousState);
                    default:
                        break;
                    }

                    nextState = previousState;
                    if (screenState == 4) {
                        // Leaving options without confirming restores the previous values
                        for(int optionIndex = 0; optionIndex < 1; ++optionIndex) {
                            soundOptions[optionIndex] = savedOptions[optionIndex];
                        }

                        toggleSound(false);
                        saveOptions();
                    }
                } else if (command == backCommand) {
                    if (screenState == 35) {
                        skipNavigate = true;
                        destroyApp(true);
                    } else {
                        nextState = 0;
                    }
                }

                if (!skipNavigate) {
                    navigateTo(nextState);
                }

            } catch (Exception e) {
            }
        }
    }

    /**
     * Exceptions from mainView.startGame are ignored, and the game view is set to state 2 either
     * way.
     */
    public final void startGame() {
        try {
            mainView.startGame();
        } catch (Exception e) {
        }
        mainView.state = 2;
    }

    /**
     * true flips option 0 without saving; false only saves the current options.
     */
    public final void toggleSound(boolean toggle) {
        if (toggle) {
            soundOptions[0] = !soundOptions[0];
        } else {
            saveOptions();
        }

    }

    /**
     * Record 1 holding four bytes of 1 marks the store as set up; otherwise the store is deleted
     * and rebuilt with the options in record 2, two zeroed 1024-byte records 3 and 4, then the
     * marker. The result is false whenever the store reports under 5120 bytes, even if every
     * record was written.
     */
    private boolean checkSaveFile() {
        byte[] data = RecordUtil.loadRecord("s.dat", 1);
        boolean valid = false;
        if (data != null && data.length == 4 && data[0] == 1 && data[1] == 1 && data[2] == 1 && data[3] == 1) {
            valid = true;
        } else {
            RecordUtil.deleteStore("s.dat");
            if (saveOptions()) {
                // Reserve space in the record store with two padding records
                data = new byte[1024];
                if (RecordUtil.saveRecord("s.dat", 3, data)) {
                    // valid becomes true once record 4 or the marker is written; record 3 alone is
                    // not enough.
                    if (RecordUtil.saveRecord("s.dat", 4, data)) {
                        valid = true;
                    }

                    data = new byte[4];
                    data[0] = 1;
                    data[1] = 1;
                    data[2] = 1;
                    data[3] = 1;
                    if (RecordUtil.saveRecord("s.dat", 1, data)) {
                        valid = true;
                    }
                }
            }
        }

        if (valid && RecordUtil.getStoreSize("s.dat") < 5120) {
            valid = false;
        }

        return valid;
    }

    /**
     * writeBoolean gives one byte per flag, so the three options form a 3-byte record 2; returns
     * false when writing fails or throws.
     */
    public final boolean saveOptions() {
        boolean saved = false;

        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);

            for(int optionIndex = 0; optionIndex < soundOptions.length; ++optionIndex) {
                out.writeBoolean(soundOptions[optionIndex]);
            }

            saved = RecordUtil.saveRecord("s.dat", 2, bytes.toByteArray());
        } catch (Exception e) {
        }

        return saved;
    }

    /**
     * When record 2 exists it overwrites all three flags in order, and flags 1 and 2 then go to
     * gameScreen, which must already exist; a record shorter than three bytes throws partway, so
     * setFlags is skipped.
     */
    private void loadOptions() {
        try {
            DataInputStream in = RecordUtil.loadStream("s.dat", 2);
            if (in != null) {
                for(int optionIndex = 0; optionIndex < soundOptions.length; ++optionIndex) {
                    soundOptions[optionIndex] = in.readBoolean();
                }

                in.close();
            }

            gameScreen.setFlags(soundOptions[1], soundOptions[2]);
        } catch (Exception e) {
        }
    }

    public final void run() {
    }

    /**
     * direction is not used, so either key flips the flag; for option 0 the change is saved and
     * lowBeep plays once when sound is now on, then every case falls through to a save.
     */
    private void toggleSetting(int optionIndex, int direction) {
        soundOptions[optionIndex] = !soundOptions[optionIndex];
        switch(optionIndex) {
        case 0:
            toggleSound(false);
            if (soundOptions[0]) {
                lowBeep.play(1);
            }
        default:
            saveOptions();

        }
    }

    /**
     * Result 0 builds the GameScreen and sets up the game view with the dialog canvas size;
     * loadOptions comes after GameScreen creation because it calls setFlags, and clearing running
     * lets waitForLoad open the menu. Results 1, 3 and 4 show the load error text and any other
     * the start error, both on screen 35 whose only key exits, while running stays set.
     */
    public final void onLoadFinished(int result, String unused) {
        if (result == 0) {
            gameScreen = new GameScreen(this);
            mainView.setup(gameScreen, this, canvas.w, canvas.h);
            gameScreen.computeLayout();
            gameScreen.loadSave();
            loadOptions();
            mainView.startThread();
            running = false;
        } else {
            String errorText;
            switch(result) {
            case 1:
            case 3:
            case 4:
                errorText = Commands.loadErrorText;
                break;
            default:
                errorText = Commands.startErrorText;
            }

            showMessage(35, errorText);
        }
    }

    /**
     * Posts two requests to gameView, then sleeps in 100 ms steps until onLoadFinished succeeds
     * before opening the main menu; while screenState is still -4, that menu also makes the dialog
     * canvas current.
     */
    public final void waitForLoad() {
        gameView.post(1, 2);
        gameView.post(1, 27);

        while(running) {
            try {
                Thread.sleep(100L);
            } catch (Exception e) {
            }
        }

        canvas.markDirty();
        navigateTo(1);
        System.gc();
    }

    /**
     * version comes from the MIDlet-Version attribute, or "1.0" when it is absent; frameDelay is
     * always set to 33.
     */
    public final void readVersion() {
        frameDelay = 33;
        String appVersion = this.getAppProperty("MIDlet-Version");
        if (appVersion != null) {
            version = appVersion;
        } else {
            version = "1.0";
        }
    }
}
