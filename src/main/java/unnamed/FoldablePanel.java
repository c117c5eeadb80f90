/*
 * A collapsible panel with a header label (content) and a Vector of child widgets (items), moved
 * through animState 0 to 4 by repeated onVisibilityChanged calls. Each call first lays out the
 * children: the first item is placed next to or under the header, and each later item goes beside
 * (index 1) or below (index 0) the item before it. Then it steps the height animation and keeps
 * the selected child inside 3-pixel screen margins. paint uses the height that results and draws
 * the children only while animState is not 0.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//折叠/展开容器项
public final class FoldablePanel extends Carousel {

	private TextLabel content;
	private Image bgImage = null;
	private int contentX;

	public FoldablePanel(int x, int y, Image image, String text) {
		// The collapsed height is the height of image "10", the same height paint fills as the
		// header background.
		basePosition = ImageResources.getInstance().loadImage("10").getHeight();
		canScroll = true;
		expandable = true;
		this.x = x;
		this.y = y;
		attached = true;
		focusable = true;
		enabled = true;
		visible = true;
		layoutMode = 14;
		items = new Vector();
		contentX = x;
		content = new TextLabel(contentX, y);
		content.icon = image;
		content.layoutText(text, false, 0);
		content.attached = true;
		content.visible = true;
		content.height = basePosition;

		height = basePosition;

		width = PagedCanvas.screenWidth;
		animState = 0;
	}

	/**
	 * While collapsed, a call with false does nothing, so layout is not recomputed for a closed
	 * panel.
	 */
	public final void onVisibilityChanged(boolean visible) {
		if (!visible) {
			if (animState == 0) {
				return;
			}
		}

		Widget child = null;
		for (int i = 0; i < items.size(); ++i) {
			child = (Widget) items.elementAt(i);
			if (i == 0) {
				if (visible) {
					Widget parent = content;
					if (child.index == 1) {
						child.x = parent.x + 2;
						child.y = parent.y;
					} else if (child.index == 0) {
						child.x = parent.x + 3;
						child.y = y + basePosition;
					}
				} else {
					Widget parent = content;
					if (child.index == 1) {
						// Halving scrollStep eases the sideways move; a positive half rounds up.
						// For example, 8 moves by 4, then 2, then 1, then 1. A negative step
						// shifted right stops at -1, so it is forced to 0.
						child.x += scrollStep + (scrollStep > 0 ? 1 : 0) >> 1;
						scrollStep >>= 1;
						if (scrollStep == -1) {
							scrollStep = 0;
						}
						child.y = parent.y;
					} else if (child.index == 0) {
						child.x += scrollStep + (scrollStep > 0 ? 1 : 0) >> 1;
						scrollStep >>= 1;
						if (scrollStep == -1) {
							scrollStep = 0;
						}
						child.y = y + basePosition;
					}
				}
			} else {
				// After the first item, each child is placed from the one before it, so shifting
				// the first item by scrollStep moves the whole row or column.
				Widget previous = (Widget) items.elementAt(i - 1);
				if (child.index == 1) {
					child.x = previous.x + previous.width + 2;
					child.y = previous.y;
				} else if (child.index == 0) {
					child.x = previous.x;
					child.y = previous.y + previous.height;
				}
			}
		}

		if (items.size() == 0) {
			locked = true;
			return;
		}

		// expansion of -1 means the open size is not yet known. child is now the last item, so
		// targetPosition is its bottom measured from the panel top. For example, y=40 and a last
		// child at y=100 with height 30 give 90; with basePosition 30, expansion is 60.
		if (expansion == -1) {
			targetPosition = child.y + child.height - y;
			expansion = targetPosition - basePosition;
		}
		switch (animState) {
			case 0:
				height = basePosition;
				break;
			case 1:
				// Halving gives a slowing step. A scrollDistance of 20 adds 10, 5, 2, 1, then 0,
				// which is 18 in total. Reaching 0 snaps height to the end value, which covers the
				// lost remainder.
				height += scrollDistance >> 1;
				scrollDistance >>= 1;
				// -1 >> 1 is still -1, so a negative distance would never reach 0 without this
				// reset.
				if (scrollDistance == -1) {
					scrollDistance = 0;
				}
				if (scrollDistance == 0) {
					height = basePosition;
					animState = 0;
				}
				break;
			case 2:
				height += scrollDistance >> 1;
				scrollDistance >>= 1;
				if (scrollDistance == -1) {
					scrollDistance = 0;
				}
				if (scrollDistance == 0) {
					animState = 3;
					height = targetPosition;
				}
				break;
			case 3:
				height = targetPosition;
				// The selected child must lie between x=3 and screenWidth-3; if it leaves that
				// range, state 4 works out a correcting step.
				if ((child = (Widget) items.elementAt(selectedIndex)).x < 3) {
					animState = 4;
				}
				if (child.x + child.width > PagedCanvas.screenWidth - 3) {
					animState = 4;
				}
				break;
			case 4:
				if ((child = (Widget) items.elementAt(selectedIndex)).x < 3) {
					// For example, x=-7 gives scrollStep 10, which later passes use up. For the
					// right edge, a screen 240 wide with x=200 and width 50 gives 250 > 237, so
					// scrollStep is -13.
					scrollStep = 3 - child.x;
				}
				if (child.x + child.width > PagedCanvas.screenWidth - 3) {
					scrollStep = -(child.x + child.width - (PagedCanvas.screenWidth - 3));
				}
				// Going back to state 3 makes the next pass check the margins again after the
				// shift.
				animState = 3;
		}
	}

	//折叠面板绘制
	public final void paint(Graphics g) {
		if (!visible) {
			return;
		}
		// Clipping to the animated height hides children below the current edge while the panel
		// grows or shrinks.
		g.setClip(x, y, width, height);

		if (animState != 0) {
			g.setColor(0x3B4B5A);
			g.fillRect(x, y + content.height, width, 27);
		}
		g.setColor(0xEDF4FC);
		g.fillRect(x, y, PagedCanvas.screenWidth, ImageResources.getInstance().loadImage("10").getHeight());
		if (content != null) {
			content.paint(g);
		}

		if (animState != 0) {
			for (int i = 0; i < items.size(); ++i) {
				Widget widget;
				if ((widget = (Widget) items.elementAt(i)) != null) {
					widget.paint(g);
				}
			}
		}
		// The clip is reset before the bottom line and the frame are drawn, because those use
		// height-1 and the full screen. The frame is drawn only while collapsed.
		g.setClip(0, 0, PagedCanvas.screenWidth, PagedCanvas.screenHeight);
		g.setColor(0xC4D5E7);
		g.drawLine(x, y + height - 1, x + width, y + height - 1);
		if (selected && animState == 0) {
			Widget.drawFrame(g, x, y, width, height - 1, -1);
		}

	}

	/**
	 * The header goes back to its starting position and a layout pass runs. That pass is skipped
	 * when the panel is collapsed.
	 */
	public final void onEnter() {
		content.x = contentX;
		content.y = y;
		onVisibilityChanged(false);
	}
}
