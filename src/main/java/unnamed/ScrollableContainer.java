/*
 * Carousel item showing a feed header above a bordered list panel. Both are drawn once into an
 * offscreen image that is reused until background is nulled. basePosition is the collapsed height
 * and targetPosition the expanded height. animState steps on each onVisibilityChanged call: 1
 * shrinks height back to basePosition, 2 grows it to targetPosition and then moves to 3, 3 checks
 * that the selected child fits horizontally, and 4 sets scrollStep to slide it into view. While
 * animState is nonzero, the child widgets in items are drawn in a dark strip below the cached
 * image.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScrollableContainer extends Carousel {
	public FeedItemView header;
	public ListItem panel;

	public ScrollableContainer(int x, int y) {
		// Items leave 7 pixels of the screen width unused.
		int itemWidth = PagedCanvas.screenWidth - 7;
		background = null;
		// Collapsed height to start with is four small-font lines, until a header or panel update
		// measures it.
		basePosition = MainCanvas.fontSmallHeight << 2;
		index = 0;
		canScroll = true;
		expandable = true;
		this.x = x;
		this.y = y;
		attached = true;
		focusable = true;
		enabled = true;
		visible = true;
		layoutMode = 18;
		header = new FeedItemView(this.x, this.y);
		header.width = itemWidth;
		header.height = basePosition;
		header.attached = true;
		header.visible = true;
		items = new Vector();
		// The panel is indented 5 pixels and placed directly under the header.
		panel = new ListItem(this.x + 5, y + header.getTotalHeight());
		panel.width = itemWidth;
		panel.index = 0;
		panel.attached = true;
		panel.visible = true;
		panel.bordered = true;
		width = itemWidth;
		height = basePosition;
		animState = 0;
	}

	public final void updatePanel(boolean showIcon, String title,
			String content, String subtitle, boolean checked) {
		panel.multiline = false;
		panel.setTexts(showIcon, title, content, subtitle);
		// Collapsed height covers the header, the panel and a 10-pixel gap below them.
		basePosition = header.getTotalHeight() + panel.getTotalHeight() + 10;
		height = basePosition;
	}

	public final void updateHeader(boolean verified, String title,
			String body, String content, int commentCount, int praiseCount) {
		header.bind(verified, title, body, content, commentCount, praiseCount);
		// basePosition then covers only the header until updatePanel runs again.
		basePosition = header.getTotalHeight();
	}

	public final void paint(Graphics g) {
		if (!visible) {
			// Dropping the cache while hidden makes the next visible paint redraw the header and
			// panel with current content.
			background = null;
			return;
		}
		if (background == null) {
			background = null;
			// The image is basePosition high, so the fill to targetPosition below is cut at the
			// image edge.
			background = Image.createImage(width, basePosition);
			Graphics g2d = background.getGraphics();
			// Translating by the item's own position lets the header and panel paint at their
			// screen coordinates into the image.
			g2d.translate(-x, -y);
			g2d.setColor(0xEDF4FC);
			g2d.fillRect(x, y, width, targetPosition);
			g2d.setClip(x, y, width, height);
			if (header != null) {
				header.paint(g2d);
			}
			if (panel != null) {
				panel.paint(g2d);
			}
			g.setClip(0, 0, PagedCanvas.screenWidth, PagedCanvas.screenHeight);
			// Anchor 20 is TOP|LEFT in MIDP Graphics.
			g.drawImage(background, x, y, 20);
		} else {
			g.setClip(0, 0, PagedCanvas.screenWidth, PagedCanvas.screenHeight);
			g.drawImage(background, x, y, 20);
		}
		g.setClip(x, y, width, height);
		if (animState != 0) {
			g.setColor(0x3B4B5A);
			// A 27-pixel strip just below the collapsed area backs the child widgets.
			g.fillRect(x, y + basePosition, width, 27);
		}
		Widget item;
		if (animState != 0) {
			for (int i = 0; i < items.size(); i++) {
				item = ((Widget) items.elementAt(i));
				if (item != null) {
					item.paint(g);
				}
			}
		}
		g.setClip(0, 0, PagedCanvas.screenWidth, PagedCanvas.screenHeight);
		// The focus frame is drawn only while collapsed.
		if (selected && animState == 0) {
			Widget.drawFrame(g, x, y + 1, width, height - 1, -1);
		}
	}

	public final void onEnter() {
		header.x = this.x;
		header.y = this.y;
		onVisibilityChanged(false);
	}

	public final void onVisibilityChanged(boolean visible) {
		Widget item = null;
		if (!visible) {
			// The panel is re-placed under the header, whose height may have changed; when
			// collapsed, nothing else is laid out.
			panel.y = y + header.getTotalHeight();
			if(animState == 0) {
				return;
			}
		}
		for (int i = 0; i < items.size(); i++) {
			items.elementAt(i);
			item = (Widget) (items.elementAt(i));
			// Only the first child is placed against the panel or slid by scrollStep. Each later
			// child follows the one before: index 1 goes to its right with a 2-pixel gap, and
			// index 0 goes below it.
			if (i == 0) {
				if (visible) {
					Widget anchor = panel;
					if (item.index == 1) {
						item.x = anchor.x + 2;
						item.y = anchor.y;
					} else if (item.index == 0) {
						item.x = 3;
						// An index-0 first child starts at x 3, below the panel and its 10-pixel
						// gap, which is where the strip begins.
						item.y = y + header.getTotalHeight() + panel.getTotalHeight() + 10;
					}
				} else {
					Widget anchor = panel;
					if (item.index == 1) {
						// Each step moves by half the remaining distance, a positive half
						// rounded up. For 12 that gives 6, 3, 2, 1. A right shift floors, so a
						// negative value gets stuck at -1; that case is forced to 0.
						item.x += scrollStep + (scrollStep > 0 ? 1 : 0) >> 1;
						scrollStep >>= 1;
						if (scrollStep == -1) {
							scrollStep = 0;
						}
						item.y = anchor.y;
					} else if (item.index == 0) {
						item.x += scrollStep + (scrollStep > 0 ? 1 : 0) >> 1;
						scrollStep >>= 1;
						if (scrollStep == -1) {
							scrollStep = 0;
						}
						item.y = y + header.getTotalHeight() + panel.getTotalHeight() + 10;
					}
				}
			} else {
				Widget before = ((Widget) items.elementAt(i - 1));
				if (item.index == 1) {
					item.x = before.x + before.width + 2;
					item.y = before.y;
				} else if (item.index == 0) {
					item.x = before.x;
					item.y = before.y + before.height;
				}
			}
		}
		if (items.size() != 0) {
			// An expansion of -1 means the expanded height is not yet known. It is measured from
			// the bottom of the last item.
			if (expansion == -1) {
				targetPosition = item.y + item.height - y;
				expansion = targetPosition - basePosition;
			}
			Widget focused;
			switch (animState) {
			case 0:
				height = basePosition;
				break;
			case 1:
				// Height moves by half the remaining distance on each call. For -40 it changes by
				// -20, -10, -5, -3, -2 and -1, then snaps to basePosition; the -1 check stops the
				// floor shift from sticking at -1.
				height += scrollDistance >> 1;
				scrollDistance >>= 1;
				if (scrollDistance == -1) {
					scrollDistance = 0;
				}
				if (scrollDistance == 0) {
					height = basePosition;
					animState = 0;
					return;
				}
				return;
			case 2:
				height += scrollDistance >> 1;
				scrollDistance >>= 1;
				if (scrollDistance == -1) {
					scrollDistance = 0;
				}
				if (scrollDistance == 0) {
					animState = 3;
					height = targetPosition;
					return;
				}
				return;
			case 3:
				height = targetPosition;
				// The selected child must lie at least 3 pixels inside both edges; if not, state 4
				// computes the slide.
				focused = ((Widget) items.elementAt(selectedIndex));
				if (focused.x < 3) {
					animState = 4;
				}
				if (focused.x + focused.width > width - 3) {
					animState = 4;
					return;
				}
				break;
			case 4:
				focused = ((Widget) items.elementAt(selectedIndex));
				if (focused.x < 3) {
					// scrollStep is the distance that puts the child's left edge at 3. For x -9 it
					// is 12, which the later calls apply as 6, 3, 2 and 1.
					scrollStep = 3 - focused.x;
				}
				if (focused.x + focused.width > width - 3) {
					// A negative step slides the child left until its right edge is 3 pixels
					// inside.
					scrollStep = -(focused.x + focused.width - (width - 3));
				}
				animState = 3;
				return;
			default:
				break;
			}
		} else {
			// With no children, the item is locked.
			locked = true;
		}
	}
}
