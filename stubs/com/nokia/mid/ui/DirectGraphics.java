/*
 * Stand-in for the Nokia UI API's DirectGraphics, which no registry serves: only the drawImage
 * that the game calls.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics {
    /** Draws the image mirrored (FLIP_HORIZONTAL, 8192) or turned counter-clockwise by 90, 180 or 270 degrees. */
    void drawImage(Image image, int x, int y, int anchor, int manipulation);
}
