package unnamed;

import com.ixvovio.game.GameMIDletSMITH;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game's loader and image store. Images are numbered and read from the jar as /N.png. start
 * loads the game's images on a thread of its own while GameCanvas shows the splash and this
 * loader's progress, then hands over to GameMIDletSMITH.onLoadFinished.
 */
public final class GameState implements Runnable {
    /** The loader's splash, image 2. */
    public static Image splashImage;
    /** The loader draws its own progress. */
    public static GameState loadingBar;
    /** Every numbered image the game draws; a level can't start without them. */
    private static final int[] gameImages = {1, 4, 5, 6, 7, 8, 10, 11, 12, 14, 15, 16, 17, 18, 19, 21, 22,
            24, 25, 26};
    private final Image[] images = new Image[28];
    private final GameMIDletSMITH midlet;
    private final GameCanvas canvas;
    private int loaded;

    public GameState(GameMIDletSMITH midlet, GameCanvas canvas) {
        this.midlet = midlet;
        this.canvas = canvas;
        loadingBar = this;
    }

    public final void start() {
        new Thread(this).start();
    }

    public final void run() {
        splashImage = getImage(2);
        canvas.repaint();
        for (int i = 0; i < gameImages.length; i++) {
            if (getImage(gameImages[i]) == null) {
                midlet.onLoadFinished(1, null);
                return;
            }
            loaded = i + 1;
            canvas.repaint();
        }
        midlet.onLoadFinished(0, null);
    }

    /** Draws the share of images loaded so far as a bar filling the box. */
    public final void paint(Graphics g, int x, int y, int w, int h) {
        g.setColor(0xffffff);
        g.drawRect(x, y, w - 1, h - 1);
        g.fillRect(x + 2, y + 2, (w - 4) * loaded / gameImages.length, h - 4);
    }

    /** A new copy of image id, not kept here; null when it can't be read. */
    public final Image loadImage(int id) {
        try {
            return Image.createImage("/" + id + ".png");
        } catch (Exception e) {
            return null;
        }
    }

    /** Image id, read once and kept. */
    public final Image getImage(int id) {
        if (images[id] == null) {
            images[id] = loadImage(id);
        }
        return images[id];
    }

    /** Frame of image id; every image here is a single frame, frame 0. */
    public final Image getFrame(int id, int frame) {
        return getImage(id);
    }

    /** Message 1 lets image id go, so that the garbage collector can reclaim it. */
    public final void post(int message, int id) {
        if (message == 1) {
            images[id] = null;
        }
    }
}
