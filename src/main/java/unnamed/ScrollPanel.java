package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A Carousel whose collapsed height is basePosition (80 px). Its content is cached in a background
 * image, and its items are laid out in a chain that starts from the first item.
 */
public final class ScrollPanel extends Carousel {
	public ListItem content;
	
	public ScrollPanel(int x,int y,boolean multiline) {
		super.background = null;
		this.initialize(x,y,multiline);
	}
	
	/**
	 * The panel is 7 px narrower than the screen. It starts collapsed: the height equals
	 * basePosition and animState is 0.
	 */
	private void initialize(int x,int y,boolean multiline) {
		int panelWidth = PagedCanvas.screenWidth - 7;
		super.basePosition = 80;
		super.expandable = true;
		super.canScroll = true;
		super.x = x;
		super.y = y;
		super.attached = true;
		super.focusable = true;
		super.enabled = true;
		super.visible = true;
		super.layoutMode = 16;
		super.items = new Vector();
		this.content = new ListItem(x,y);
		this.content.width = panelWidth;
		this.content.height = super.basePosition;
		this.content.attached = true;
		this.content.visible = true;
		this.content.multiline = multiline;
		super.height = super.basePosition;
		super.width = panelWidth;
		super.animState = 0;
	}
	
	/**
	 * Items must be placed in index order, because each item after the first is positioned from
	 * the one before it. Index 1 places an item to the right with a 2 px gap; index 0 stacks it
	 * below. With reset the first item snaps into place; without it, the first item eases toward
	 * its target.
	 */
	public final void onVisibilityChanged(boolean reset) {
		Widget item = null;
		for(int i = 0; i < super.items.size(); i++) {
			item = (Widget)super.items.elementAt(i);
			if(i == 0) {
				if(reset) {
					Widget anchor = this.content;
					if(item.index == 1) {
						item.x = anchor.x + 2;
						item.y = anchor.y;
					}
					else if(item.index == 0) {
						item.x = 3;
						item.y = super.y + super.basePosition;
					}
				}
				else {
					Widget anchor = this.content;
					// the first item eases towards its target by halving the remaining step
					if(item.index == 1) {
						item.x += super.scrollStep + (super.scrollStep > 0 ? 1 : 0) >> 1;
						super.scrollStep >>= 1;
						// An arithmetic shift keeps -1 at -1 forever, so it is cleared here. For
						// example, a step of -5 moves -3, then -2, then -1, and then stops. A
						// positive half rounds up, so 5 moves 3, 1, 1.
						if(super.scrollStep == -1) {
							super.scrollStep = 0;
						}
						item.y = anchor.y;
					}
					else if(item.index == 0) {
						item.x += super.scrollStep + (super.scrollStep > 0 ? 1 : 0) >> 1;
						super.scrollStep >>= 1;
						if(super.scrollStep == -1) {
							super.scrollStep = 0;
						}
						item.y = super.y + super.basePosition;
					}
				}
			}
			else {
				Widget previous = (Widget)super.items.elementAt(i - 1);
				if(item.index == 1) {
					item.x = previous.x + previous.width + 2;
					item.y = previous.y;
				}
				else if(item.index == 0) {
					item.x = previous.x;
					item.y = previous.y + previous.height;
				}
			}
		}
		
		// After the loop, item is the last element. An expansion of -1 means the list has not
		// been measured yet, and targetPosition becomes the expanded height from the panel top to
		// the bottom of the last item.
		if(super.items.size() != 0) {
			if(super.expansion == -1) {
				super.targetPosition = item.y + item.height - super.y;
				super.expansion = super.targetPosition - super.basePosition;
			}
			
			// States: 0 collapsed, 1 collapsing, 2 expanding, 3 expanded and checking the focused
			// item, 4 computing a scroll that keeps the focused item 3 px inside the panel.
			switch(super.animState) {
				case 0:
					super.height = super.basePosition;
					break;
				case 1:
					super.height += super.scrollDistance >> 1;
					super.scrollDistance >>= 1;
					if(super.scrollDistance == -1) {
						super.scrollDistance = 0;
					}
					if(super.scrollDistance == 0) {
						super.height = super.basePosition;
						super.animState = 0;
						return;
					}
					return;
				case 2:
					super.height += super.scrollDistance >> 1;
					super.scrollDistance >>= 1;
					if(super.scrollDistance == -1) {
						super.scrollDistance = 0;
					}
					if(super.scrollDistance == 0) {
						super.animState = 3;
						super.height = super.targetPosition;
						return;
					}
					return;
				case 3: {
					super.height = super.targetPosition;
					// selectedIndex must be a valid index into items.
					Widget focused = (Widget)super.items.elementAt(super.selectedIndex);
					if(focused.x < 3) {
						super.animState = 4;
					}
					if(focused.x + focused.width > super.width - 3) {
						super.animState = 4;
						return;
					}
					return;
				}
				case 4: {
					Widget focused = (Widget)super.items.elementAt(super.selectedIndex);
					if(focused.x < 3) {
						super.scrollStep = 3 - focused.x;
					}
					if(focused.x + focused.width > super.width - 3) {
						// Example: width 233, item x 200, width 50. The right edge 250 passes 230,
						// so scrollStep is -20.
						super.scrollStep = -(focused.x + focused.width - (super.width - 3));
					}
					super.animState = 3;
					return;
				}
				default:
					break;
			}
			return;
		}
		
		// This is reached only when there are no items.
		super.locked = true;
	}
	
