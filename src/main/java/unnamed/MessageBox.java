/*
 * Draws one modal message overlay whose state is held almost entirely in static fields, so only
 * one box exists at a time and show, paint and handleKey all act on it. show sets the mode, wraps
 * the text and records the soft-key labels and callbacks. paint draws the tiled backdrop and then,
 * depending on mode, the text, a spinner with marquee, or a white page. handleKey closes the box
 * on a soft key and fires the matching callback. The constructor must run before show or
 * setMarquee, because it sets the font and line width they use.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class MessageBox {
	private static int textWidth = 100;
	private static int lineWidth = 0;
	private static Font font;
	private static String leftText;
	private static String rightText;
	private static String[] lines;
	private static int linesHeight;
	private static int maxLineWidth;
	private static char[] marqueeChars;
	private static int marqueeWidth;
	public static int mode;
	public static boolean visible = false;
	private static String leftAction;
	private static Callback leftListener;
	private static String rightAction;
	private static Callback rightListener;
	/**
	 * Per-instance counter that picks the raised marquee character; it cycles through 0 to 101.
	 */
	private int marqueeIndex;
	/**
	 * Number of paints left before a mode-3 box closes itself.
	 */
	private static int countdown;
	
	public MessageBox() {
		super();
		MessageBox.font = MainCanvas.fontMedium;
		MessageBox.textWidth = PagedCanvas.screenWidth - 40;
		// Wrap width leaves room for the icon and padding: for a 240 px screen and a 16 px icon,
		// textWidth is 200 and lineWidth is 200-5-5-16-5 = 169.
		MessageBox.lineWidth = MessageBox.textWidth - 5 - 5 - ImageResources.getInstance().loadImage("46").getWidth() - 5;
	}
	
	public final void paint(Graphics g) {
		// Each mode draws over this tiled backdrop; a mode not handled below shows only the
		// backdrop.
		ImageUtil.tileFill(g,ImageResources.getInstance().loadImage("18"),0,0,PagedCanvas.screenWidth,PagedCanvas.screenHeight);
		switch(MessageBox.mode) {
			case 0: {
				MessageBox.drawLines(g);
				MessageBox.drawBottomTexts(g);
				break;
			}
			case 2: {
				// Set on every spinner frame, so it stays at 500 for as long as the spinner is
				// shown.
				MainCanvas.idleTicks = 500;
				int spinnerY = (PagedCanvas.screenHeight >> 1) - 10;
				if(++ImageUtil.spinnerFrame > 100) {
					ImageUtil.spinnerFrame = 0;
				}
				
				// Anchor 3 centres the frame on the point; the frame index cycles through eight
				// images.
				g.drawImage(ImageResources.getInstance().loadImage(ImageResources.dynamicFrameNames[ImageUtil.spinnerFrame % 8]),PagedCanvas.screenWidth >> 1,spinnerY,3);
				if(MessageBox.marqueeChars != null) {
					g.setColor(0xFFFFFF);
					g.setFont(MessageBox.font);
					char[] chars = MessageBox.marqueeChars;
					// Centring uses the measured string width, while each character sits in a slot
					// one reference character wide, with anchor 17 centring it horizontally at the
					// slot's left edge.
					int textX = PagedCanvas.screenWidth - MessageBox.marqueeWidth >> 1;
					int textY = (PagedCanvas.screenHeight >> 1) + (ImageResources.spinnerHeight >> 1);
					if(this.marqueeIndex++ > 100) {
						this.marqueeIndex = 0;
					}
					
					// the current character is drawn 2 pixels higher than the others
					int raised = this.marqueeIndex % chars.length;
					int n;
					for(n = 0; n < chars.length; ++n) {
						if(raised == n) {
							g.drawChar(chars[n],textX + n * MessageBox.font.charWidth('\u56fd'),textY - 2,17);
						}
						else {
							g.drawChar(chars[n],textX + n * MessageBox.font.charWidth('\u56fd'),textY,17);
						}
					}
					
					g.setFont(MainCanvas.fontSmall);
				}
				MessageBox.drawBottomTexts(g);
				break;
			}
			case 4: {
				g.setColor(0xFFFFFF);
				g.fillRect(0,0,PagedCanvas.screenWidth,PagedCanvas.screenHeight);
				g.setColor(0);
				break;
			}
			case 3: {
				MessageBox.drawLines(g);
				// countdown starts at 15 in show, so the box closes on the sixteenth paint, when
				// it drops to -1.
				if(--MessageBox.countdown < 0) {
					MessageBox.countdown = 0;
					MessageBox.reset();
				}
				break;
			}
		}
		
		g.setFont(MainCanvas.fontBold);
	}
	
	/**
	 * Needs the font set by the constructor; wakes the loop so the new text gets painted.
	 */
	public static void setMarquee(String text) {
		MessageBox.marqueeChars = text.toCharArray();
		MessageBox.marqueeWidth = MessageBox.font.stringWidth(text);
		MainCanvas.wakeLoop();
	}
	
	private static void drawLines(Graphics g) {
		// Centres the icon, a 5 px gap and the longest line as one block. For example, a 240 px
		// screen, a 120 px line and a 16 px icon give left = 99 >> 1 = 49, with text at 70. The
		// top is (screenHeight - linesHeight) >> 1, since subtraction binds before the shift.
		int left = (PagedCanvas.screenWidth - MessageBox.maxLineWidth - ImageResources.getInstance().loadImage("46").getWidth() - 5) >> 1;
		g.drawImage(ImageResources.getInstance().loadImage("46"),left,PagedCanvas.screenHeight - MessageBox.linesHeight >> 1,20);
		left += 5 + ImageResources.getInstance().loadImage("46").getWidth();
		g.setColor(0xF2B755);
		g.setFont(MessageBox.font);
		CommonUtils.drawLines(g,MessageBox.lines,left,PagedCanvas.screenHeight - MessageBox.linesHeight >> 1,20);
		g.setFont(MainCanvas.fontSmall);
	}
	
	private static void drawBottomTexts(Graphics g) {
		int barHeight = PagedCanvas.titleBarHeight;
		// The bar is drawn when a left label exists or the right label is non-empty; && binds
		// before ||.
		if(MessageBox.leftText != null || MessageBox.rightText != null && !MessageBox.rightText.equals("")) {
			ImageUtil.tileHorizontal(g,ImageResources.getInstance().loadImage("16"),0,PagedCanvas.screenHeight - barHeight,PagedCanvas.screenWidth,barHeight);
		}
		
		// Half the space the medium font leaves in the bar; bottom-anchored text at screenHeight
		// minus this is centred in the bar.
		int textOffset = barHeight - MainCanvas.fontMediumHeight >> 1;
		if(MessageBox.leftText != null) {
			g.setFont(MainCanvas.fontMedium);
			g.setColor(0xE7E7E7);
			// Anchor 36 is bottom-left; 40 below is bottom-right, so the right label ends at the
			// screen edge.
			g.drawString(MessageBox.leftText,4,PagedCanvas.screenHeight - textOffset,36);
		}
		
		if(MessageBox.rightText != null) {
			g.setFont(MainCanvas.fontMedium);
			g.setColor(0xE7E7E7);
			g.drawString(MessageBox.rightText,PagedCanvas.screenWidth,PagedCanvas.screenHeight - textOffset,40);
		}
	}
	
	/**
	 * Labels, mode and actions are kept; only visibility, text and callbacks are cleared.
	 */
	public static void reset() {
		MessageBox.visible = false;
		MessageBox.lines = null;
		MessageBox.leftListener = null;
		MessageBox.rightListener = null;
	}
	
	/**
	 * Mode 0 tests the bits in 0xc000 for the left key before bit 65536 for the right. Mode 2
	 * honours only the right key, and only when its label is non-empty. Other modes ignore keys,
	 * and the result is false in every case.
	 */
	public static boolean handleKey() {
		switch(MessageBox.mode) {
			case 0: {
				if((MainCanvas.currentKeys & 0xc000) != 0 && MessageBox.leftText != null) {
					// The box is closed before the callback runs, so a callback that calls show
					// opens a fresh box that stays open.
					MessageBox.visible = false;
					MessageBox.lines = null;
					if(MessageBox.leftListener != null && MessageBox.leftAction != null) {
						MessageBox.leftListener.onAction(MessageBox.leftAction);
					}
					
					MainCanvas.currentKeys = 0;
					return false;
				}
				
				if((MainCanvas.currentKeys & 65536) != 0 && MessageBox.rightText != null) {
					MessageBox.visible = false;
					MessageBox.lines = null;
					if(MessageBox.rightListener != null && MessageBox.rightAction != null) {
						MessageBox.rightListener.onAction(MessageBox.rightAction);
					}
					
					MainCanvas.currentKeys = 0;
				}
				break;
			}
			case 2: {
				if((MainCanvas.currentKeys & 65536) != 0 && MessageBox.rightText != null && !MessageBox.rightText.equals("")) {
					MessageBox.visible = false;
					MessageBox.lines = null;
					// Cancelling a busy box also flags the HTTP worker as cancelled before the
					// right callback runs.
					HttpWorker.cancelled = true;
					if(MessageBox.rightListener != null && MessageBox.rightAction != null) {
						MessageBox.rightListener.onAction(MessageBox.rightAction);
					}
					
					MainCanvas.currentKeys = 0;
				}
				break;
			}
		}
		
		return false;
	}
	
	public static void show(int type,String text,Callback leftListener,Callback rightListener,String leftText,String rightText) {
		int boxType = type;
		// An unexpected type only prints a warning; the box is still shown with that mode.
		if(boxType != 0 && boxType != 2 && (boxType != 3)) {
			System.out.println("messageBox\u7c7b\u578b\u53c2\u6570\u4e0d\u5408\u6cd5");
		}
		
		if(boxType == 3) {
			MessageBox.countdown = 15;
		}
		
		MessageBox.mode = boxType;
		MessageBox.visible = true;
		ListMenu.visible = false;
		if(type != 4) {
			if(text != null) {
				// The longest line is chosen by character count, keeping the first on ties, and is
				// then measured in pixels. For example, three lines with a 20 px font give
				// linesHeight 3 * 30 = 90.
				MessageBox.lines = CommonUtils.wrapText(text,MessageBox.font,MessageBox.lineWidth);
				int longest = 0;
				MessageBox.maxLineWidth = 0;
				int n;
				for(n = 0; n < MessageBox.lines.length; ++n) {
					if(MessageBox.lines[n].length() > MessageBox.maxLineWidth) {
						longest = n;
						MessageBox.maxLineWidth = MessageBox.lines[n].length();
					}
				}
				
				MessageBox.maxLineWidth = MessageBox.font.stringWidth(MessageBox.lines[longest]);
				MessageBox.linesHeight = MessageBox.lines.length * (MessageBox.font.getHeight() + 10);
			}
		}
		else {
			// Mode 4 reserves the whole screen above the title bar for text.
			MessageBox.lines = CommonUtils.wrapText(text,MessageBox.font,MessageBox.lineWidth);
			MessageBox.linesHeight = PagedCanvas.screenHeight - PagedCanvas.titleBarHeight;
		}
		
		// Null arguments clear any listener or label left from the previous box.
		if(leftListener != null) {
			MessageBox.leftListener = leftListener;
		}
		else {
			MessageBox.leftListener = null;
		}
		
		if(rightListener != null) {
			MessageBox.rightListener = rightListener;
		}
		else {
			MessageBox.rightListener = null;
		}
		
		if(leftText != null) {
			MessageBox.leftText = leftText;
		}
		else {
			MessageBox.leftText = null;
		}
		
		if(rightText != null) {
			MessageBox.rightText = rightText;
		}
		else {
			MessageBox.rightText = null;
		}
		
		if(MessageBox.rightText == null && (MessageBox.leftText == null)) {
			MainCanvas.wakeLoop();
		}
		
		MainCanvas.wakeLoop();
	}
	
	/**
	 * Actions are set after show and only when non-null, so a null action leaves the previous one
	 * in place.
	 */
	public static void showWithActions(int type,String text,Callback leftListener,String leftAction,Callback rightListener,String rightAction,String leftText,String rightText) {
		MessageBox.show(type,text,leftListener,rightListener,leftText,rightText);
		if(leftAction != null) {
			MessageBox.leftAction = leftAction;
		}
		
		if(rightAction != null) {
			MessageBox.rightAction = rightAction;
		}
	}
}
