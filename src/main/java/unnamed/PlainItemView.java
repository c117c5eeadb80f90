package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PlainItemView extends Carousel {
	public FeedItemView itemView;
	
	public boolean dark;

	public PlainItemView(int d1, int d2) {
		background = null;
		init(d1, d2, false);
	}

	private void init(int left, int top, boolean plainLayout) {
		int itemWidth = PagedCanvas.screenWidth - 7;
		// Base height is four small-font lines and the item view is 5 px shorter; a 12 px font
		// gives 48 and 43.
		basePosition = MainCanvas.fontSmallHeight << 2;
		index = 0;
		canScroll = true;
		locked = false;
		pressed = true;
		x = left;
		y = top;
		attached = true;
		focusable = true;
		enabled = true;
		visible = true;
		layoutMode = 17;
		items = new Vector();
		itemView = new FeedItemView(left, top);
		itemView.width = itemWidth;
		itemView.height = basePosition - 5;
		itemView.attached = true;
		itemView.visible = true;
		if (plainLayout) {
			itemView.viewMode = 0;
		} else {
			itemView.viewMode = 2;
		}
		height = basePosition;
		width = itemWidth;
		animState = 0;
	}

	public PlainItemView(int d1, int d2, boolean d3) {
		background = null;
		init(d1, d2, true);
	}

	public final void setContent(boolean rt, String c1, String c2, String d1,
			int d2, int myWidth) {
        itemView.bind(rt, c1, c2, d1, d2,myWidth);
		// The cached image is dropped so the next paint draws the new content.
		background = null;
		// The collapsed height follows the bound content plus a 5 px margin.
		basePosition = itemView.getTotalHeight() + 5;
		height = basePosition;
	}

	public final void setLayoutMode(int d1) {
		itemView.setLayoutMode(d1);
		basePosition = itemView.getTotalHeight() + 5;
		height = basePosition;
		// Setting -1 makes the next layout pass recompute the expanded target height.
		lastIndex = -1;
		onVisibilityChanged(false);
	}

	/**
	 * Index 1 items go right of the previous item and index 0 items start a row below it. With d1
	 * the first item snaps into place; otherwise it slides by half of scrollStep on each call.
	 */
	public final void onVisibilityChanged(boolean d1) {
		if( (d1) || ( animState != 0 ) ) {
			Widget localMenuItem2 = null;
			int i = 0;
			for(i = 0; i < items.size(); ++i) {
				localMenuItem2 = (Widget)items.elementAt(i);
				if( i == 0 ) {
					if( d1 ) {
						if( localMenuItem2.index == 1 ) {
							localMenuItem2.x = itemView.x + 2;
							localMenuItem2.y = itemView.y;
						}
						if( localMenuItem2.index == 0 ) {
							localMenuItem2.x = 3;
							localMenuItem2.y = y + basePosition;
						}
					}
					else {
						if( localMenuItem2.index == 1 ) {
							localMenuItem2.x = localMenuItem2.x + (scrollStep + (scrollStep > 0 ? 1 : 0) >> 1);
							scrollStep >>= 1;
							// Shifting -1 right stays -1, so it is reset to end the easing; -8
							// moves -4, -2, -1, then stops. A positive half rounds up: 8 moves 4,
							// 2, 1, 1.
							if( scrollStep == -1 ) {
								scrollStep = 0;
							}
							localMenuItem2.y = itemView.y;
						}
						if( localMenuItem2.index == 0 ) {
							localMenuItem2.x = localMenuItem2.x + (scrollStep + (scrollStep > 0 ? 1 : 0) >> 1);
							scrollStep >>= 1;
							if( scrollStep == -1 ) {
								scrollStep = 0;
							}
							localMenuItem2.y = y + basePosition;
						}
					}
				}
				else {
					Widget localMenuItem1 = (Widget)items.elementAt(i - 1);  
					if( localMenuItem2.index == 1 ) {
						localMenuItem2.x = localMenuItem1.x + localMenuItem1.width + 2;
						localMenuItem2.y = localMenuItem1.y;
					}
					if( localMenuItem2.index == 0 ) {
						localMenuItem2.x = localMenuItem1.x;
						localMenuItem2.y = localMenuItem1.y + localMenuItem1.height;
					}
				}
			}
			// This must run before the items are read below, because with no items there is no
			// last item.
			if( items.size() == 0 ) {
				locked = true;
				return;
			}
            if ( lastIndex == -1 ) {
            	// Target is the bottom of the last item relative to y; lastIndex keeps its excess
            	// over the base height.
            	lastIndex = (targetPosition = localMenuItem2.y + localMenuItem2.height - y) - basePosition;
            }
            
            // 0 is collapsed, 1 eases back to base, 2 eases open and then holds at 3. State 4
            // scrolls the selected item back within a 3 px margin.
            switch(animState) {
            case 0:
            	//  目标位置=其基础位置
            	height = basePosition;
            	break;
            case 1:
            	//  目标位置= 距离 + 滚动距离
            	height = height + (scrollDistance >> 1);
            	scrollDistance >>= 1;
            	if( scrollDistance == -1 ) {
            		scrollDistance = 0;
            	}
            	if( scrollDistance == 0 ) {
            		animState = 0;
            		height = basePosition;
            	}
            	break;
            case 2:
            	//  目标位置= 距离 + 滚动距离
            	height = height + (scrollDistance >> 1);
            	scrollDistance >>= 1;
            	if( scrollDistance == -1 ) {
            		scrollDistance = 0;
            	}
            	if( scrollDistance == 0 ) {
            		animState = 3;
            		height = targetPosition;
            	}
            	break;
            case 3:
            	//  目标位置=目标位置
            	height = targetPosition;
            	Widget mi;
            	// selectedIndex must be a valid index into items here.
            	if( (mi = (Widget)items.elementAt(selectedIndex)).x < 3 ) {
            		animState = 4;
            	}
            	if( mi.x + mi.width > width - 3 ) {
            		animState = 4;
            	}
            	break;
            case 4:
            	// scroll the selected item back inside the visible area
            	Widget direction;
            	if( (direction = (Widget)items.elementAt(selectedIndex)).x < 3 ) {
            		scrollStep = 3 - direction.x;
            	}
            	if( direction.x + direction.width > width - 3 ) {
            		scrollStep = -(direction.x + direction.width - (width - 3));
            	}
            	animState = 3;
            	break;
            default:
            	break;
            }
		}
	}

	public final void paint(Graphics g) {
		if( visible ) {
			// The cached image is reused only while spacing still matches the base height.
			if( (background != null) && (spacing == basePosition) ) {
				g.setClip(0, 0, PagedCanvas.screenWidth, PagedCanvas.screenHeight);
				// 0x14 is TOP | LEFT anchoring.
				g.drawImage(background, x, y, 0x14);
			}
			else {
				background = null;
				background = Image.createImage(width, basePosition);
				Graphics imageGraphics = background.getGraphics();

				// The translate lets the item view paint at screen coordinates into an image whose
				// origin is (x, y).
				imageGraphics.translate(-x, -y);  
				imageGraphics.setClip(x, y, width, basePosition);
				if(dark){
					imageGraphics.setColor(0xedf4fc);
					imageGraphics.fillRect(itemView.x, itemView.y, itemView.width, basePosition);
				}
				else{
					imageGraphics.setColor(0xb1d4f4);
					imageGraphics.fillRect(itemView.x, itemView.y, itemView.width, basePosition);
				}
				if( itemView != null ) {
					itemView.paint(imageGraphics);
				}

				g.setClip(0, 0, PagedCanvas.screenWidth, PagedCanvas.screenHeight);
				g.drawImage(background, x, y, 0x14);
			}
			spacing = basePosition;

			g.setClip(x, y, width, height);
			if( animState != 0 ) {
                g.setColor(0x3b4b5a);
                g.fillRect(x, y + basePosition, width, 27);
			}

			if( animState != 0 ) {
				int j;
				Widget paintingItem;
				for(j = 0; j < items.size(); ++j) {
					if( (paintingItem = (Widget)items.elementAt(j)) != null )
						paintingItem.paint(g);
				}
			}

			g.setClip(0, 0, PagedCanvas.screenWidth, PagedCanvas.screenHeight);
			if( (selected) && (animState == 0) ) {
				Widget.drawFrame(g, x, y + 1, width, height - 1, -1);
			}
		}
		else {
			// Hidden views drop the cache so the next paint rebuilds it.
			background = null;
		}
	}

	public final void onEnter() {
		itemView.x = x;
		itemView.y = y;
		onVisibilityChanged(false);
	}
}
