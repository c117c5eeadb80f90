/*
 * Multi-line text box widget. setText wraps the text with CommonUtils.wrapText at the current
 * width and keeps at most visibleLineCount lines, ending with "..." when text is cut; setHintText
 * wraps a hint that is drawn in grey while there is no text. paint draws a layered rounded frame,
 * then the hint or the text, with a cursor that blinks by cursorTick. When ScrollList.inputPending
 * is set and the field is attached, onEnter clears that flag and the keys, then reports the label,
 * which setText sets to the raw text, to the listener with index 1.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 文本编辑区域
 */
public final class TextAreaField extends Widget {
	private int visibleLineCount;
	private String[] displayLines;
	private String[] hintLines;
	public int maxLength;
	public boolean wrapMode;
	private InputListener listener;
	/**
	 * Counts paints from 0 to 100 and then wraps to 0; the cursor shows when it is a multiple of
	 * 10, so on 11 of every 101 paints.
	 */
	private int cursorTick;

	public TextAreaField(int x, int y, String name) {
		super(x, y, name);
		this.visibleLineCount = 0;
		this.displayLines = new String[0];
		this.maxLength = -1;
		this.wrapMode = false;
		this.cursorTick = 0;
		this.enabled = true;
		this.focusable = true;
		this.attached = true;
		this.height = (MainCanvas.fontSmallHeight + 4) * 5;
		this.width = PagedCanvas.screenWidth - 40;
		this.caption = "文本区域";
		// Lines that fit the height: with the default height and a 12-pixel font, (12+4)*5 = 80
		// gives 80/12 = 6. paint recomputes it because owners may reassign height.
		this.visibleLineCount = height / MainCanvas.fontSmallHeight;
		this.layoutMode = 3;
		this.label = null;
	}

	public void setTextListener(InputListener listener) {
		this.listener = listener;
	}

	public void paint(Graphics g) {
		if (!visible) {
			return;
		}
		visibleLineCount = height / MainCanvas.fontSmallHeight;
		if (this.cursorTick++ > 99) {
			this.cursorTick = 0;
		}
		g.setColor(0x57a2e5);
		g.fillRoundRect(x, y, width, height, 5, 5);
		g.setColor(0xe5e6ea);
		g.fillRoundRect(x + 1, y + 1, width - 2, height - 2, 5, 5);
		g.setColor(0xf1f5f8);
		g.fillRoundRect(x + 2, y + 2, width - 4, height - 4, 5, 5);
		g.setColor(0xFFFFFF);
		g.fillRoundRect(x + 3, y + 3, width - 6, height - 6, 5, 5);
		g.setColor(0xFFFFFF);
		g.fillRect(x + width - 3, y + 3, 2, height - 3 - 2);
		g.setColor(0xFFFFFF);
		g.fillRect(x + 3, y + height - 3, width - 6, 2);
		g.setColor(borderColor);
		if (selected) {
			Widget.drawFrame(g, x, y, width, height, -1);
		}
		// With no lines to show, the hint is drawn in grey; with no hint either, only the blinking
		// cursor is drawn.
		if ((this.displayLines == null) || (this.displayLines.length == 0)) {
			if ((this.hintLines != null) && (this.hintLines.length != 0)) {
				g.setColor(0xCCCCCC);
				drawLines(g, hintLines, x + 3, y);
			} else {
				g.setColor(0x000000);
				if ((selected) && (this.cursorTick % 10 == 0)) {
					g.drawString("|", x + 3, y, 20);
				}
			}
		} else {
			g.setColor(0x000000);
			drawLines(g, displayLines, x + 3, y);
		}
	}

	public void onEnter() {
		if (ScrollList.inputPending && (attached)) {
			ScrollList.inputPending = false;
			MainCanvas.currentKeys = 0;
			if (this.listener != null) {
				this.listener.onInput(name, 1, this.label);
			}
		}
	}

	public void show() {
	}

	public void hide() {
	}

	public void update() {
	}

	public void setHintText(String text) {
		if (text == null) {
			return;
		}
		String[] lines = CommonUtils.wrapText(text,
				MainCanvas.fontSmall, width);
		hintLines = new String[lines.length];
		for (int i = 0; i < lines.length; i++) {
			hintLines[i] = lines[i];
		}
	}

	public void setText(String text) {
		if (text == null) {
			return;
		}
		this.label = text;
		String[] lines = CommonUtils.wrapText(text,
				MainCanvas.fontSmall, width);
		displayLines = new String[visibleLineCount];
                if (lines.length > visibleLineCount) {
                    for (int i = 0;i < visibleLineCount - 1; i++) {
                            displayLines[i] = lines[i];
                    }
                    displayLines[visibleLineCount - 1] = lines[visibleLineCount - 1].substring(0, lines[visibleLineCount - 1].length() - 2).concat("...");
                } else if (lines.length == visibleLineCount) {
                    for (int i = 0;i < visibleLineCount - 1; i++) {
                            displayLines[i] = lines[i];
                    }
                    // When the count matches exactly, "..." is added only if the last line is
                    // still wider than width.
                    if (MainCanvas.fontSmall.stringWidth(lines[visibleLineCount - 1]) > width) {
                            displayLines[visibleLineCount - 1] = lines[visibleLineCount - 1].substring(0, lines[visibleLineCount - 1].length() - 2).concat("...");                            
                    } else {
                        displayLines[visibleLineCount - 1] = lines[visibleLineCount - 1];
                    }  
                } else {
                    displayLines = new String[lines.length];
                    for (int i = 0; i < lines.length; i++) {
                            displayLines[i] = lines[i];
                    } 
                }
		
	}

	/**
	 * Lines are drawn fontSmallHeight apart from y with anchor 20 (TOP|LEFT); the cursor is
	 * appended to the last line.
	 */
	private void drawLines(Graphics g, String[] lines, int x, int y) {
		if (lines.length == 0) {
			if ((selected) && (this.cursorTick % 10 == 0)) {
				g.drawString("|", x, y, 20);
			}
			return;
		}
		for (int i = 0; i < lines.length; i++) {
			if (i == lines.length - 1) {
				if ((selected) && (this.cursorTick % 10 == 0)) {
					g.drawString(lines[i] + '|', x, y + i
							* MainCanvas.fontSmallHeight, 20);
				} else {
					g.drawString(lines[i], x, y + i
							* MainCanvas.fontSmallHeight, 20);
				}
			} else {
				g.drawString(lines[i], x, y + i
						* MainCanvas.fontSmallHeight, 20);
			}
		}
	}
}
