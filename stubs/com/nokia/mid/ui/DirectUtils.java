/*
 * Stand-in for the Nokia UI API's DirectUtils, which no registry serves: its DirectGraphics draws
 * through MIDP 2.0's Graphics.drawRegion with the matching Sprite transform.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class DirectUtils {
    private DirectUtils() {
    }

    public static DirectGraphics getDirectGraphics(final Graphics g) {
        return new DirectGraphics() {
            public void drawImage(Image image, int x, int y, int anchor, int manipulation) {
                int transform;
                // Nokia turns counter-clockwise, Sprite clockwise.
                switch (manipulation) {
                    case 8192:
                        transform = Sprite.TRANS_MIRROR;
                        break;
                    case 90:
                        transform = Sprite.TRANS_ROT270;
                        break;
                    case 180:
                        transform = Sprite.TRANS_ROT180;
                        break;
                    case 270:
                        transform = Sprite.TRANS_ROT90;
                        break;
                    default:
                        transform = Sprite.TRANS_NONE;
                        break;
                }
                g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, anchor);
            }
        };
    }
}