	public final void paint(Graphics g) {
		if(!super.visible) {
			// Dropping the cache while hidden makes the next visible paint rebuild it.
			super.background = null;
		}
		else {
			if(super.background == null) {
				if(super.background == null) {
					// The cache covers only the collapsed area, width by basePosition.
					super.background = Image.createImage(super.width,super.basePosition);
				}
				
				Graphics offscreen = super.background.getGraphics();
				// The translation lets content that paints at screen coordinates land at the image
				// origin.
				offscreen.translate(-super.x,-super.y);
				offscreen.setClip(super.x,super.y,super.width,super.targetPosition);
				offscreen.setColor(0xEDF4FC);
				offscreen.fillRect(super.x,super.y,super.width,super.targetPosition);
				if(this.content != null) {
					this.content.paint(offscreen);
				}
				
				g.drawImage(super.background,super.x,super.y,20);
			}
			else {
				g.setClip(0,0,PagedCanvas.screenWidth,PagedCanvas.screenHeight);
				g.drawImage(super.background,super.x,super.y,20);
			}
			
			if(super.animState != 0) {
				g.setClip(super.x,super.y,super.width,super.height);
				g.setColor(0x3B4B5A);
				g.fillRect(super.x,super.y + super.basePosition,super.width,27);
			}
			
			g.setClip(0,0,PagedCanvas.screenWidth,PagedCanvas.screenHeight);
			// The clip is reset first so image "60" can sit just below the current height, outside
			// the panel.
			g.drawImage(ImageResources.getInstance().loadImage("60"),super.x,super.y + super.height,20);
			g.setClip(super.x,super.y,super.width,super.height);
			int i;
			// Children are painted only while not collapsed; null entries are skipped.
			for(i = 0; true; ++i) {
				if(super.animState != 0) {
					if(i >= super.items.size()) {
						break;
					}
					
					Widget child = ((Widget)super.items.elementAt(i));
					if(child == null) {
						continue;
					}
					
					child.paint(g);
					continue;
				}
				
				break;
			}
			
			if((super.selected) && (super.animState == 0)) {
				Widget.drawFrame(g,super.x,super.y,super.width,super.height - 1,0xFFFFFFFF);
			}
		}
	}
	
	public final void onEnter() {
		this.content.x = super.x;
		this.content.y = super.y;
		this.onVisibilityChanged(false);
	}
}
