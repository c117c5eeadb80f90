/*
 * A single-line text entry widget. It draws an optional grey label followed by the current text,
 * which is held in the inherited label field. In input mode 1 it masks the text as asterisks, and
 * it adds a bar caret while editable and selected. paint advances blinkTick on every call. Between
 * show and hide, each onEnter call shifts the text left. When ScrollList.inputPending is set,
 * onEnter clears it and hands the text to the listener. setListener is what makes the field
 * editable, so a field without a listener never draws a caret.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class InputField extends Widget{
	
	private String labelText;
	private int labelWidth;
	public int maxLength = -1;
	private boolean bordered = false;
	private int inputMode;
	private Font font = MainCanvas.fontSmall;
	private int scrollX = 0;
	private boolean scrolling;
	private InputListener listener;
	private int blinkTick = 0;

	/**
	 * This replaces any width set before it, leaving a 10-pixel margin on each side. On a
	 * 240-pixel screen the width becomes 220. It also forces the height to 30, so it must run
	 * after setFont, which resets height to the font height.
	 */
	public void initLayout(){
		x = 10;
		bordered = true;
		width = PagedCanvas.screenWidth - (x << 1);
		height = 30;
	}

	public void setLabelText(String text){
		labelText = text;
		// The width is measured with the font current at this call. A later setFont does not
		// remeasure it.
		labelWidth = font.stringWidth(labelText);
	}

	public void setInputMode(int mode){
		inputMode = mode;
	}

    /**
     * A null listener is ignored. The field's editable state and any earlier listener stay as they
     * were.
     */
    public void setListener(InputListener listener){
        if (listener != null){
        	this.editable = true;
            this.listener = listener;
        }
    }

    public void setFont(Font font){
    	this.font = font;
        height = this.font.getHeight();
    }
	
	public InputField(int fieldX, int fieldY, String text){
		super(fieldX, fieldY, text);
		inputMode = 0;
		this.enabled = true;
		this.focusable = true;
		height= font.getHeight();
		this.caption = "文本框";
		layoutMode = 2;
		this.attached=true;
		label=null;
	}

	public void update(){}

	public void paint(Graphics g){
		if (font == null) {
			g.setFont(MainCanvas.fontSmall);
		} else {
			g.setFont(font);
		}
		if (this.visible){
			// The counter runs from 0 to 100 and then restarts at 0. The caret is drawn only when
			// the counter is a multiple of ten, so roughly one frame in ten shows it.
			if(this.blinkTick++ > 99){
				this.blinkTick = 0;
			}

			// The four rounded rectangles are each inset one more pixel, giving a layered border
			// around a white interior. The two white strips that follow fill the inner right and
			// bottom edges.
			if (bordered){
				g.setColor(0x57A2E5);
				g.fillRoundRect(x, y, width, height, 5, 5);

				g.setColor(0xE5E6EA);
				g.fillRoundRect(x + 1, y + 1, width - 2, height - 2, 5, 5);

				g.setColor(0xF1F5F8);
				g.fillRoundRect(x + 2, y + 2, width - 4, height - 4, 5, 5);

				g.setColor(0xFFFFFF);
				g.fillRoundRect(x + 3, y + 3, width - 6, height - 6, 5, 5);

				g.setColor(0xFFFFFF);
				g.fillRect(x + width - 3, y + 3, 2, height - 3 - 2);

				g.setColor(0xFFFFFF);
				g.fillRect(x + 3, y + height - 3, width - 6, 2);
			}
			// The clip is the field's width but 10 pixels taller than its box. It is reset to the
			// full screen after the text is drawn, so painting that follows is not confined to
			// this field.
			g.setClip(x, y, width, height+10);

			if (labelText != null){
				g.setColor(0x888888);
				g.drawString(labelText, x+10, y, 20);
			}
			if (bordered){
				g.setColor(0);
			}else if (selected){
				g.setColor(0xF2F2F2);
			}else{
				g.setColor(0xEDEDED);
			}
			if (label != null){
				// The text starts after a 10-pixel margin, a 2-pixel gap and the label's measured
				// width, then is shifted by scrollX.
				int ax = x+10 + 2 + scrollX + labelWidth;
				int ay = y;
				if (labelText != null) {
					if (inputMode != 1){
						// This centres the text vertically. With height 30 and a 16-pixel font, yy
						// is y + 7.
						int yy=y+(height-g.getFont().getHeight()>>1);
						if (this.editable && selected && (blinkTick % 10 == 0)){
							g.drawString(new StringBuffer(String.valueOf(label)).append('|').toString(), ax, yy, 20);
						}else{
							g.drawString(label, ax, yy, 20);
						}
					}else{
						// 密码模式以星号显示
						if (this.editable && selected && (blinkTick % 10 == 0)){
							// The mask is always six asterisks whatever the text length. Empty
							// text shows only the caret, or nothing when the caret is off.
							if (label.length() > 0){
								g.drawString("******|", ax, ay, 20);
							}else{
								g.drawString("|", ax, ay, 20);
							}
						}else if (label.length() > 0){
							g.drawString("******", ax, ay, 20);
						}
					}
				} else {
					// Without labelText, plain text is drawn from x + scrollX + 10. Both password
					// branches still use ax.
					if (inputMode != 1){
						if (this.editable && selected && (blinkTick % 10 == 0)){
							g.drawString(new StringBuffer(label).append('|').toString(), x + scrollX + 10, ay, 20);
						}else{
							g.drawString(label, x + scrollX + 10, ay, 20);
						}
					}else{
						if (this.editable && selected && (blinkTick % 10 == 0)){
							if (label.length() > 0){
								g.drawString("******|", ax, ay, 20);
							}else{
								g.drawString("|", ax, ay, 20);
							}
						}else if (label.length() > 0){
							g.drawString("******", ax, ay, 20);
						}
					}
				}
			}
			g.setClip(0, 0, PagedCanvas.screenWidth, PagedCanvas.screenHeight);
		}
		// A bordered field gets a drawn frame. A borderless one gets image "29" tiled across the
		// full screen width.
		if (this.selected){
			if (bordered){
				Widget.drawFrame(g, x, y, width, height, -1);
			}else{
				ImageUtil.tileHorizontal(g, ImageResources.getInstance().loadImage("29"), x, y, PagedCanvas.screenWidth, ImageResources.getInstance().loadImage("29").getHeight());
			}
		}
	}

	public void onEnter(){
		if (this.visible && scrolling){
			scrollX -= 2;
			// Scrolling wraps around. With width 220, once scrollX passes -220 it jumps to 220, so
			// the text re-enters from the right.
			if (scrollX < -this.width){
				scrollX = this.width;
			}
		}
		// inputPending is a static flag shared through ScrollList. Because it is cleared before
		// the listener runs, any attached field checked afterward sees it already cleared.
		if (ScrollList.inputPending && this.attached){
			ScrollList.inputPending = false;
			if (listener != null){
				// The mode passed is always the constant 1, not this field's inputMode.
				listener.onInput(name, 1, this.label);
			}
		}
	}
	
	public void show(){
		scrolling = true;
	}
	
	public void hide(){
		scrolling = false;
		// Resetting the offset makes the next show start from the unscrolled position.
		this.scrollX = 0;
	}
	
}
