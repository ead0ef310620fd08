/*
 * Draws a full-screen dialog that shows either word-wrapped text or a list of items, with optional
 * checkboxes, counts and greyed-out rows, plus two soft-key labels drawn by hand in a 12-pixel
 * strip under the content. The show methods fill the title and line arrays and call layoutContent,
 * which picks the first selection and how many rows fit. paint then draws the background or
 * overlay, the visible window of rows, the scroll arrows and the soft keys. Key presses go first
 * to the soft-key slots, which report to the CommandListener; other keys become game actions that
 * move the selection or send commands to the midlet. Item state from setItemStates must be set
 * before showItems, because layout reads it.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;
import com.ixvovio.game.GameMIDletSMITH;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.List;

public final class DialogCanvas extends FullCanvas {
	/**
	 * When not null, paint has this GameCanvas draw the backdrop instead of drawBackground, and
	 * the dialog rows and soft keys are drawn over it.
	 */
	public GameCanvas overlay = null;	
	private GameMIDletSMITH midlet;
	private int scrollOffset;
	public int w;
	/**
	 * h is the screen height minus the 12-pixel soft-key strip, so the content, the clips and the
	 * background all stop above that strip.
	 */
	public int h;
	/**
	 * Static and set by every constructor from the midlet's font, because the static drawText and
	 * boldFont depend on it.
	 */
	private static Font bodyFont;
	private static final Font softKeyFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
	private static Font boldFont;
	private int lineHeight;
	private String[] titleLines;
	private String[] lines;
	private String[] rightColumn;
	/**
	 * splitLines fills this with one entry per display row, so it has room for 15 rows.
	 */
	private int[] lineIndex = new int[15];
	private int margin;
	private int padding;
	private boolean scrollable;
	private int backgroundColor;
	private int selectedColor;
	private int itemColor;
	public boolean visible;
	private boolean fixedList;
	/**
	 * Row of the selection within the visible window; the first drawn row is selectedIndex minus
	 * this. In fixed lists it keeps its layout value, so selectedIndex works as the scroll
	 * position.
	 */
	private int cursorOffset;
	private int selectedIndex;
	private int contentWidth;
	private int contentHeight;
	private int contentTop;
	private int visibleCount;
	/**
	 * Number of items that splitLines broke in two; DOWN subtracts it so its limit counts items
	 * rather than display rows.
	 */
	private int splitCount;
	public boolean[] checked;
	public boolean[] enabled;
	public int[] counts;
	public int defaultIndex;
	private int scrollBarWidth;
	private int scrollArrowHeight;
	private boolean needsRedraw;
	private CommandListener commandListener;
	/**
	 * leftSoftKey and rightSoftKey are the slots that are drawn and fired, filled by addCommand;
	 * leftCommand and rightCommand remember what setSoftKeys last asked for, so only changed ones
	 * are swapped.
	 */
	private Command leftSoftKey;
	private Command rightSoftKey;
	private Command leftCommand;
	private Command rightCommand;
	/**
	 * The height is cut by 12 for the soft-key strip before setLayout runs the first layout;
	 * defaultIndex is still 0 here, so the selection starts at row 0.
	 */
	public DialogCanvas(GameMIDletSMITH midlet, GameState gameState) {
		this.midlet = midlet;
		titleLines = new String[2];
		scrollOffset = 0;
		selectedIndex = 0;
		bodyFont = GameMIDletSMITH.font;
		lineHeight = bodyFont.getHeight();
		boldFont = Font.getFont(bodyFont.getFace(), Font.STYLE_BOLD, bodyFont.getSize());
		h = getHeight();
		w = getWidth();
		h -= 12;
		scrollBarWidth = 7;
		scrollArrowHeight = 4;
		setLayout(7, 5, true, 0xffffff, 0xff0000, 0);
	}
		
	public final void keyReleased(int keyCode) {
	}
	
	/**
	 * Soft keys are handled first and use up the key. Any other key becomes a game action, acted
	 * on only while the dialog is visible, and a repaint follows only when handleAction reports a
	 * change.
	 */
	public final void keyPressed(int keyCode) {		
		if (handleSoftKey(keyCode))
			return;
			
		boolean needsRepaint = false;
		int action = getGameAction(keyCode);
		int index;
    // On screen state 27 the digit keys 1 to 5 pick a row directly and fire it; KEY_NUM1 is the
    // code of '1', so key 3 gives index 2 when at least three lines exist. lines must be set here,
    // since its length is read.
    if (midlet.screenState == 27 && keyCode >= '1' && keyCode <= '5' && (
        (index = keyCode - KEY_NUM1) < lines.length)) {
        selectedIndex = index;
        action = FIRE;
    }
    if (visible) {
    	needsRepaint = handleAction(action);    	
    }		    
		if (needsRepaint)
			repaint();
		}
		
	/**
	 * Only visible, non-fixed lists highlight a row; text from showText is fixed and scrolls
	 * instead.
	 */
	public final boolean isSelectable() {
		return visible && !fixedList;
	}
	
	/**
	 * The arrays are indexed by item, not by display row. Call this before showItems, because
	 * layoutContent reads counts and defaultIndex, and reset does not clear them; -1 means no
	 * default.
	 */
	public final void setItemStates(boolean[] checked, int[] counts, boolean[] enabled, int defaultIndex) {
		this.checked = checked;
		this.counts = counts;
		this.enabled = enabled;
		this.defaultIndex = defaultIndex;}
	
	public final void showMessage(String string) {
		showText(null, null, string);
	}
	
	/**
	 * Clears item state so layout starts at the top, then wraps to the box width minus margin and
	 * padding on both sides and, when scrollable, room for the arrows: with w 176 and the default
	 * layout, 176 - 24 - 13 = 139 pixels. The result is a fixed list.
	 */
	public final void showText(String title, String subtitle, String message) {
		setItemStates(null, null, null, -1);
		reset();
		titleLines[0] = title;
		titleLines[1] = subtitle;
		lines = wrapText(message, w - (margin + padding) * 2 - (scrollable ? 5 + scrollBarWidth + 1 : 0), bodyFont);
		visible = true;
		fixedList = true;
		layoutContent();
	}
	
	public final void showList(String[] items) {
		showItems(null, null, items, false);
	}
	
	/**
	 * Items of a non-fixed list are split at newlines during layout; a fixed list is shown as
	 * given.
	 */
	public final void showItems(String title, String subtitle, String[] items, boolean fixed) {
		reset();
		titleLines[0] = title;
		titleLines[1] = subtitle;
		lines = items;
		rightColumn = null;
		visible = true;
		fixedList = fixed;
		layoutContent();}
	
	public final void setMessage(String text) {
		showMessage(text);
	}
			
	/**
	 * Once a list exists, the new items replace it without layoutContent, so the selection, the
	 * window and visibleCount stay as they were and no newline splitting takes place.
	 */
	public final void updateList(String[] items) {
		if (lines == null)
			showList(items);
		else {
			visible = true;
			lines = items;
		}
	}
	
	/**
	 * Hides the dialog and drops the lines, titles and both soft keys, but leaves the item-state
	 * arrays and selectedIndex as they are.
	 */
	public final void reset() {
		visible = false;
		lines = null;
		rightColumn = null;
		setSoftKeys(null, null);
		titleLines[0] = null;
		titleLines[1] = null;
		
	}
	
	public final void setLayout(int margin, int padding, boolean scrollable, int backgroundColor, int selectedColor, int itemColor) {
		this.margin = margin;
		this.padding = padding;
		this.scrollable = scrollable;
		this.backgroundColor = backgroundColor;
		this.selectedColor = selectedColor;
		this.itemColor = itemColor;
		layoutContent();}
	
	/**
	 * With counts, row 0 is skipped, which matches UP's lower bound of 1; otherwise defaultIndex
	 * is used unless it is -1, and 0 after that. The cursor starts on the same row, so the window
	 * begins at row 0.
	 */
	private void layoutContent() {
		if (counts != null) {
			cursorOffset = selectedIndex = 1;
		} else if (defaultIndex != -1) {
			selectedIndex = defaultIndex;
			cursorOffset = selectedIndex;
		} else
			cursorOffset = selectedIndex = 0;
		splitCount = 0;
		contentTop = GameCanvas.clipY;
		if (scrollOffset > 0)
			contentTop += scrollOffset;
		// 15 more pixels stay free at the bottom, beyond both margins.
		contentHeight = h - contentTop - margin * 2 - 15;
		contentWidth = w - margin * 2;
		if (lines != null) {
			if (!fixedList)
				splitLines(lines);
			visibleCount = lines.length;
		}
		int offset = 0;
		if (titleLines[0] != null) {
			offset++;
			if (titleLines[1] != null)
				offset++;
		}
		// Example with h 196, clipY 0, margin 7, padding 5, lineHeight 15 and no title:
		// contentHeight is 196 - 0 - 14 - 15 = 167, and (167 - 10) / 15 gives 10 rows. With lines
		// null, visibleCount keeps its earlier value before this min.
		visibleCount = Math.min(visibleCount, (contentHeight - 2 * padding - offset * lineHeight)/lineHeight);		
	}
	
	// Splits items at their first newline; lineIndex holds, per display line,
	// the number of extra lines that splitting added before it.
	public final void splitLines(String[] items) {
		Vector temp = new Vector();
		int count = 0;
    int k = 0;
    splitCount = 0;
    for (int i = 0; i < items.length; i++) {
        // Only the first newline splits; later newlines stay in the second half. Example: items
        // "A\nB" and "C" give rows A, B, C with lineIndex 0, 1, 1, so row minus lineIndex gives
        // items 0, 0, 1.
        if (items[i].indexOf("\n") != -1) {
            String s = items[i].substring(0, items[i].indexOf("\n"));
            temp.addElement(s);
            lineIndex[count++] = k++;
            s = items[i].substring(items[i].indexOf("\n") + 1,
                items[i].length());
            temp.addElement(s);
            lineIndex[count++] = k;
            splitCount++;
        } else {
            lineIndex[count++] = k;
            temp.addElement(items[i]);
        }
    }
    lines = new String[temp.size()];
    for (int j = 0; j < temp.size(); j++)
        lines[j] = (String) temp.elementAt(j);
	}
	
	/**
	 * Turns the selected item number into a row by adding lineIndex at that position: in the
	 * example above, item 1 gives 1 + 1 = 2, the row of C. A selection past the 15 entries gives
	 * 0.
	 */
	public final int getSelectedIndex() {
		if (selectedIndex < lineIndex.length)
            return selectedIndex + lineIndex[selectedIndex];
        else
        	return 0;
	}
	
	/**
	 * Uses the same item-to-row mapping as getSelectedIndex and returns that row's text; with no
	 * lines, or a selection past 15, it returns an empty string.
	 */
	public final String getSelectedText() {
        if ((this.lines != null) && selectedIndex < lineIndex.length)
        	return lines[selectedIndex + lineIndex[selectedIndex]];
        else
        	return "";
	}

			
	/**
	 * Returns whether to repaint: true for moves and for the LEFT and RIGHT commands, false for
	 * unmapped actions and for FIRE when it sends the midlet's leftCommand.
	 */
	private boolean handleAction(int action) {
    Command command = null;
    boolean needsRepaint = true;
    int minIndex;
    int maxIndex;
    switch (action) {
        // These are the commands that the < n > markers on count rows point to.
        case LEFT:
            command = midlet.decreaseCommand;
            break;
        case RIGHT:
            command = midlet.increaseCommand;
            break;
        case UP:
        	  minIndex = 0;
        	  if (counts != null) 
        	  	minIndex++;
          if (selectedIndex > minIndex) {
              selectedIndex--;
              if (!fixedList && cursorOffset > 0)
                  cursorOffset--;
          }
          break;
        case DOWN:
            // The last item index is rows minus one minus splits. In a fixed list selectedIndex is
            // the top row, so it stops once the last row is in view: 20 wrapped lines with 10
            // visible give a limit of 19 - 9 = 10.
            maxIndex = lines.length - 1 - splitCount;
            if (fixedList)
                maxIndex -= visibleCount - 1;
            if (selectedIndex < maxIndex) {
                selectedIndex++;
                // The cursor moves down until it reaches the window's last row; after that the
                // window scrolls instead.
                if (!fixedList && cursorOffset < visibleCount - 1 - splitCount)
                    cursorOffset++;
            }
            break;
        // FIRE confirms with List.SELECT_COMMAND only when the title is Commands.selectTitle; any
        // other dialog sends the midlet's leftCommand.
        case FIRE:
            if ((titleLines[0] != null)
                    && (titleLines[0].equals(Commands.selectTitle))) {
                command = List.SELECT_COMMAND;
            } else {
                command = midlet.leftCommand;
                needsRepaint = false;
            }
            break;
        default:
            needsRepaint = false;
            break;
    }
    // Commands go to the midlet directly, not through commandListener.
    if (command != null)
        midlet.commandAction(command, this);
    return (needsRepaint);	
	}

	/**
	 * Draws within a clip on the content box, from row selectedIndex - cursorOffset up to
	 * visibleCount rows or the end of lines, so lines must be set. At the end the clip returns to
	 * the area above the strip, and the caller's font and colour are restored.
	 */
	private void drawContent(Graphics g) {
    int color = g.getColor();
    Font font = g.getFont();
    g.setFont(bodyFont);
    g.setClip(margin, margin + contentTop, contentWidth, contentHeight);
    g.setColor(backgroundColor);
    g.fillRect(margin, margin + contentTop, contentWidth, contentHeight);
    int i = selectedIndex - cursorOffset;
    int j = Math.min(selectedIndex - cursorOffset + visibleCount, lines.length);
    int lineX = margin + padding;
    // Right edge for count and right-column text, which use anchor 24 (TOP|RIGHT); titles use 17
    // (TOP|HCENTER).
    int valueRight = w - lineX - 3;
    if (checked != null)
        lineX += lineHeight;
    int lineY = margin + contentTop;
    int dy = lineHeight - 1;
    if (titleLines[0] != null) {
        g.setFont(bodyFont);
        drawText(g, titleLines[0], w >> 1, lineY + 5, 0xff0000, 0, 17);
        lineY += dy + 5;
        if (titleLines[1] != null) {
            drawText(g, titleLines[1], w >> 1, lineY, 0xff0000, 0, 17);
            lineY += dy;
        }
    }
    lineY += padding;
    for (int k = i; k < j; k++) {
        int lineColor, style;
        // The row's item: a split item's two rows share one, and the selection and the per-item
        // arrays go by it.
        int item = fixedList ? k : k - lineIndex[k];
        if (isSelectable() && item == selectedIndex) {
            lineColor = selectedColor;
            style = 0;
        } else if (fixedList) {
            lineColor = itemColor;
            style = backgroundColor;
        } else {
            if (enabled != null)
                lineColor = enabled[item] ? itemColor : 0xd0d0d0;
            else
                lineColor = itemColor;
            style = backgroundColor;
        }
        if (checked != null) {
            // The box is lineHeight - 3 pixels square, and a checked item gets both diagonals.
            int size = lineHeight - 3;
            int x = lineX - lineHeight;
            int y = lineY;
            g.setColor(lineColor);
            g.drawRect(x + 1, y + 1, size, size);
            if (checked[item]) {
                g.drawLine(x + 1, y + 1, size + (x + 1), size + (y + 1));
                g.drawLine(size + (x + 1), y + 1, x + 1, size + (y + 1));
            }
        }
        drawText(g, lines[k], lineX, lineY, lineColor, style, Graphics.TOP | Graphics.LEFT);
        if (counts != null) {
            String str1 = null;
            // The selected count is framed by arrows, the others by spaces.
            if (isSelectable() && item == selectedIndex)
                str1 = "< " + counts[item] + " >";
            else
                str1 = "   " + counts[item] + "   ";
            drawText(g, str1, valueRight, lineY, lineColor, style, 24);
        }
        if (rightColumn != null)
            drawText(g, rightColumn[k], valueRight, lineY, lineColor, style, 24);
        lineY += lineHeight;
    }

    // Arrows appear only when rows are hidden and the layout is scrollable; they start below the
    // title lines and padding, like the rows.
    if (lines.length > visibleCount && scrollable) {
        int sbX = margin + contentWidth - 5 - scrollBarWidth;
        int sbY = margin + contentTop;
        if (titleLines[0] != null) {
            sbY += dy + 5;
            if (titleLines[1] != null)
                sbY += dy;
        }
        sbY += padding;
        g.setColor(0);
        int n;
        int i2;
        // The up arrow widens by one pixel per side on each row and shows when rows are hidden
        // above; the down arrow narrows and ends at the bottom of the last drawn row when rows
        // remain below.
        if (i > 0) {
        	int midX = sbX + scrollBarWidth / 2;
            for (n = 0; n < scrollArrowHeight; n++)
                g.drawLine(midX - n, sbY + n, midX + n, sbY + n);
        }
        if (j < lines.length) {
        	int sby2 = sbY + ((j - i) * lineHeight - scrollArrowHeight);
            for (i2 = 0; i2 < scrollArrowHeight; i2++)
                g.drawLine(sbX + i2, sby2 + i2,
                    sbX + scrollBarWidth - i2 - 1, sby2 + i2);
        }
    }
    g.setClip(0, 0, w, h);
    g.setFont(font);
    g.setColor(color);
	}
	
	// Breaks text into lines no wider than columnWidth, breaking at the last space where possible
	public static final String[] wrapText(String str, int columnWidth, Font f) {
    int strLen = str.length();
    int lineStart = 0;
    int width = 0;

    // The starting capacity is a guess at the line count from the total width; columnWidth must be
    // above zero for this division.
    Vector stringList = new Vector(
        f.stringWidth(str) / columnWidth, 4);
    for (int index = 0; index < strLen; ) {
        char c;
        int spaceIndex = -1;
        while (index < strLen
                && (c = str.charAt(index)) != '\n') { // index and pixels used in each line
            // Each character's width is added before the test, and width restarts at 0 on every
            // line.
            if ((width += f.charWidth(c)) <= columnWidth) {
                if (c == ' ')
                    spaceIndex = index;
                index++;
            } else
                break;
        }
        boolean noSpace = false;
        // A stop on a space or newline ends the line there, and the separator is skipped. A stop
        // inside a word goes back to the last space seen; with none, noSpace keeps lineStart on
        // the character that did not fit. Example with 5-pixel characters and width 40: "hello
        // world" stops at the r, goes back to the space at 5, and gives "hello" then "world".
        if(index<strLen)
	        switch(str.charAt(index))
	        {
	            case '\n':
	            case ' ':
	                break;         
	            default:
	                if (spaceIndex > 0)
	                    index = spaceIndex;
	                else{
	                    noSpace = true;
	                }
	        }
        // Empty text gives an empty array; a final newline adds no empty line, but two newlines in
        // a row give one.
        stringList.addElement(index > lineStart ? str.substring(lineStart, index) : "");
        lineStart = ++index;
        if (noSpace)
            lineStart = --index;
        width = 0;
    }
    String[] lines = new String[stringList.size()];
    for (int i = 0; i < lines.length; i++)
        lines[i] = (String) stringList.elementAt(i);
    return lines;
	}
	/**
	 * Style 0 draws in boldFont. Afterwards the font is always set to bodyFont, not to whatever
	 * the caller had.
	 */
	public static final void drawText(Graphics g, String s, int x, int y, int color, int style, int anchor) {
		g.setColor(color);
    if (style == 0)
        g.setFont(boldFont);
    g.drawString(s, x, y, anchor);
    g.setFont(bodyFont);
	}
	
	
	/**
	 * Fills everything above the soft-key strip with white and frames it in red, 6 pixels in from
	 * the edge.
	 */
	private void drawBackground(Graphics g) {
		g.setColor(0xffffff);
		g.fillRect(0, 0, w, h);
		g.setColor(0xff0000);
		g.drawRect(6, 6, w - 14 + 1, h - 14 + 1);
		
	}
	
	/**
	 * Clears the strip below h and writes the labels of the two slots at its bottom corners; the
	 * clip is left on the strip.
	 */
	public final void drawSoftKeys(Graphics g) {
			g.setClip(0, h, w, 12);
			g.setColor(0xffffff);
			g.fillRect(0, h, w, 12);
			g.setColor(0xff0000);
			g.setFont(softKeyFont);
			Command command;
			if ((command = leftSoftKey) != null)
			{
				g.drawString(command.getLabel(), 1, h + 12 - 1, Graphics.BOTTOM | Graphics.LEFT);
			}
			if ((command = rightSoftKey) != null)
				g.drawString(command.getLabel(), w - 1, h + 12 - 1, Graphics.BOTTOM | Graphics.RIGHT);	
	}
	
	/**
	 * Fills the left slot first, then the right one; a command that arrives while both are taken
	 * is dropped.
	 */
	public final void addCommand(Command cmd) {
		if (cmd != null) {
			if (leftSoftKey == null) {
				leftSoftKey = cmd;
				return;
			} else if (rightSoftKey == null) {
				rightSoftKey = cmd;
				return;
			}
		}
	}
	
	/**
	 * Clears whichever slot holds this same Command and repaints only the strip.
	 */
	public final void removeCommand(Command cmd) {
		if (leftSoftKey == cmd)
			leftSoftKey = null;
		if (rightSoftKey == cmd)
			rightSoftKey = null;
		repaint(0, h, w, 12);
	}
	
	/**
	 * Takes the right command first, and layoutVariant 1 swaps the pair. A slot is replaced only
	 * when its command changed, and the new one goes into the first free slot, which need not be
	 * the side it was passed for.
	 */
	public final void setSoftKeys(Command rightCommand, Command leftCommand) {
		if (GameMIDletSMITH.layoutVariant == 1) {
			Command temp = leftCommand;
			leftCommand = rightCommand;
			rightCommand = temp;
		}
		if (leftCommand != this.leftCommand) {
			removeCommand(this.leftCommand);
			if (leftCommand != null) {
				addCommand(leftCommand);
			}
		}
		if (rightCommand != this.rightCommand) {
			removeCommand(this.rightCommand);
			if (rightCommand != null)
				addCommand(rightCommand);
		}
		this.leftCommand = leftCommand;
		this.rightCommand = rightCommand;
		// A repaint is asked for only when a command is set and needsRedraw is false, which paint
		// leaves only after drawing without an overlay.
		if ((leftCommand != null || rightCommand != null) && !needsRedraw)
			repaint();
	}
	
	public final void setCommandListener(CommandListener listener) {
		commandListener = listener;
	}
	
	/**
	 * KEY_SOFTKEY1 and KEY_SOFTKEY2 are the FullCanvas soft-key codes. An empty slot returns
	 * false, so the key goes on to the game actions. setCommandListener must have been called
	 * before a filled soft key is pressed.
	 */
	private boolean handleSoftKey(int keyCode) {
		Command cmd = null;
		switch (keyCode) {
			case KEY_SOFTKEY1:
				cmd = leftSoftKey;
				break;
			case KEY_SOFTKEY2:
				cmd = rightSoftKey;
				break;
			default:
				break;
		}
		
		if (cmd != null) {
			commandListener.commandAction(cmd, this);
			repaint(0, h, w, 12);
			return true;
		}
		return false;
		
	}
	
	public final void markDirty() {
		needsRedraw = true;
	}
	
	/**
	 * markDirty sets needsRedraw on every paint, so without an overlay the background is always
	 * redrawn and the flag cleared; with an overlay the flag stays true. Content and soft keys are
	 * drawn last, on top.
	 */
	public final void paint(Graphics g) {
	    markDirty();
	    if (overlay != null)
	    {
	      g.setClip(GameCanvas.clipX, GameCanvas.clipY, w, h);
	      overlay.paint(g);
	    }
	    else if (needsRedraw)
	    {
	      needsRedraw = false;
	      drawBackground(g);
	    }
	    if (visible) {
	      drawContent(g);
	    }
	    drawSoftKeys(g);
	}
}
