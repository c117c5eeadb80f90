/*
 * Lays out a header row with child widgets and animates the list's height between the collapsed
 * header height and a height that reveals every child. Each onVisibilityChanged call places the
 * children, measures the open height once, then advances animState: 0 collapsed, 1 shrinking, 2
 * growing, 3 open, 4 scrolling the selected child back on screen. paint clips to that height, so
 * the height decides how much of the children shows.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CollapsibleList extends Carousel {

	public ScrollTextItem header;
	private boolean showFocus;

	public final void setHeaderText(final String text) {
		if (this.header != null) {
			this.header.displayName = text;
		}
	}

	public final void setHeaderImage(final Image avatar, final String text) {
		this.header.setIconAndText(avatar, text);
	}

	public CollapsibleList(final int x, final int y) {
		this.basePosition = ImageResources.getInstance().loadImage("34").getHeight();
		this.expandable = true;
		this.x = x;
		this.y = y;
		this.attached = (this.focusable = (this.enabled = (this.visible = true)));
		this.layoutMode = 11;
		this.items = new Vector();
		(this.header = new ScrollTextItem(x, y)).setAvatar(ImageResources.getInstance().loadImage("34"));
		this.header.width = PagedCanvas.screenWidth;
		this.header.attached = true;
		this.header.visible = true;
		// The collapsed height, which state 0 uses, is the header's own height.
		this.basePosition = this.header.height;
		this.height = this.basePosition;
		this.width = PagedCanvas.screenWidth;
		this.showFocus = true;
		this.animState = 0;
	}

	@Override
	public final void onVisibilityChanged(final boolean shown) {
		// Runs when shown, or when hidden but still animating; a hidden list in state 0 is left
		// alone.
		if (shown || this.animState != 0) {
			Widget widget = null;
			for (int i = 0; i < this.items.size(); ++i) {
				widget = (Widget)this.items.elementAt(i);
				// The first child anchors on the header: index 1 sits just right of it, and index
				// 0 sits 3 pixels in, below the collapsed height.
				if (i == 0) {
					if (shown) {
						final Widget header = this.header;
						if (widget.index == 1) {
							widget.x = header.x + header.width;
							widget.y = header.y;
						}
						else if (widget.index == 0) {
							widget.x = header.x + 3;
							widget.y = this.y + this.basePosition;
						}
					}
					else {
						final Widget header = this.header;
						if (widget.index == 1) {
							// Moves by half of scrollStep each call. Shifting a negative step
							// stops at -1, hence the clamp. Example: -3 moves -2, then -1, then
							// stops. A positive half rounds up, so 23 moves 12, 6, 3, 1, 1.
							widget.x += this.scrollStep + (this.scrollStep > 0 ? 1 : 0) >> 1;
							this.scrollStep >>= 1;
							if (this.scrollStep == -1) {
								this.scrollStep = 0;
							}
							widget.y = header.y;
						}
						else if (widget.index == 0) {
							widget.x += this.scrollStep + (this.scrollStep > 0 ? 1 : 0) >> 1;
							this.scrollStep >>= 1;
							if (this.scrollStep == -1) {
								this.scrollStep = 0;
							}
							widget.y = this.y + this.basePosition;
						}
					}
				}
				else {
					// Later children chain off the previous one: index 1 goes 2 pixels to its
					// right, and index 0 goes directly beneath it.
					final Widget previous = (Widget)this.items.elementAt(i - 1);
					if (widget.index == 1) {
						widget.x = previous.x + previous.width + 2;
						widget.y = previous.y;
					}
					else if (widget.index == 0) {
						widget.x = previous.x;
						widget.y = previous.y + previous.height;
					}
				}
			}
			if (this.items.size() == 0) {
				this.locked = true;
				return;
			}
			// An expansion of -1 means the list is not yet measured, and targetPosition becomes
			// the last child's bottom relative to y. Example: y 40 with the last child at y 100
			// and height 30 gives 90.
			if (this.expansion == -1) {
				this.targetPosition = widget.y + widget.height - this.y;
				this.expansion = this.targetPosition - this.basePosition;
			}
			switch (this.animState) {
			case 0: {
				this.height = this.basePosition;
				break;
			}
			case 3: {
				this.height = this.targetPosition;
				final Widget selectedItem = (Widget)this.items.elementAt(this.selectedIndex);
				if (selectedItem.x < 3) {
					this.animState = 4;
				}
				if (selectedItem.x + selectedItem.width > PagedCanvas.screenWidth - 3) {
					this.animState = 4;
				}
				break;
			}
			// Height moves by half the remaining scrollDistance on each call, with the same -1
			// clamp. Example: -20 moves -10, -5, -3, -2, -1, then the height snaps to
			// basePosition.
			case 1: {
				this.height += this.scrollDistance >> 1;
				this.scrollDistance >>= 1;
				if (this.scrollDistance == -1) {
					this.scrollDistance = 0;
				}
				if (this.scrollDistance == 0) {
					this.height = this.basePosition;
					this.animState = 0;
				}
				break;
			}
			// Example: 20 moves 10, 5, 2, 1, 0, and the snap to targetPosition supplies the last 2
			// pixels.
			case 2: {
				this.height += this.scrollDistance >> 1;
				this.scrollDistance >>= 1;
				if (this.scrollDistance == -1) {
					this.scrollDistance = 0;
				}
				if (this.scrollDistance == 0) {
					this.animState = 3;
					this.height = this.targetPosition;
				}
				break;
			}
			// scrollStep is the distance back to the 3-pixel margin, negative when the child
			// overhangs the right edge. Example: screen width 240, x 200 and width 60 give -23.
			case 4: {
				final Widget selectedItem = (Widget)this.items.elementAt(this.selectedIndex);
				if (selectedItem.x < 3) {
					this.scrollStep = 3 - selectedItem.x;
				}
				if (selectedItem.x + selectedItem.width > PagedCanvas.screenWidth - 3) {
					this.scrollStep = -(selectedItem.x + selectedItem.width - (PagedCanvas.screenWidth - 3));
				}
				this.animState = 3;
				break;
			}
			}
		}
	}

	@Override
	public final void paint(final Graphics graphics) {
		if (!this.visible) {
			return;
		}
		// Clipping to the current height hides children below a part-open list; the clip is set
		// again because the header's paint may change it.
		graphics.setClip(this.x, this.y, this.width, this.height);
		if (this.animState != 0) {
			graphics.setColor(3885914);
			graphics.fillRect(this.x, this.y + this.header.height, this.width, 27);
		}
		if (this.header != null) {
			this.header.paint(graphics);
		}
		graphics.setClip(this.x, this.y, this.width, this.height);
		if (this.animState != 0) {
			for (int i = 0; i < this.items.size(); ++i) {
				final Widget widget;
				if ((widget = (Widget)this.items.elementAt(i)) != null) {
					widget.paint(graphics);
				}
			}
		}
		graphics.setClip(0, 0, PagedCanvas.screenWidth, PagedCanvas.screenHeight);
		graphics.setColor(12899815);
		graphics.drawLine(this.x, this.y + this.height - 1, this.x + this.width, this.y + this.height - 1);
		// The focus frame is drawn only while the list is collapsed.
		if (this.selected && this.showFocus && this.animState == 0) {
			Widget.drawFrame(graphics, this.header.x, this.header.y, this.width, this.height, -1);
		}
	}

	public final void setHeaderStyle(final int textColor) {
		this.header.setTextColor(textColor);
	}

	@Override
	public final void onEnter() {
		// The header takes the list's position and selection first; the hidden layout step that
		// follows only does work while animState is not 0.
		this.header.x = this.x;
		this.header.y = this.y;
		this.header.selected = this.selected;
		this.header.onEnter();
		this.onVisibilityChanged(false);
	}
}
