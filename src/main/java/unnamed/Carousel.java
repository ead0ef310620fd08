/*
 * Lays a ring of images around 360 degrees and draws the part of it that fits the panel. A load
 * method gives each image an angular span of width × getPanelHeight() / screenWidth degrees, and
 * rescales the angles if the last span overshoots 360. select() turns a centre angle into the list
 * of slots it covers and a pixel offset into the first one. paint() draws those slots, and in
 * every state except 4 it also draws a repeating tile strip below height. It relies on the static
 * totalWidth and tileWidth that loadRandomized sets.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Carousel {
	public GameScreen owner;
	
	public static int totalWidth;
	
	public Image[] slots;
	
	public int count;
	
	public Image tile;
	
	public int[] angles;
	
	public Image[] visibleSlots;
	
	public int visibleCount;
	
	public int selected;
	
	public int offset;
	
	public static int tileWidth;
	
	public int height;
	
	public Carousel(GameScreen owner) {
		slots = new Image[36];
		angles = new int[36];
		visibleSlots = new Image[10];
		this.owner = owner;
	}
	
	public final void reset() {
		count = 0;
		selected = -1;
		visibleCount = 0;
		height = GameScreen.horizonY;
	}
	
	/**
	 * Each slot takes up width × panelHeight / screenWidth degrees. With a width of 40, a panel
	 * height of 60 and a screen width of 240, that is 10 degrees a slot, so 36 slots exactly close
	 * the circle.
	 */
	public final void loadRandomized(Image[] catalog, long seed) {
		int i = 0;
		int sw = GameScreen.screenWidth;
		RecordUtil.seedRandom(seed);
		count = 0;
		while (i < 360) {
			Image chosen = catalog[RecordUtil.nextRandom(1)];
			slots[count] = chosen;
			angles[count] = i;
			i = i + (chosen.getWidth() * owner.getPanelHeight()) / sw;
			count++;
		}
		tile = catalog[1];
		// If the last span pushes past 360, every angle is scaled by 360 / i so the ring closes at
		// 360. With i = 400, a slot at 200 moves to 180.
		if (i > 360) {
			for (int j = 0; j < count; j++) {
				angles[j] = (angles[j] * 360) / i;
			}
		}
		// These are static and shared by every instance, and paint() uses them to scroll the tile
		// strip. They assume all slots are as wide as slot 0.
		totalWidth = count * slots[0].getWidth();
		tileWidth = tile.getWidth();
	}
	
	public final void fillWith(Image source) {
		int i = 0;
		int sw = GameScreen.screenWidth;
		count = 0;
		while (i < 360) {
			slots[count] = source;
			angles[count] = i;
			i = i + (source.getWidth() * owner.getPanelHeight()) / sw;
			count++;
		}
		if (i > 360) {
			for (int j = 0; j < count; j++) {
				angles[j] = (angles[j] * 360) / i;
			}
		}
	}
	
	public final void select(int angle) {
		int lo = 0;
		int hi = 0;
		// A repeated angle keeps the window already worked out.
		if (angle == selected) {
			return;
		}
		selected = angle;
		visibleCount = 0;
		int aLo = angle - owner.getPanelHeight() / 2;
		int aHi = angle + owner.getPanelHeight() / 2;
		if (aLo < 0) {
			aLo = aLo + 360;
		}
		if (aHi > 360) {
			aHi = aHi - 360;
		}
		// lo becomes the last slot that starts at or before the window's left edge.
		for (int j = 0; j < count; j++) {
			if (angles[j] <= aLo) {
				lo = j;
			}
			if (angles[j] >= aLo) {
				break;
			}
		}
		for (int j = 0; j < count && angles[j] < aHi; j++) {
			hi = j;
		}
		visibleCount = 0;
		// If hi is not past lo, the window crosses 0 degrees, so the slots run from lo to the end
		// and then from 0 to hi.
		if (hi > lo) {
			for (int j = lo; j <= hi; j++) {
				visibleSlots[visibleCount++] = slots[j];
			}
		} else {
			for (int j = lo; j < count; j++) {
				visibleSlots[visibleCount++] = slots[j];
			}
			for (int j = 0; j <= hi; j++) {
				visibleSlots[visibleCount++] = slots[j];
			}
		}
		int slotSpan;
		if (lo < count - 1) {
			slotSpan = angles[lo + 1] - angles[lo];
		} else {
			slotSpan = 360 - angles[lo];
		}
		// This converts how far aLo lies inside slot lo into pixels. With aLo 25, a slot start of
		// 20, a span of 10 and a width of 40, the offset is 20 px.
		offset = aLo - angles[lo];
		offset *= slots[lo].getWidth();
		offset /= slotSpan;
	}
	
	public final void paint(Graphics g) {
		int[][] viewport = new int[2][2];
		viewport[0][0] = 0;
		viewport[0][1] = 0;
		viewport[1][0] = GameScreen.boardWidth;
		viewport[1][1] = owner.getBottomY();
		if (owner.state == 4) {
			int dx = -offset;
			// Below 61, each slot is drawn with the viewport's width and height instead of its own
			// size.
			if (height < 61) {
				for (int k = 0; k < visibleCount; k++) {
					GameScreen.drawClipped(g, visibleSlots[k], viewport, dx, 0, viewport[1][0], viewport[1][1], 0, 0);
					dx += visibleSlots[k].getWidth();
				}
			} else {
				for (int k = 0; k < visibleCount; k++) {
					GameScreen.drawClipped(g, visibleSlots[k], viewport, dx, 0, visibleSlots[k].getWidth(), visibleSlots[k].getHeight(), 0, 0);
					dx += visibleSlots[k].getWidth();
				}
			}
		} else {
			int dx = -offset;
			for (int k = 0; k < visibleCount; k++) {
				GameScreen.drawClipped(g, visibleSlots[k], viewport, dx, height - visibleSlots[k].getHeight(), visibleSlots[k].getWidth(), visibleSlots[k].getHeight(), 0, 0);
				dx += visibleSlots[k].getWidth();
			}
			int tileOffset = 0;
			int fillLimit = selected - owner.getPanelHeight() / 2;
			if (fillLimit < 0) {
				fillLimit = fillLimit + 360;
			}
			// This maps the left-edge angle to a pixel position on the ring and takes it modulo
			// tileWidth. With totalWidth 1440, fillLimit 340 and tileWidth 64, that is 1360 % 64 =
			// 16.
			tileOffset = (totalWidth * fillLimit) / 360 % tileWidth;
			int tileBound = Integer.MAX_VALUE;
			// When the window crosses 360, tileBound is the x where the ring wraps. In the example
			// above, 1440 × 20 / 360 = 80.
			if (fillLimit + owner.getPanelHeight() > 360) {
				tileBound = (totalWidth * (360 - fillLimit)) / 360;
			}
			dx = -tileOffset;
			while (dx < GameScreen.boardWidth) {
				// The tile that reaches the wrap point is snapped to it, so the pattern restarts
				// in line with angle 0.
				if (dx >= tileBound) {
					dx = tileBound;
					tileBound = Integer.MAX_VALUE;
				}
				GameScreen.drawClipped(g, tile, viewport, dx, height, tile.getWidth(), viewport[1][1] - height, 0, 0);
				dx += tile.getWidth();
			}
		}
	}
}
