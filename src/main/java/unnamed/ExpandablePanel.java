/*
 * Draws a list row that shows a title, can reveal a subtitle, and opens into a block of child
 * widgets held in items. update and hide turn key bits into animState changes: 0 is at rest, 2 is
 * opening, 3 is open, 4 pulls the selected child back on screen, and 1 is closing.
 * onVisibilityChanged must be called again and again to lay out the children and to step the
 * height by half the remaining distance per call. paint clips to the current height, so the
 * children appear as the row grows, and it draws them only while animState is not 0.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ExpandablePanel extends Carousel {
    private TextLabel titleField;
    private TextLabel subtitleField;
    public int arrowStyle = -1;
    private InputListener listener;
	/**
	 * -1 means paint draws no background fill.
	 */
	private int fillColor = -1;
	private int topPadding = 5;
	private int titleGap = 5;
	private int bodyGap = 5;
	/**
	 * Height of the header with the subtitle showing; the children start at this offset below y.
	 */
	private int expandedY;

	/**
	 * 构造函数
	 * 
	 * @param _x, int, X坐标
	 * @param _y, int, Y坐标
	 * @param widgetName, String, 名称
	 */
	public ExpandablePanel(int _x, int _y, String widgetName) {
		super(_x, _y, widgetName);
	    canScroll = false;

	    expandable = true;
		
		x = _x;
		y = _y;
		attached = true;
		enabled = true;
		visible = true;
		
		layoutMode = 20;
	    items = new Vector();

    	titleField = new TextLabel(_x + 10, _y + topPadding);
    	titleField.setFont(MainCanvas.fontSmall, 0xFFFF00);
    	titleField.attached = true;
    	titleField.visible = true;
    	titleField.height = MainCanvas.fontSmallHeight;

    	subtitleField = new TextLabel(_x + 10, _y + topPadding + titleField.height + titleGap);
    	subtitleField.setFont(MainCanvas.fontMedium, 0xFF00CC);
    	subtitleField.attached = true;
    	subtitleField.visible = false;
    	subtitleField.height = MainCanvas.fontMediumHeight;
    	
    	// Collapsed height is the title plus padding. With 5-pixel gaps, a 12-pixel title and a
    	// 14-pixel subtitle, basePosition is 22 and expandedY is 41.
    	basePosition = topPadding + titleField.height + bodyGap;
		expandedY = basePosition + subtitleField.height + bodyGap;

    	height = basePosition;
	    width = PagedCanvas.screenWidth;
	    animState = 0;
	}
	
	public final void setTitles(final String title, final String subtitle) {
    	titleField.setText(title);
    	subtitleField.setText(subtitle);
	}

	/**
	 * 设置是否选中
	 * 
	 * @param isSelected
	 */
	public final void setSelected(final boolean isSelected) {
		selected = isSelected;

		// Deselecting changes nothing here; hide is what shrinks the row and hides the subtitle.
		if (selected) {
			height = expandedY;
	    	subtitleField.visible = true;
		}
	}

	/**
	 * 设置消息监听者
	 * 
	 * @param listener,
	 *            监听者
	 */
	public final void setListener(final InputListener listener) {
		this.listener = listener;
	}
	
	/**
	 * 可见性改变事件
	 * 
	 * @param shown, boolean, 是否展开
	 */
	public final void onVisibilityChanged(final boolean shown) {
		// With shown false this only applies a scroll offset, which has nothing to do while at rest.
		if (!shown && animState == 0) {
			return;
		}

		// 重设位置
		Widget item = null;

		for (int j = 0; j < items.size(); j++) {
			item = (Widget) items.elementAt(j);

			// Only the first child is placed from the subtitle. Each later child is placed from
			// the one before it: to its right when its index is 1, and below it when its index is
			// 0.
			if (j == 0) {
				if (shown) {
					final Widget anchor = subtitleField;

					if (item.index == 1) {
						item.x = anchor.x + 2;
						item.y = anchor.y;
					}
					else if (item.index == 0) {
						item.x = anchor.x + 3;
						item.y = y + expandedY;
					}
				}
				else {
					final Widget anchor = subtitleField;

					if (item.index == 1) {
						// Moves half the remaining step per frame. Arithmetic shift keeps -1 at
						// -1, so it is forced to 0 or a leftward slide would never end. A
						// positive half rounds up, so a rightward slide ends on its target.
						item.x += scrollStep + (scrollStep > 0 ? 1 : 0) >> 1;
						scrollStep >>= 1;

						if (scrollStep == -1) {
							scrollStep = 0;
						}

						item.y = anchor.y;
					}
					else if (item.index == 0) {
						item.x += scrollStep + (scrollStep > 0 ? 1 : 0) >> 1;
						scrollStep >>= 1;

						if (scrollStep == -1) {
							scrollStep = 0;
						}

						item.y = y + expandedY;
					}
				}
			}
			else {
				final Widget previous = (Widget) items.elementAt(j - 1);

				if (item.index == 1) {
					item.x = previous.x + previous.width + 2;
					item.y = previous.y;
				}
				else if (item.index == 0) {
					item.x = previous.x;
					item.y = previous.y + previous.height;
				}
			}
		}

		// 计算结束位置
		if (items.size() == 0) {
			// 没有选项，不得滚动
			locked = true;
			// An empty list keeps the height at the header and expansion at 0. update then only
			// forwards the confirm key to the listener.
			targetPosition = expandedY;
			expansion = targetPosition - expandedY;

			if (animState == 0) {
				if (subtitleField.visible) {
					height = expandedY;
				}
				else {
					height = basePosition;
				}
			}

			return;
		}
		
		// expansion of -1 means the open height is not known yet. It is taken from the bottom of
		// the last item, measured from the panel top.
		if (expansion == -1) {
			targetPosition = item.y + item.height - y;
			expansion = targetPosition - expandedY;
		}

		switch (animState) {
		case 0:
			if (subtitleField.visible) {
				height = expandedY;
			}
			else {
				height = basePosition;
			}

			break;
		case 1:
			// Closing with targetPosition 81 and expandedY 41 starts at a distance of -40. The
			// height goes 61, 51, 46, 43, 41, 40; then the distance of -1 is forced to 0 and the
			// height snaps to expandedY or basePosition.
			height += scrollDistance >> 1;
			scrollDistance >>= 1;
			if (scrollDistance == -1) {
				scrollDistance = 0;
			}
			if (scrollDistance == 0) {
				if (subtitleField.visible) {
					height = expandedY;
				}
				else {
					height = basePosition;
				}
				animState = 0;
			}
			break;
		case 2:
			// Opening adds half the remaining distance on each call; the rounding loss is made up
			// by snapping to targetPosition once the distance reaches 0.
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

			item = (Widget) items.elementAt(selectedIndex);

			// A selected child closer than 3 pixels to either screen edge moves the row to state
			// 4, which computes the slide.
			if (item.x < 3) {
				animState = 4;
			}
			if (item.x + item.width > PagedCanvas.screenWidth - 3) {
				animState = 4;
			}

			break;
		case 4:
			item = (Widget) items.elementAt(selectedIndex);

			if (item.x < 3) {
				scrollStep = 3 - item.x;
			}
			if (item.x + item.width > PagedCanvas.screenWidth - 3) {
				// On a 240-pixel screen, a child at x 200 with width 60 ends at 260, past 237, so
				// scrollStep is -23. The next shown-false pass slides the first child, and the
				// rest follow it.
				scrollStep = -(item.x + item.width - (PagedCanvas.screenWidth - 3));
			}

			animState = 3;

			break;
		}
	}

	public final void update() {
		if (locked) {
			if ((MainCanvas.currentKeys & 0x4000) != 0 && listener != null) {
				listener.onInput(name, 0, userData);
			}

			return;
		}
		
		// Keys are ignored while the height is animating.
		if (animState == 2 || animState == 1) {
			return;
		}
		
		if (animState == 0) {
			if ((MainCanvas.currentKeys & 0x4000) != 0) {
				// The opening distance runs from the subtitle-showing height up to the full
				// height.
				animState = 2;
				scrollDistance = targetPosition - expandedY;
				scrollStep = 0;

				return;
			}

			// canScroll is false after construction. When it is set, the key bits are replaced by
			// 0x4000 before the selected child's update runs, so the child sees that bit.
			if (canScroll) {
				if ((MainCanvas.currentKeys & 0x2000) != 0) {
					MainCanvas.currentKeys = 0x4000;

					final Widget widget = (Widget) items.elementAt(selectedIndex);

					widget.update();
				}
			}
		} else {
			if ((MainCanvas.currentKeys & 0x2000) != 0) {
				Widget widget = (Widget) items.elementAt(selectedIndex);

				widget.setSelected(false);
				widget.hide();

				// Forward wrap: with 3 children, index 2 becomes 0.
				selectedIndex++;
				selectedIndex %= items.size();

				widget = (Widget) items.elementAt(selectedIndex);

				widget.setSelected(true);
				widget.show();
			}
			else if ((MainCanvas.currentKeys & 0x1000) != 0) {
				Widget widget = (Widget) items.elementAt(selectedIndex);

				widget.setSelected(false);
				widget.hide();

				// Adding size - 1 instead of subtracting 1 keeps the value non-negative before the
				// %: with 3 children, index 0 becomes 2.
				selectedIndex += (items.size() - 1);
				selectedIndex %= items.size();

				widget = (Widget) items.elementAt(selectedIndex);

				widget.setSelected(true);
				widget.show();				
			}
			else if ((MainCanvas.currentKeys & 0x4000) != 0) {
				final Widget widget = (Widget) items.elementAt(selectedIndex);
				
				widget.update();
			}
		}
    }

	/**
	 * 绘制菜单
	 * 
	 * @param g,
	 *            Graphics
	 */
	public final void paint(final Graphics g) {
		if (!visible) {
			return;
		}
		
		// The clip limits drawing to the current height, which hides children below it while the
		// row animates.
		g.setClip(x, y, width, height);
		
		if (fillColor != -1) {
			g.setColor(fillColor);
			g.fillRect(x, y, width, height);
		}

		if (selected) {
			g.setColor(0x349EF2);
			g.fillRoundRect(x + 2, y + 2, width - 4, height - 4, 4, 4);
		}

		if (animState != 0) {
			g.setColor(0x3B4B5A);
			// While the row is not at rest, a 27-pixel band is filled just below the header.
			g.fillRect(x + 2, y + expandedY, width - 4, 27);
		}
		
		if (titleField != null) {
			if (selected) {
				titleField.setTextColor(0xFBFFFF);
			}
			else {
				titleField.setTextColor(0);
			}

			titleField.paint(g);
		}

		if (subtitleField != null) {
			if (selected) {
				subtitleField.setTextColor(0xFBFFFF);
			}
			else {
				subtitleField.setTextColor(0xFF00CC);
			}
			subtitleField.paint(g);
		}

		// 绘制列表项

		if (animState != 0) {
			final int size = items.size();

			for (int i = 0; i < size; i++) {
				final Widget widget = (Widget) items.elementAt(i);

				if (widget != null) {
					widget.paint(g);
				}
			}
		}

		// The full-screen clip is restored before the icon is drawn.
		g.setClip(0, 0, PagedCanvas.screenWidth, PagedCanvas.screenHeight);

		// 绘制右侧图标
		switch (arrowStyle) {
			case 0:
				if (selected) {
					// The icon sits 10 pixels from the right edge and is centered in the collapsed
					// height: with basePosition 22 and a 10-pixel image, imageY is y + 6. Anchor
					// 20 is TOP | LEFT. arrowStyle -1, the default, draws no icon.
					final int imageX = width - 10 - ImageResources.getInstance().loadImage("r10").getWidth();
					ImageResources.getInstance().loadImage("r10").getHeight();
					final int imageY = y + (basePosition - ImageResources.getInstance().loadImage("r10").getHeight() >> 1);
					g.drawImage(ImageResources.getInstance().loadImage("r10"), imageX, imageY, 20);
				}
				else {
					final int imageX = width - 10 - ImageResources.getInstance().loadImage("r11").getWidth();
					ImageResources.getInstance().loadImage("r11").getHeight();
					final int imageY = y + (basePosition - ImageResources.getInstance().loadImage("r11").getHeight() >> 1);
					g.drawImage(ImageResources.getInstance().loadImage("r11"), imageX, imageY, 20);
				}
				break;
			case 1:
				if (selected) {
					final int imageX = width - 10 - ImageResources.getInstance().loadImage("r20").getWidth();
					ImageResources.getInstance().loadImage("r20").getHeight();
					final int imageY = y + (basePosition - ImageResources.getInstance().loadImage("r20").getHeight() >> 1);
					g.drawImage(ImageResources.getInstance().loadImage("r20"), imageX, imageY, 20);
				}
				else {
					final int imageX = width - 10 - ImageResources.getInstance().loadImage("r21").getWidth();
					ImageResources.getInstance().loadImage("r21").getHeight();
					final int imageY = y + (basePosition - ImageResources.getInstance().loadImage("r21").getHeight() >> 1);
					g.drawImage(ImageResources.getInstance().loadImage("r21"), imageX, imageY, 20);
				}
				break;
		}
	}

	/**
	 * 进入焦点
	 */
	public final void onEnter() {
    	// Label positions are refreshed from y, which may have changed since construction, before
    	// the shown-false pass applies any pending slide.
    	titleField.y = y + topPadding;
    	subtitleField.y = y + topPadding + titleField.height + titleGap;

    	onVisibilityChanged(false);
	}

	/**
	 * 显示
	 */
	public final void show() {
		// Showing resets the row to rest with the subtitle visible and any slide cancelled.
		height = expandedY;
    	subtitleField.visible = true;
    	
    	scrollStep = 0;
	    animState = 0;
	    
	    updateFocus();
	    
	    onVisibilityChanged(true);
	  }

	/**
	 * 隐藏
	 */
	public final void hide() {
	    // Only an open row (state 3) animates closed; a row at rest collapses at once, and states
	    // 1, 2 and 4 are left alone.
	    if (animState == 3) {
	    	height = targetPosition;
	    	scrollDistance = expandedY - targetPosition;
	    	scrollStep = 0;
	    	
	    	animState = 1;
	    	
	    	updateFocus();
	    	
	    	onVisibilityChanged(true);
	    }
	    else if (animState == 0) {
	    	subtitleField.visible = false;
	    	height = basePosition;
	    	onVisibilityChanged(true);
	    }
	}
}
