/*
 * Carousel row that shows one FeedItemView above a strip of child widgets that appears while an
 * animation state is active. setContent and setLayoutMode rebind the item view and set the base
 * height to its total height plus 5. onVisibilityChanged places the children and steps the height
 * and horizontal-scroll easing through animState, scrollDistance and scrollStep. paint caches the
 * item view in an image of base height and draws the children only while animState is nonzero.
 * onEnter moves the item view to the row's position and reruns the layout.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PlainItemView extends Carousel {
	public FeedItemView itemView;
	
	public boolean dark;

	public PlainItemView(int left, int top) {
		background = null;
		init(left, top, false);
	}

	private void init(int left, int top, boolean plainLayout) {
		int itemWidth = PagedCanvas.screenWidth - 7;
		// The starting base height is four small-font lines; setContent replaces it with the item
		// view's measured height.
		basePosition = MainCanvas.fontSmallHeight << 2;
		index = 0;
		canScroll = true;
		locked = false;
		expandable = true;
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
		// The item view is 5 pixels shorter than the row, the same margin that setContent and
		// setLayoutMode add back.
		itemView.height = basePosition - 5;
		itemView.attached = true;
		itemView.visible = true;
		// A true plainLayout selects viewMode 0; false selects viewMode 2.
		if (plainLayout) {
			itemView.viewMode = 0;
		} else {
			itemView.viewMode = 2;
		}
		height = basePosition;
		width = itemWidth;
		animState = 0;
	}

	/**
	 * This constructor gives the item view viewMode 0.
	 */
	public PlainItemView(int left, int top, boolean plainLayout) {
		background = null;
		init(left, top, true);
	}

	public final void setContent(boolean verified, String title, String body, String content,
			int commentCount, int praiseCount) {
        itemView.bind(verified, title, body, content, commentCount,praiseCount);
		// The cached image is dropped so the next paint draws the new content.
		background = null;
		// A 40-pixel item view, for example, gives a base height and a row height of 45.
		basePosition = itemView.getTotalHeight() + 5;
		height = basePosition;
	}

	public final void setLayoutMode(int mode) {
		itemView.setLayoutMode(mode);
		basePosition = itemView.getTotalHeight() + 5;
		height = basePosition;
		// Setting -1 makes the next onVisibilityChanged recompute targetPosition and expansion
		// from the newly placed children.
		expansion = -1;
		onVisibilityChanged(false);
	}

	/**
	 * Index 1 items go right of the previous item and index 0 items start a row below it. With shown
	 * the first item snaps into place; otherwise it slides by half of scrollStep on each call.
	 */
	public final void onVisibilityChanged(boolean shown) {
		// Layout runs only while the row is being shown or an animation is in progress; otherwise
		// children keep their positions.
		if( (shown) || ( animState != 0 ) ) {
			Widget item = null;
			int i = 0;
			for(i = 0; i < items.size(); ++i) {
				item = (Widget)items.elementAt(i);
				if( i == 0 ) {
					if( shown ) {
						if( item.index == 1 ) {
							item.x = itemView.x + 2;
							item.y = itemView.y;
						}
						// An index-0 first child starts at x 3, just below the base height.
						if( item.index == 0 ) {
							item.x = 3;
							item.y = y + basePosition;
						}
					}
					else {
						if( item.index == 1 ) {
							item.x = item.x + (scrollStep + (scrollStep > 0 ? 1 : 0) >> 1);
							scrollStep >>= 1;
							// Shifting -1 right stays -1, so it is reset to end the easing; -8
							// moves -4, -2, -1, then stops. A positive half rounds up: 8 moves 4,
							// 2, 1, 1.
							if( scrollStep == -1 ) {
								scrollStep = 0;
							}
							item.y = itemView.y;
						}
						if( item.index == 0 ) {
							item.x = item.x + (scrollStep + (scrollStep > 0 ? 1 : 0) >> 1);
							scrollStep >>= 1;
							if( scrollStep == -1 ) {
								scrollStep = 0;
							}
							item.y = y + basePosition;
						}
					}
				}
				else {
					// Each later child is placed from the one before it, so easing the first
					// child's x moves the whole strip.
					Widget previous = (Widget)items.elementAt(i - 1);  
					if( item.index == 1 ) {
						item.x = previous.x + previous.width + 2;
						item.y = previous.y;
					}
					if( item.index == 0 ) {
						item.x = previous.x;
						item.y = previous.y + previous.height;
					}
				}
			}
			// With no children the row is locked and the height animation is skipped.
			if( items.size() == 0 ) {
				locked = true;
				return;
			}
            if ( expansion == -1 ) {
            	// Target is the bottom of the last item relative to y; expansion keeps its excess
            	// over the base height.
            	expansion = (targetPosition = item.y + item.height - y) - basePosition;
            }
            
            switch(animState) {
            case 0:
            	//  目标位置=其基础位置
            	height = basePosition;
            	break;
            case 1:
            	//  目标位置= 距离 + 滚动距离
            	height = height + (scrollDistance >> 1);
            	// The arithmetic shift halves the step: 20 adds 10, 5, 2, 1 and then stops, and
            	// -20 adds -10, -5, -3, -2, -1, where the -1 reset ends it.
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
            		// State 2 finishes at the expanded height targetPosition and passes to state
            		// 3, which watches the selected child.
            		animState = 3;
            		height = targetPosition;
            	}
            	break;
            case 3:
            	//  目标位置=目标位置
            	height = targetPosition;
            	Widget selectedItem;
            	// If the selected child sticks out past the 3-pixel margin on either side, state 4
            	// sets up a scroll.
            	if( (selectedItem = (Widget)items.elementAt(selectedIndex)).x < 3 ) {
            		animState = 4;
            	}
            	if( selectedItem.x + selectedItem.width > width - 3 ) {
            		animState = 4;
            	}
            	break;
            case 4:
            	// scroll the selected item back inside the visible area
            	Widget focused;
            	if( (focused = (Widget)items.elementAt(selectedIndex)).x < 3 ) {
            		// A child at x -10, for example, gets scrollStep 13. The first-child easing
            		// then applies it in halves, and state 3 checks again on later calls.
            		scrollStep = 3 - focused.x;
            	}
            	if( focused.x + focused.width > width - 3 ) {
            		scrollStep = -(focused.x + focused.width - (width - 3));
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
			// The cached image is reused only while cachedHeight still matches the base height.
			if( (background != null) && (cachedHeight == basePosition) ) {
				g.setClip(0, 0, PagedCanvas.screenWidth, PagedCanvas.screenHeight);
				// 0x14 is Graphics.TOP | Graphics.LEFT.
				g.drawImage(background, x, y, 0x14);
			}
			else {
				background = null;
				// The image is translated by -x, -y, so the item view paints at its own screen
				// position inside an image of base height.
				background = Image.createImage(width, basePosition);
				Graphics imageGraphics = background.getGraphics();

				imageGraphics.translate(-x, -y);  
				imageGraphics.setClip(x, y, width, basePosition);
				// dark selects the lighter of the two fill colours.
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
			cachedHeight = basePosition;

			// The clip uses the current animated height, so the 27-pixel strip and the children
			// show only as far as the row has grown.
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
			// The focus frame is drawn only while the row is at rest.
			if( (selected) && (animState == 0) ) {
				Widget.drawFrame(g, x, y + 1, width, height - 1, -1);
			}
		}
		else {
			background = null;
		}
	}

	/**
	 * The item view follows the row's current position before the children are placed again from
	 * it.
	 */
	public final void onEnter() {
		itemView.x = x;
		itemView.y = y;
		onVisibilityChanged(false);
	}
}
