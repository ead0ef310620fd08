/*
 * Holds every text the game shows as static fields, all filled by one call to load from a
 * DataInputStream. load reads strings and counted string arrays in one fixed order, so the fields'
 * read order is the stream's format. The main and pause menus are not read from the stream but
 * assembled from item strings read just before them. No instances exist; callers read the fields
 * directly once load has returned.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Every text the game shows: command labels, menu items, screen titles and texts, and messages.
 * load fills them from /lang.dat.
 */
public final class Commands {

    // ===== Command labels =====
    public static String leftCommandLabel;
    public static String optionsCommandLabel;
    public static String continueCommandLabel;
    public static String extraCommandLabel;
    public static String backCommandLabel;

    // ===== Menu items =====
    public static String newGameItem;
    public static String optionsItem;
    public static String topicsItem;
    public static String infoItem;
    public static String exitItem;
    public static String resumeItem;
    public static String instructionsItem;
    public static String quitItem;
    public static String firstModeItem;
    public static String secondModeItem;
    /** The menus hold the very item strings, since the picks are matched with equals. */
    public static String[] mainMenuItems;
    /**
     * Shares optionsItem with mainMenuItems, so the same String object appears in both menus.
     */
    public static String[] pauseItems;
    /** Index 0 is "no". */
    public static String[] confirmItems;
    /**
     * The on and off labels are read as two arrays, each with its own count, so nothing here makes
     * their lengths agree.
     */
    public static String[] optionOnLabels;
    public static String[] optionOffLabels;

    // ===== Screen titles and texts =====
    public static String gameTitle;
    /** The title of the screen on which FIRE toggles the highlighted option. */
    public static String selectTitle;
    public static String confirmTitle;
    public static String confirmTitleFromMenu;
    public static String topicsTitle;
    public static String pauseTitle;
    public static String modeTitle;
    public static String firstModeTitle;
    public static String secondModeTitle;
    public static String levelLabel;
    public static String errorText;
    public static String exitText;
    public static String instructionsText;
    public static String firstModeText;
    public static String secondModeText;
    public static String infoText;
    public static String infoTextSmall;
    public static String loadErrorText;
    public static String startErrorText;
    public static String resumeText;
    public static String splashText;
    public static String pausedText;
    public static String[] topicNames;
    public static String[] topicTexts;

    // ===== Stats dialog =====
    public static String idleText;
    public static String idleTextSmall;
    public static String statusText;
    public static String statusTextSmall;

    // ===== Messages and labels in play =====
    public static String unlockMessage;
    public static String budgetMessage;
    /** An even count: the second half is the second mode's. */
    public static String[] killMessages;
    /** One per Vehicle.kind, 0 to 4. */
    public static String[] kindLabels;
    public static String armourLabel;
    public static String damageLabel;

    /**
     * Private so that the class is only a holder of static texts.
     */
    private Commands() {
    }

    /** Reads every text in a fixed order: each string by readUTF, each array after its count. */
    public static final void load(DataInputStream in) throws IOException {
        // Each readUTF takes a two-byte length and that many bytes of modified UTF-8, so moving,
        // adding or dropping any read shifts every later field onto the wrong text. A stream that
        // ends early throws EOFException and leaves the later fields as they were, null on a first
        // load.
        leftCommandLabel = in.readUTF();
        optionsCommandLabel = in.readUTF();
        continueCommandLabel = in.readUTF();
        extraCommandLabel = in.readUTF();
        backCommandLabel = in.readUTF();

        newGameItem = in.readUTF();
        optionsItem = in.readUTF();
        topicsItem = in.readUTF();
        infoItem = in.readUTF();
        exitItem = in.readUTF();
        resumeItem = in.readUTF();
        instructionsItem = in.readUTF();
        quitItem = in.readUTF();
        firstModeItem = in.readUTF();
        secondModeItem = in.readUTF();
        // These two arrays use no stream data, so they must stay after the reads of their items;
        // placed earlier on a first load they would hold nulls.
        mainMenuItems = new String[] {newGameItem, optionsItem, topicsItem, infoItem, exitItem};
        pauseItems = new String[] {resumeItem, instructionsItem, optionsItem, quitItem};
        // Three counted arrays come between the item strings and the titles in the stream.
        confirmItems = readArray(in);
        optionOnLabels = readArray(in);
        optionOffLabels = readArray(in);

        gameTitle = in.readUTF();
        selectTitle = in.readUTF();
        confirmTitle = in.readUTF();
        confirmTitleFromMenu = in.readUTF();
        topicsTitle = in.readUTF();
        pauseTitle = in.readUTF();
        modeTitle = in.readUTF();
        firstModeTitle = in.readUTF();
        secondModeTitle = in.readUTF();
        levelLabel = in.readUTF();
        errorText = in.readUTF();
        exitText = in.readUTF();
        instructionsText = in.readUTF();
        firstModeText = in.readUTF();
        secondModeText = in.readUTF();
        infoText = in.readUTF();
        infoTextSmall = in.readUTF();
        loadErrorText = in.readUTF();
        startErrorText = in.readUTF();
        resumeText = in.readUTF();
        splashText = in.readUTF();
        pausedText = in.readUTF();
        // Names and texts are separate arrays, and nothing here checks that their counts match.
        topicNames = readArray(in);
        topicTexts = readArray(in);

        idleText = in.readUTF();
        idleTextSmall = in.readUTF();
        statusText = in.readUTF();
        statusTextSmall = in.readUTF();

        unlockMessage = in.readUTF();
        budgetMessage = in.readUTF();
        killMessages = readArray(in);
        kindLabels = readArray(in);
        armourLabel = in.readUTF();
        damageLabel = in.readUTF();
    }

    /**
     * Reads a four-byte big-endian count and then that many strings; for example, a count of 2
     * followed by two strings gives a two-element array. A count of 0 gives an empty array and
     * consumes no strings, and a negative count throws NegativeArraySizeException.
     */
    private static String[] readArray(DataInputStream in) throws IOException {
        String[] texts = new String[in.readInt()];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = in.readUTF();
        }
        return texts;
    }
}
