package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws one frame of a horizontal strip of equal-width frames, clipped to that frame, with
 * optional rotation or mirroring.
 */
public final class FrameSprite {
	public int frame = 0;
	
	public int rotation = 0;
	
	private int frameCount;
		
	public int frameWidth;
	
	public int frameHeight;
	
	private Image image = null;
	
	public boolean visible;
		
	public int x = 0;
	
	public int y = 0;
	
	public int offsetX;
	
	public int offsetY;
	
	public boolean mirrored = false;
	
	public final void setFrames(Image source, int totalFrames) {
		image = source;
		if (totalFrames > 0 && source != null) {
			// Frames are equal slices of the strip width: 120 px with 4 frames gives 30 px each.
			// When the count is not positive or the source is null, the image is still replaced
			// but the sizes keep their old values.
			frameWidth = source.getWidth() / totalFrames;
			frameHeight = source.getHeight();
			frameCount = totalFrames;
		}
	}
	
	public final void setPosition(int nx, int ny) {
		x = nx;
		y = ny;
	}
	
	public final void paint(Graphics g) {
		if (!visible || image == null) {
			return;
		}
		int cx = g.getClipX();
		int cy = g.getClipY();
		int cw = g.getClipWidth();
		int ch = g.getClipHeight();
		int drawX = x - offsetX;
		int drawY = y - offsetY;
		// Clipping to one frame lets the whole strip be drawn shifted so only the chosen frame
		// shows. The caller's clip is restored afterwards.
		// At 90 and 270 the frame lies on its side, so the clip swaps its width and height.
		boolean sideways = rotation == 90 || rotation == 270;
		g.setClip(drawX, drawY, sideways ? frameHeight : frameWidth, sideways ? frameWidth : frameHeight);
		int frameOffset = frame * frameWidth;
		if (rotation > 0 || mirrored) {
			boolean flippedFrame = rotation == 180 || rotation == 270 || mirrored;
			if (flippedFrame) {
				// Rotating by 180 or 270, or mirroring, reverses the frame order in the strip, so
				// the index counts from the end: frame 0 of 4 uses offset 3 * frameWidth.
				frameOffset = (frameCount - frame - 1) * frameWidth;
			}
			int adjustedX = drawX;
			int adjustedY = drawY;
			// At 90 and 270 the strip runs vertically, so the frame shift moves to y.
			if (sideways) {
				adjustedY = drawY - frameOffset;
			} else {
				adjustedX = drawX - frameOffset;
			}
			if (mirrored) {
				GameCanvas.drawImageDirect(g, image, adjustedX, adjustedY, 20, 8192);
			} else {
				GameCanvas.drawImageDirect(g, image, adjustedX, adjustedY, 20, 360 - rotation);
			}
		} else {
			g.drawImage(image, drawX - frameOffset, drawY, 20);
		}
		g.setClip(cx, cy, cw, ch);
	}
}
