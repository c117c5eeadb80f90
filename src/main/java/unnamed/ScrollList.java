/*
 * Keeps a vertically scrolling list of widgets inside a clipped viewport, with a ScrollBar
 * expected in slot 0 and the focusable widgets after it. A screen fills the list with addItem or
 * insertItem, then calls arrange to sort by position, measure overflow and focus an item.
 * processItems chains widget positions and runs per-widget logic, animateScroll eases the shared
 * Widget.pendingScroll into item positions, and paint draws the result. handleKeys reads
 * MainCanvas.currentKeys, moves focus between widgets or queues a scroll in Widget.pendingScroll,
 * and opens an InputBox whose result processItems later takes from ScreenManager's pending data
 * while the static inputPending flag is set. Focus lives both in each widget's selected flag and
 * in focusIndex, and the two are kept in step by focusItem and processItems.
 */
package unnamed;

import com.jallalor.momo.MoMoMIDlet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ScrollList {
    /**
     * Viewport rectangle used for clipping and scroll limits; clipX stays 0 whatever setViewport
     * receives, clipY is the top edge that items are scrolled against, and clipY + clipHeight is
     * the bottom used by several scroll computations.
     */
    private int clipX;
    public  int clipY;
    private int clipWidth;
    public  int clipHeight;

    /**
     * The widgets in display order; slot 0 holds the ScrollBar created by the constructor or
     * resetLayout, which is why arrange, focusItem and several casts treat slot 0 specially.
     */
    private Vector items;
    /**
     * Owning canvas; its focusIndex and needsLayout fields steer the jump in animateScroll and the
     * up-key scrolling at the end of handleKeys.
     */
    private PagedCanvas host;

    /**
     * Index of the focused widget, or -1 when none; set by focusItem and refreshed by processItems
     * from whichever visible widget is selected.
     */
    public  int focusIndex = -1;
    /**
     * How many pixels the content is taller than the viewport, computed by arrange and forced to 0
     * when everything fits; it bounds downward scrolling and scales the scroll bar thumb.
     */
    public  int overflow = 0;
    /**
     * Accumulated eased scroll in pixels; moving content up adds negative steps, so it is 0 at the
     * top and its magnitude is compared against overflow.
     */
    public  int scrollOffset = 0;
    public static int spare = 0;

    // 找下一个焦点组件时找到了
    private boolean foundTarget = false;
    /**
     * Allows the one-time jump in animateScroll that aligns the host's focused item with the
     * viewport top; it is cleared after that jump and only the constructor sets it.
     */
    private boolean canAutoScroll;
    /**
     * Scratch sum for arrange; it is added to in place, so arrange sets it back to 0 once overflow
     * has been derived.
     */
    private int totalHeight = 0;
    /**
     * Slot that arrange should focus instead of slot 1; only values from 1 to size-1 are honoured,
     * and arrange resets it to -1 after use.
     */
    public  int pendingIndex = -1;
    /**
     * When true and no jump is due, animateScroll discards Widget.pendingScroll, which freezes the
     * list; arrange sets it when no widget is focusable.
     */
    private boolean settled;
    /**
     * Same Vector object as items after construction, so clearing either one empties both.
     */
    private Vector reserveItems;
    /**
     * Indices of visible widgets with a nonzero offset, rebuilt on each paint call so that offset
     * 2 widgets can be drawn after all others.
     */
    private Vector visibleIndices = new Vector();

    /**
     * Set by handleKeys when an InputBox is opened; processItems only takes a pending input result
     * while it is true.
     */
    public static boolean inputPending;


    // 移动显示区域
    public final void setViewport(int x, int y, int width, int height) {
        // The x argument is not read; the viewport always starts at the left edge.
        this.clipX = 0;
        this.clipY = y;
        this.clipWidth = width;
        this.clipHeight = height;
    }

    /**
     * Starts with an unscrolled list covering the full screen and seeds slot 0 with a ScrollBar
     * spanning that height.
     */
    public ScrollList(PagedCanvas canvas) {
        this.host = canvas;
        this.scrollOffset = 0;
        this.overflow = 0;
        this.settled = false;
        this.canAutoScroll = true;
        this.reserveItems = new Vector();
        // 两个引用指向同一个列表
        this.items = this.reserveItems;
        // 默认区域
        this.clipX = 0;
        this.clipY = 0;
        this.clipWidth = PagedCanvas.screenWidth;
        this.clipHeight = PagedCanvas.screenHeight;
        
        // A failure while building the scroll bar is only printed, and construction goes on
        // without it.
        try {
            ScrollBar bar = new ScrollBar(clipY, clipY, clipHeight);
            this.items.addElement(bar);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the live list itself, so changes made through it affect layout and focus directly.
     */
    public final Vector getItems() {
        if (items != null)
            return items;
        return null;
    }

    /**
     * Appends after every existing widget, so the new item lands last until arrange re-sorts it.
     */
    public final void addItem(Widget item) {
        this.items.addElement(item);
    }

    /**
     * Inserts at index and shifts later widgets; an index of 0 would push the scroll bar out of
     * slot 0, where arrange and hideFirst cast it.
     */
    public final void insertItem(Widget item, int index) {
        this.items.insertElementAt(item, index);
    }

    /**
     * Places the viewport under the title bar with full-screen height and, if clear emptied the
     * list, puts a fresh ScrollBar back into slot 0 so later casts still find it.
     */
    public final void resetLayout() {
        setViewport(0, PagedCanvas.titleBarHeight, PagedCanvas.screenWidth, PagedCanvas.screenHeight);
        if (items.isEmpty())
            try {
                ScrollBar bar = new ScrollBar(clipY, clipY, clipHeight);
                items.addElement(bar);
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    /**
     * Prepares a filled list: sorts it, refreshes visibility, measures overflow, focuses an item,
     * then either sets up the scroll bar or resets scrolling to the top.
     */
    public final void arrange() {
        // 冒泡排序
        for (int t = 1; t < this.items.size(); t++) {
        	Widget current = (Widget) this.items.elementAt(t);
        	Widget other;
            for (int j = t; j < this.items.size(); j++) {
                if ((other = (Widget) this.items.elementAt(j)).offset == current.offset)
                    if (other.index == 0) {
                        if (other.y < current.y) {
                            this.items.setElementAt(other, t);
                            this.items.setElementAt(current, j);
                            current = other;
                        }
                    } else
                        if (other.index == 1 && other.x < current.x) {
                            this.items.setElementAt(other, t);
                            this.items.setElementAt(current, j);
                            current = other;
                        }
            }
        }
        // Runs before overflow is recomputed, so the scroll-bar branch inside it still sees the
        // previous overflow value.
        this.updateItemStates();
        // Only widgets with offset 0 or 1 and an index other than 1 add height, because index 1
        // widgets sit beside the previous one on the same row. Example: heights 120, 200 and 180
        // in a 300-pixel viewport give overflow 200.
        if (this.items.size() > 1)
            for (int i = 0; i < this.items.size(); i++) {
                Widget item;
                if ((item = (Widget) this.items.elementAt(i)).offset < 2 && item.index != 1)
                    this.totalHeight += item.getTotalHeight();
            }
        else
            totalHeight = 0;
        this.overflow = this.totalHeight - this.clipHeight;
        // pendingIndex wins when it names a real item past slot 0; otherwise focus starts at slot
        // 1, the first after the scroll bar. focusItem may also queue Widget.pendingScroll to
        // bring that item into view.
        if (this.pendingIndex != -1 && this.pendingIndex < this.items.size() && this.pendingIndex > 0)
            this.focusItem(this.pendingIndex, true);
        else
            this.focusItem(1, true);
        this.pendingIndex = -1;
        this.totalHeight = 0;
        // With overflow the scroll bar is attached and stretched over the viewport; its thumb
        // position is set later by updateItemStates.
        if (this.overflow > 0) {
            ((ScrollBar) this.items.elementAt(0)).attached = true;
            ((ScrollBar) this.items.elementAt(0)).y = clipY;
            ((ScrollBar) this.items.elementAt(0)).height = clipHeight;
            ((ScrollBar) this.items.elementAt(0)).positionY = clipY;
        } else {
        	// Content fits: if no widget is focusable the list is marked settled so animateScroll
        	// ignores pending scroll, and scrolling state returns to the top.
        	boolean noneFocusable = true;
        	for (int i = 0; i < this.items.size(); i++) {
        		Widget widget;
        		if ((widget = (Widget) this.items.elementAt(i)).focusable)
        			noneFocusable = false;
        	}
            if (noneFocusable) {
                this.settled = true;
            }
            this.overflow = 0;
            this.scrollOffset = 0;
        }
    }

    /**
     * Enables or disables every focusable widget except the scroll bar (layoutMode 0x09); the
     * focus searches skip disabled widgets, so this also blocks focus movement.
     */
    public final void setActive(boolean enable) {
        Widget widget;
        for (int i = 0; i < this.items.size(); i++)
            if ((widget = (Widget) this.items.elementAt(i)).focusable && widget.layoutMode != 0x09)
                widget.enabled = enable;
    }

    /**
     * Lets callers freeze or release eased scrolling, as read by animateScroll.
     */
    public final void setSettled(boolean state) {
        this.settled = state;
    }

    /**
     * Returns focus and scrolling to their initial values, frees each widget's resources, then
     * empties the list, scroll bar included; resetLayout puts a scroll bar back.
     */
    public final void clear() {
        focusIndex = -1;
        overflow = 0;
        scrollOffset = 0;
        // Resources are freed first because after removal the widgets can no longer be reached
        // through the list.
        releaseItems();
        // items and reserveItems are one Vector, so the second removal finds it already empty.
        reserveItems.removeAllElements();
        items.removeAllElements();
    }

    public final void releaseItems() {
        for (int i = 0; i < items.size(); i++)
            ((Widget) items.elementAt(i)).clearResources();
    }

    /**
     * Hides the widget in slot 0, which must be the ScrollBar for the cast to succeed.
     */
    public final void hideFirst(boolean hide) {
        ((ScrollBar) items.firstElement()).visible = false;
    }

    /**
     * Applies one step of the shared Widget.pendingScroll to every non-fixed widget (offset other
     * than 2) and then refreshes visibility.
     */
    public final void animateScroll() {
        System.currentTimeMillis();
        boolean needsAdjust = false; 

        // First chance only: if the host's focused item is not a TextLabel, lies below the
        // viewport top and has styleByte 0, the list jumps at once so that item's top meets clipY.
        // Example: y 140 with clipY 20 gives pendingScroll -120.
        if (items.size() > host.focusIndex) {
            Widget item = getItem(host.focusIndex);
            if (!(item instanceof TextLabel) && item.y > clipY && canAutoScroll && item.styleByte == 0) {
                Widget.pendingScroll = -(item.y - clipY);
                needsAdjust = true;
            }
        }

        // A settled list drops any queued scroll unless the jump above was just requested.
        if (settled && !needsAdjust) {
            Widget.pendingScroll = 0;
        }

        if (Widget.pendingScroll != 0) {
            // The jump moves everything in a single step without touching scrollOffset, then
            // disables further jumps.
            if (needsAdjust) {
                for (int i=0; i < items.size(); i++) {
                    Widget item = (Widget)items.elementAt(i);
                    if (item.offset != 2) item.y += Widget.pendingScroll;
                }
                Widget.pendingScroll=0;
                canAutoScroll = false;
            } else {
                // Eases toward the target: each frame applies half the remaining distance plus the
                // remainder, so the sign is kept. A pendingScroll of 9 moves 5, 2, 1, 1, totalling 9.
                int remainder = Widget.pendingScroll % 2;
                for (int i=0; i < items.size(); i++) {
                    Widget item = (Widget)items.elementAt(i);
                    if (item.offset != 2) item.y += Widget.pendingScroll / 2 + remainder;
                }
                scrollOffset += Widget.pendingScroll / 2 + remainder;          // 总体偏移量
                Widget.pendingScroll /= 2;        // 剩余
                
                // A value of -1 is cleared here instead of being halved, so a negative amount ends
                // one pixel early: -9 moves -5, -2, -1 for a total of -8.
                if (Widget.pendingScroll==-1) {
                    Widget.pendingScroll=0;
                }
            }
            // Visibility and the scroll-bar thumb depend on the new positions, so they are
            // refreshed after any move.
            updateItemStates();
        }
        System.currentTimeMillis();
    }

    /**
     * Positions the scroll bar thumb in proportion to scrollOffset over overflow, and marks every
     * other widget visible when any part of it lies within the screen height.
     */
    private void updateItemStates() {
        for (int i = 0; i < items.size(); i++) {
            Widget item = (Widget) items.elementAt(i);
            if (item.layoutMode == 0x09) {        // 进度条特殊
                // The thumb travels over clipHeight minus 30 pixels and is then shifted below the
                // title bar. Example: clipHeight 300, scrollOffset -100 and overflow 200 give 270
                // * 100 / 200 = 135, clamped to at most 270, plus titleBarHeight.
                int maxPos = clipHeight - 30;
                if (overflow > 0) {
                    int pos = (maxPos * Math.abs(scrollOffset)) / overflow;
                    ((ScrollBar) item).positionY = pos > maxPos ? maxPos : pos;
                    ((ScrollBar) item).positionY += PagedCanvas.titleBarHeight;
                }
            } else {
                boolean visible = false;
                int bottom = 0;
                // Tested against 0 and the full screen height rather than the viewport, so a
                // widget partly under the title bar still counts as visible.
                if (PagedCanvas.screenHeight >= item.y + bottom && item.y + item.height >= 0) {
                    visible = true;
                }
                if (!visible)
                    item.setVisible(false);
                else
                    item.setVisible(true);
            }
        }
    }

    /**
     * Lays widgets out one after another, records the focused index, then runs each visible
     * widget's per-mode logic, including taking the result of an InputBox opened by handleKeys.
     */
    public final void processItems() {
        if (items.size() != 0)
            try {
                // 所有标签或者输入框应该是不固定的
                for (int itemI = 0; itemI < items.size()-1; itemI++) {
                	Widget current;
                    if ((current = (Widget) items.elementAt(itemI)).offset != 2) {
                    	Widget next;
                        if ((next = (Widget) items.elementAt(itemI + 1)).index == 0)
                            next.y = current.y + current.getTotalHeight();
                        else {
                            next.y = current.y;
                            next.x = current.x + current.getTotalWidth() + 2;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        for (int i = 0; i < items.size(); i++) {
        	Widget widget;
            if ((widget = (Widget) items.elementAt(i)).visible) {
                // The last visible selected widget in list order decides focusIndex.
                if (widget.selected)
                    this.focusIndex = i;
                switch (widget.layoutMode) {
                    default:
                        break;

                    case 0:
                    case 1:
                    case 4:
                    case 5:
                    case 6:
                    case 10:
                    case 11:
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                    case 17:
                    case 18:
                    case 19:
                    case 20:
                    case 21:
                    case 22:
                        // These modes only run their onEnter logic on each call.
                        widget.onEnter();
                        break;

                    case 2:
                    	Object[] result;
                        // Pending data is read as an Object array whose slot 0 holds an Integer
                        // code and slot 2 the entered text; only code 99 is applied. The first
                        // visible unattached widget of this mode takes it, and the early return
                        // skips the remaining widgets for this call.
                        if ((inputPending && !widget.attached) && ScreenManager.getInstance().getPendingData() != null) {
                            if (((Integer) (result = (Object[]) ScreenManager.getInstance().getPendingData())[0]).intValue() == 99) {
                                widget.label = (String)result[2];
                                widget.attached = true;
                                ScreenManager.getInstance().setPendingData(null);
                                widget.onEnter();
                                return;
                            }
                        }
                        break;

                    // Same hand-off as mode 2, except the text goes through TextAreaField.setText.
                    case 3:
                        if ((inputPending && !widget.attached) && ScreenManager.getInstance().getPendingData() != null) {
                            if (((Integer) (result = (Object[]) ScreenManager.getInstance().getPendingData())[0]).intValue() == 99) {
                                ((TextAreaField)widget).setText((String)result[2]);
                                widget.attached = true;
                                ScreenManager.getInstance().setPendingData(null);
                                widget.onEnter();
                                return;
                            }
                        }
                        break;

                    case 12:
                        // This mode clears MainCanvas.currentKeys as soon as a result is waiting,
                        // even one whose code is not 99, and runs onEnter on every call instead of
                        // returning.
                        if ((inputPending && !widget.attached) && ScreenManager.getInstance().getPendingData() != null) {
                            MainCanvas.currentKeys = 0;
                            if (((Integer) (result = (Object[]) ScreenManager.getInstance().getPendingData())[0]).intValue() == 99) {
                                widget.label = (String)result[2];
                                widget.attached = true;
                                ScreenManager.getInstance().setPendingData(null);
                                MainCanvas.currentKeys = 0;
                            }
                        }
                        widget.onEnter();
                        break;
                }
            }
        }
    }

    /**
     * Draws in two passes so fixed widgets land on top: offset 0 widgets first, then attached
     * offset 2 widgets; visible widgets with other offsets are collected but not drawn here.
     */
    public final void paint(Graphics g) {
        visibleIndices.removeAllElements();
        for (int i = 0; i < items.size(); i++) {
        	Widget widget;
            if ((widget = (Widget) items.elementAt(i)).visible) {
                if (widget.offset == 0) {
                    // The clip is set before each widget so every one is limited to the viewport.
                    g.setClip(clipX, clipY, clipWidth, clipHeight);
                    widget.paint(g);
                }else
                    visibleIndices.addElement(new Integer(i));
            }
        }
        for (int i = 0; i < visibleIndices.size(); i++) {
        	Widget widget;
            if ((widget = (Widget) items.elementAt(((Integer)visibleIndices.elementAt(i)).intValue())).offset == 2 && widget.attached && widget.visible) {
                g.setClip(clipX, clipY, clipWidth, clipHeight);
                widget.paint(g);
            }
        }
        // The full-screen clip is restored so whatever draws next is not limited to the viewport.
        g.setClip(0, 0, PagedCanvas.screenWidth, PagedCanvas.screenHeight);
    }

    /**
     * Handles MainCanvas.currentKeys for the first visible, enabled, selected widget, then lets up
     * and down scroll the content when no widget took them. It returns true early while a scroll
     * or widget animation is running and in several no-op cases; otherwise it returns false after
     * a move or, at the end, when the last focus search found a widget.
     */
    public final boolean handleKeys() {
        Widget targetWidget = null;
        int delta;
        // Widget.pendingScroll is the shared pending scroll; keys are ignored until it runs down to
        // zero.
        if (Widget.pendingScroll != 0)
            return true;   // 正在动画
        int i = 0;
        while (i < this.items.size()) {
        	Widget selectedWidget;
            if (!(selectedWidget = (Widget) this.items.elementAt(i)).visible || !selectedWidget.enabled || !selectedWidget.selected) {
                i++;
                continue;
            }
            // 只处理第一个被选中的组件
            switch (selectedWidget.layoutMode) {
                    default:
                        break;

                    // For these modes up or left moves focus back; down, or right on a widget that
                    // cannot scroll, moves focus forward; any other key goes to the widget's
                    // update.
                    case 0:
                    case 4:
                    case 5:
                    case 6:
                        if ((MainCanvas.currentKeys & (0x400 | 0x1000)) != 0) {        // 上,左
                            if ((targetWidget = findPrevFocusable(i)) != null) {
                                targetWidget.setSelected(true);
                                selectedWidget.setSelected(false);
                                targetWidget.show();
                                selectedWidget.hide();
                                selectItem(targetWidget, true);
                                break;
                            }
                            if (this.scrollOffset != 0) {
                                // No earlier widget could take focus, so the content scrolls down
                                // far enough to show the widget before i, if that widget sits
                                // above clipY.
                                Widget.pendingScroll = computeScrollDelta(true, targetWidget, i);
                            }
                            break;
                        }
                        if ((MainCanvas.currentKeys & 0x800) == 0 && (selectedWidget.canScroll || (MainCanvas.currentKeys & 0x2000) == 0)) {
                            selectedWidget.update();
                            break;
                        }
                        if ((targetWidget = findNextFocusable(i)) != null) {
                            // Unlike the other modes, the selected flags are set directly here
                            // rather than through setSelected.
                            targetWidget.selected = true;
                            selectedWidget.selected = false;
                            targetWidget.show();
                            selectedWidget.hide();
                            selectItem(targetWidget, true);
                            break;
                        }
                        // Nothing further down can take focus, so the content scrolls up enough to
                        // show the widget after i; computeScrollDelta returns a magnitude, hence
                        // the minus.
                        Widget.pendingScroll = -computeScrollDelta(false, targetWidget, i);
                        break;

                    // Single-line input: arrows move focus as above, and other keys in the 0x43ff
                    // mask open an InputBox on an editable field.
                    case 2:
                        if ((MainCanvas.currentKeys & (0x400 | 0x1000)) != 0) {        // 上,左
                            if ((targetWidget = findPrevFocusable(i)) != null) {
                                targetWidget.setSelected(true);
                                selectedWidget.setSelected(false);
                                targetWidget.show();
                                selectedWidget.hide();
                                selectItem(targetWidget, true);
                                break;
                            }
                            if (this.scrollOffset != 0) {
                                Widget.pendingScroll = computeScrollDelta(true, targetWidget, i);
                            }
                            break;
                        }
                        if ((MainCanvas.currentKeys & (0x800 | 0x2000)) != 0) {        // 下,右
                            if ((targetWidget = findNextFocusable(i)) != null) {
                                targetWidget.setSelected(true);
                                selectedWidget.setSelected(false);
                                targetWidget.show();
                                selectedWidget.hide();
                                selectItem(targetWidget, true);
                                break;
                            }
                            Widget.pendingScroll = -computeScrollDelta(false, targetWidget, i);
                            break;
                        }
                        // The field is marked unattached and inputPending is set so processItems
                        // applies the returned text to it. The current label seeds the box and is
                        // then cleared, and a maxLength of -1 becomes a 255-character limit.
                        // Pending data is cleared after showing the box so an older result cannot
                        // be taken.
                        if ((MainCanvas.currentKeys & 0x43ff) != 0 && selectedWidget.editable) {
                            inputPending = true;
                            selectedWidget.attached = false;
                            InputBox box;
                            if (((InputField)selectedWidget).maxLength == -1) {
                                if (selectedWidget.label != null) {
                                    box = new InputBox("输入框", selectedWidget.label, 255, 0, -1);
                                    selectedWidget.label = null;
                                } else
                                    box = new InputBox("输入框", null, 255, 0, -1);
                            } else if (selectedWidget.label != null) {
                                box = new InputBox("输入框", selectedWidget.label, ((InputField)selectedWidget).maxLength, 0, -1);
                                selectedWidget.label = null;
                            } else
                                box = new InputBox("输入框", null, ((InputField)selectedWidget).maxLength, 0, -1);
                            MoMoMIDlet.showScreen(box);
                            ScreenManager.getInstance().setPendingData(null);
                            break;
                        }
                        selectedWidget.update();
                        break;

                    // Multi-line input behaves like mode 2, but it opens for any key in the mask
                    // without checking editable, and reports to the user when building the
                    // InputBox throws IllegalArgumentException.
                    case 3:
                        if ((MainCanvas.currentKeys & (0x400 | 0x1000)) != 0) {        // 上,左
                            if ((targetWidget = findPrevFocusable(i)) != null) {
                                targetWidget.setSelected(true);
                                selectedWidget.setSelected(false);
                                targetWidget.show();
                                selectedWidget.hide();
                                selectItem(targetWidget, true);
                                break;
                            }
                            if (this.scrollOffset != 0) {
                                Widget.pendingScroll = computeScrollDelta(true, targetWidget, i);
                            }
                            break;
                        }
                        if ((MainCanvas.currentKeys & (0x800 | 0x2000)) != 0) {        // 下,右
                            if ((targetWidget = findNextFocusable(i)) != null) {
                                targetWidget.setSelected(true);
                                selectedWidget.setSelected(false);
                                targetWidget.show();
                                selectedWidget.hide();
                                selectItem(targetWidget, true);
                                break;
                            }
                            Widget.pendingScroll = -computeScrollDelta(false, targetWidget, i);
                            break;
                        }
                        if ((MainCanvas.currentKeys & 0x43ff) != 0) {
                            inputPending = true;
                            selectedWidget.attached = false;
                            try {
                                InputBox box;
                                if (((TextAreaField)selectedWidget).maxLength == -1) {
                                    if (selectedWidget.label != null) {
                                        box = new InputBox("输入框", selectedWidget.label, 255, 0, -1);
                                        selectedWidget.label = null;
                                    } else
                                        box = new InputBox("输入框", null, 255, 0, -1);
                                } else if (selectedWidget.label != null) {
                                    box = new InputBox("输入框", selectedWidget.label, ((TextAreaField)selectedWidget).maxLength, 0, -1);
                                    selectedWidget.label = null;
                                } else
                                    box = new InputBox("输入框", null, ((TextAreaField)selectedWidget).maxLength, 0, -1);
                                MoMoMIDlet.showScreen(box);
                                ScreenManager.getInstance().setPendingData(null);
                                break;
                            } 
                            catch (IllegalArgumentException e) {
                                MessageBox.show(0, "内容超过输入框可输入最大长度", null, null, "确定", null);
                                break;
                            }
                        }
                        selectedWidget.update();
                        break;

                    // Birthday field: arrows move focus and end editing; with no target, up
                    // scrolls only if already scrolled and down scrolls the next widget into view;
                    // other keys go to update.
                    case 10:
                        if ((MainCanvas.currentKeys & (0x400 | 0x1000)) != 0) {        // 上,左
                            if ((targetWidget = findPrevFocusable(i)) != null) {
                                targetWidget.setSelected(true);
                                selectedWidget.setSelected(false);
                                targetWidget.show();
                                selectedWidget.hide();
                                selectItem(targetWidget, true);
                                // Leaving an active birthday field ends its editing: it is
                                // deactivated, its cursor is reset and Widget.editing is
                                // cleared.
                                if (((BirthdayInputField)selectedWidget).active) {
                                    Widget.editing = false;
                                    ((BirthdayInputField)selectedWidget).active = false;
                                    ((BirthdayInputField)selectedWidget).cursorPos = 0;
                                }
                            } else {
                                if (this.scrollOffset != 0) {
                                    Widget.pendingScroll = computeScrollDelta(true, targetWidget, i);
                                }
                            }
                        } else if ((MainCanvas.currentKeys & (0x800 | 0x2000)) != 0) {        // 下,右
                            if ((targetWidget = findNextFocusable(i)) != null) {
                                targetWidget.setSelected(true);
                                selectedWidget.setSelected(false);
                                targetWidget.show();
                                selectedWidget.hide();
                                selectItem(targetWidget, true);
                                if (((BirthdayInputField)selectedWidget).active) {
                                    Widget.editing = false;
                                    ((BirthdayInputField)selectedWidget).active = false;
                                    ((BirthdayInputField)selectedWidget).cursorPos = 0;
                                }
                            } else {
                                Widget.pendingScroll = -computeScrollDelta(false, targetWidget, i);
                            }
                        } else selectedWidget.update();
                        // After any key, if the field is still active and has a listener, its
                        // eight digits are reported as digits 0-3, a dash, digits 4-5, a dash and
                        // digits 6-7, under the field's name with type 1.
                        if (!(((BirthdayInputField)selectedWidget).active) || ((BirthdayInputField)selectedWidget).listener == null) break;
                        StringBuffer sbuf = new StringBuffer();
                        sbuf.append(((BirthdayInputField)selectedWidget).digits[0]);
                        sbuf.append(((BirthdayInputField)selectedWidget).digits[1]);
                        sbuf.append(((BirthdayInputField)selectedWidget).digits[2]);
                        sbuf.append(((BirthdayInputField)selectedWidget).digits[3]);
                        sbuf.append('-');
                        sbuf.append(((BirthdayInputField)selectedWidget).digits[4]);
                        sbuf.append(((BirthdayInputField)selectedWidget).digits[5]);
                        sbuf.append('-');
                        sbuf.append(((BirthdayInputField)selectedWidget).digits[6]);
                        sbuf.append(((BirthdayInputField)selectedWidget).digits[7]);
                        ((BirthdayInputField)selectedWidget).listener.onInput(selectedWidget.name, 1, sbuf.toString());
                        break;

                    // Modes handled as Carousel widgets: while animState is 1 or 2 keys are
                    // ignored, and any other nonzero animState is closed by up or down before
                    // anything else.
                    case 11:
                    case 14:
                    case 17:
                    case 18:
                    case 19:
                    case 20:
                    case 21:
                        if (selectedWidget.animState == 1 || selectedWidget.animState == 2)
                            return true;
                        if ((MainCanvas.currentKeys & 0x400) != 0) {        // 上
                            if (selectedWidget.animState != 0) {
                                selectedWidget.hide();
                                return false;
                            }
                            // Before moving focus up, a widget whose top is above the viewport is
                            // scrolled down to show its top. Example: y 5 with clipY 20 gives
                            // delta -15 and pendingScroll 15.
                            delta = selectedWidget.y - clipY;
                            if (delta < 0) {
                                Widget.pendingScroll = -delta;
                                break;
                            }
                            if ((targetWidget = findPrevFocusable(i)) != null && targetWidget.enabled) {
                                targetWidget.setSelected(true);
                                selectedWidget.setSelected(false);
                                selectedWidget.hide();
                                targetWidget.show();
                                selectItem(targetWidget, true);
                                break;
                            }
                            if (this.scrollOffset != 0) {
                                Widget.pendingScroll = computeScrollDelta(true, targetWidget, i);
                            }
                            break;
                        } else if ((MainCanvas.currentKeys & 0x800) != 0) {        // 下
                            if (selectedWidget.animState != 0) {
                                selectedWidget.hide();
                                return false;
                            }
                            // If the widget's bottom (y plus targetPosition) is below the
                            // viewport, it is scrolled up first, one pixel past the edge. With y
                            // 250, targetPosition 100, clipY 20 and clipHeight 300, delta is 30
                            // and pendingScroll is -31.
                            delta = (selectedWidget.y + selectedWidget.targetPosition - clipY) - clipHeight;
                            if (delta > 0) {
                                Widget.pendingScroll = -delta - 1;
                                break;
                            }
                            if ((targetWidget = findNextFocusable(i)) != null && targetWidget.enabled) {
                                targetWidget.setSelected(true);
                                selectedWidget.setSelected(false);
                                selectedWidget.hide();
                                targetWidget.show();
                                selectItem(targetWidget, true);
                                break;
                            }
                            Widget.pendingScroll = -computeScrollDelta(false, targetWidget, i);
                            break;
                        } 
                        // Other keys go to the carousel when containsPoint places it within the
                        // viewport span; otherwise it is scrolled so its bottom fits, and update
                        // runs only when that scroll was needed.
                        if (((Carousel)selectedWidget).containsPoint(clipY, clipY + clipHeight)) {
                            selectedWidget.update();
                            break;
                        }
                        // 如果滚动超出了范围。
                        delta = (selectedWidget.y + selectedWidget.targetPosition - clipY) - clipHeight;
                        if (delta > 0) {
                            Widget.pendingScroll = -delta - 1;
                            selectedWidget.update();
                        }
                        break;

                    // Mode 12 always returns false after up or down, and going down with nothing
                    // after it does not scroll.
                    case 12:
                        if ((MainCanvas.currentKeys & 0x400) != 0) {        // 上
                            targetWidget = findPrevFocusable(i);
                            if (targetWidget != null) {
                                targetWidget.setSelected(true);
                                selectedWidget.setSelected(false);
                                targetWidget.show();
                                selectedWidget.hide();
                                selectItem(targetWidget, true);
                            } else
                            if (this.scrollOffset != 0)
                                Widget.pendingScroll = computeScrollDelta(true, targetWidget, i);
                            return false;
                        }
                        if ((MainCanvas.currentKeys & 0x800) != 0) {        // 下
                            targetWidget = findNextFocusable(i);
                            if (targetWidget != null) {
                                targetWidget.setSelected(true);
                                selectedWidget.setSelected(false);
                                targetWidget.show();
                                selectedWidget.hide();
                                selectItem(targetWidget, true);
                            }
                            return false;
                        }
                        selectedWidget.update();
                        break;

                    // Like the carousel modes but without scrolling a partly hidden widget into
                    // view before focus moves; other keys go straight to update.
                    case 15:
                        if (selectedWidget.animState == 1 || selectedWidget.animState == 2) {
                            return true;
                        }
                        if ((MainCanvas.currentKeys & 0x400) != 0) {        // 上
                            if (selectedWidget.animState != 0) {
                                selectedWidget.hide();
                                return false;
                            }
                            if ((targetWidget = findPrevFocusable(i)) != null && targetWidget.enabled) {
                                targetWidget.setSelected(true);
                                selectedWidget.setSelected(false);
                                selectedWidget.hide();
                                targetWidget.show();
                                selectItem(targetWidget, true);
                                break;
                            }
                            if (this.scrollOffset != 0)
                                Widget.pendingScroll = computeScrollDelta(true, targetWidget, i);
                            break;
                        } else
                        if ((MainCanvas.currentKeys & 0x800) != 0) {        // 下
                            if (selectedWidget.animState != 0) {
                                selectedWidget.hide();
                                return false;
                            }
                            if ((targetWidget = findNextFocusable(i)) != null && targetWidget.enabled) {
                                targetWidget.setSelected(true);
                                selectedWidget.setSelected(false);
                                selectedWidget.hide();
                                targetWidget.show();
                                selectItem(targetWidget, true);
                                break;
                            }
                            Widget.pendingScroll = -computeScrollDelta(false, targetWidget, i);
                            break;
                        } else selectedWidget.update();
                        break;

                    // Like the carousel modes, except that up with no earlier widget returns true
                    // without scrolling.
                    case 16:
                        if (selectedWidget.animState == 1 || selectedWidget.animState == 2) {
                            return true;
                        } else
                        if ((MainCanvas.currentKeys & 0x400) != 0) {        // 上
                            if (selectedWidget.animState != 0) {
                                selectedWidget.hide();
                                return false;
                            }
                            delta = selectedWidget.y - clipY;
                            if (delta < 0) {
                                Widget.pendingScroll = -delta;
                                break;
                            }
                            if ((targetWidget = findPrevFocusable(i)) != null && targetWidget.enabled) {
                                targetWidget.setSelected(true);
                                selectedWidget.setSelected(false);
                                selectedWidget.hide();
                                targetWidget.show();
                                selectItem(targetWidget, true);
                                break;
                            }
                            return true;
                        }
                        if ((MainCanvas.currentKeys & 0x800) != 0) {        // 下
                            if (selectedWidget.animState != 0) {
                                selectedWidget.hide();
                                return false;
                            }
                            delta = (selectedWidget.y + selectedWidget.targetPosition - clipY) - clipHeight;
                            if (delta > 0) {
                                Widget.pendingScroll = -delta - 1;
                                break;
                            }
                            if ((targetWidget = findNextFocusable(i)) != null && targetWidget.enabled) {
                                targetWidget.setSelected(true);
                                selectedWidget.setSelected(false);
                                selectedWidget.hide();
                                targetWidget.show();
                                selectItem(targetWidget, true);
                                break;
                            }
                            Widget.pendingScroll = -computeScrollDelta(false, targetWidget, i);
                            break;
                        }
                        if (((Carousel)selectedWidget).containsPoint(clipY, clipY + clipHeight)) {
                            selectedWidget.update();
                            break;
                        } 
                        // 如果滚动超出了范围。
                        delta = (selectedWidget.y + selectedWidget.targetPosition - clipY) - clipHeight;
                        if (delta > 0) {
                            Widget.pendingScroll = -delta - 1;
                            selectedWidget.update();
                        }
                        break;

                    // Mode 22 hides the widget on up or down before anything else, then follows
                    // the carousel rules; up with no earlier widget returns true.
                    case 22:
                        if ((MainCanvas.currentKeys & 0x400) != 0) {        // 上
                                selectedWidget.hide();
                            delta = selectedWidget.y - clipY;
                            if (delta < 0) {
                                Widget.pendingScroll = -delta;
                                break;
                            }
                            if ((targetWidget = findPrevFocusable(i)) != null && targetWidget.enabled) {
                                targetWidget.setSelected(true);
                                selectedWidget.setSelected(false);
                                selectedWidget.hide();
                                targetWidget.show();
                                selectItem(targetWidget, true);
                                break;
                            } else
                                return true;
                        } else
                        if ((MainCanvas.currentKeys & 0x800) != 0) {        // 下
                                selectedWidget.hide();
                            delta = (selectedWidget.y + selectedWidget.targetPosition - clipY) - clipHeight;
                            if (delta > 0) {
                                Widget.pendingScroll = -delta - 1;
                                break;
                            }
                            // 寻找下一个可点的组件
                            if ((targetWidget = findNextFocusable(i)) != null && targetWidget.enabled) {
                                targetWidget.setSelected(true);
                                selectedWidget.setSelected(false);
                                selectedWidget.hide();
                                targetWidget.show();
                                selectItem(targetWidget, true);
                                break;
                            }
                            Widget.pendingScroll = -computeScrollDelta(false, targetWidget, i);
                            break;
                        }
                        selectedWidget.update();
                        break;
                }
            // Only the first selected widget handles the key.
            break;
        }
        // No widget took the key, so up scrolls the content itself. Nothing happens while the
        // focused item animates or Widget.editing is set.
        if ((MainCanvas.currentKeys & 0x400) != 0 && Widget.pendingScroll == 0 && targetWidget == null && !Widget.editing) {
            Widget targetBackwards;
            if ((targetBackwards = getFocused()) != null && (targetBackwards.animState == 2 || targetBackwards.animState == 1))
                return true;
            // When this list's focus differs from the host's, content scrolls down by half the
            // focused item's distance from clipY, capped by how far it is scrolled. Example: y
            // 220, clipY 20 and scrollOffset -60 give 100, capped to 60.
            if (this.focusIndex != host.focusIndex && this.focusIndex != -1) {
                if (scrollOffset != 0) {
                    int fromPos = Math.abs(Math.abs(targetBackwards.y - clipY)>>1);
                    if (fromPos > Math.abs(scrollOffset))
                        fromPos = Math.abs(scrollOffset);
                    Widget.pendingScroll = fromPos;
                } else
                    return true;
                return false;
            }
            // The host is waiting for layout, so nothing scrolls.
            if (host.needsLayout)
                return true;
            // Otherwise the content steps down by at most titleBarHeight. Example: titleBarHeight
            // 30 with scrollOffset -100 gives 30, with -20 it gives 20. With no overflow the
            // offset is simply reset to 0.
            if (scrollOffset != 0) {
                if (overflow == 0) {
                    scrollOffset = overflow;
                    return true;
                }
                if (Math.abs(scrollOffset) > PagedCanvas.titleBarHeight)
                    Widget.pendingScroll = (scrollOffset < 0 ? (PagedCanvas.titleBarHeight) : -PagedCanvas.titleBarHeight);
                else
                    Widget.pendingScroll = (scrollOffset < 0 ? Math.abs(scrollOffset) : scrollOffset);
            } else
                return true;
            return false;
        }
        // Down mirrors the up case, but its focus test compares focusIndex with the last slot
        // rather than with the host's focus, and every step is limited by the overflow still left.
        if ((MainCanvas.currentKeys & 0x800) != 0 && Widget.pendingScroll == 0 && targetWidget == null && !Widget.editing) {
            Widget targetForwards;
            if ((targetForwards = getFocused()) != null && (targetForwards.animState == 2 || targetForwards.animState == 1))
                return true;
            if (this.focusIndex != (this.items.size() - 1) && this.focusIndex != -1) {
                if (Math.abs(scrollOffset) < overflow) {
                    // Half the distance from the focused item's top to the viewport bottom, never
                    // past the content end.
                    int fromPos = Math.abs(Math.abs(clipHeight + clipY - targetForwards.y) >>1);
                    if (fromPos > overflow - Math.abs(scrollOffset))
                        fromPos = overflow - Math.abs(scrollOffset);
                    Widget.pendingScroll = -fromPos;
                } else
                    return true;
                return false;
            }
            // Otherwise step up by titleBarHeight or the remaining overflow, whichever is smaller;
            // pendingScroll is 0 here, so subtracting sets it directly.
            if (Math.abs(scrollOffset) < overflow) {
                if (overflow - Math.abs(scrollOffset) > PagedCanvas.titleBarHeight)
                    Widget.pendingScroll -= PagedCanvas.titleBarHeight;
                else
                    Widget.pendingScroll -= overflow - Math.abs(scrollOffset);
            } else
                return true;
            return false;
        }
        // foundTarget holds the result of the last focus search, which comes from an earlier call
        // when no search ran this time.
        if (foundTarget)
            return false; 
        return true;
    }

    // 找焦点可点的组件
    private Widget findNextFocusable(int startIndex) {
    	// Searches forward from startIndex for the first enabled, unselected widget, testing
    	// enabled rather than focusable; starting at the selected widget is harmless because it is
    	// skipped. foundTarget records whether one was found.
    	Widget current;
        for (int i = startIndex; i < this.items.size(); i++) {
            if ((current = (Widget) this.items.elementAt(i)).enabled && !current.selected) {
                this.foundTarget = true;
                return current;
            }
        }
        this.foundTarget = false;
        return null;
    }

    // 向前找焦点可点的组件
    private Widget findPrevFocusable(int startIndex) {
        // Same search backwards down to slot 0, so the scroll bar can be returned if it is enabled
        // and unselected.
        Widget current;
        for (int i = startIndex; i >= 0; --i)
            if ((current = (Widget) this.items.elementAt(i)).enabled && !current.selected) {
                this.foundTarget = true;
                return current;
            }
        this.foundTarget = false;
        return null;
    }

    /**
     * Returns null when focusIndex is -1 or past the end of the list.
     */
    public final Widget getFocused() {
        Widget foundWidget = null;
        if (this.focusIndex >= 0 && this.focusIndex < this.items.size())
            foundWidget = (Widget) this.items.elementAt(this.focusIndex);
        return foundWidget;
    }

    /**
     * Range-checked lookup that returns null instead of throwing.
     */
    public final Widget getItem(int index) {
        if (this.items != null && index >= 0 && index < this.items.size())
            return (Widget) this.items.elementAt(index);
        return null;
    }

    /**
     * Locates target by equals and focuses its slot; nothing changes if it is not in the list.
     */
    public final void selectItem(Object target, boolean scroll) {
        for (int i = 0; i < this.items.size(); ++i)
            if (target.equals(this.items.elementAt(i))) {
                focusItem(i, scroll);
                return;
            }
    }

    /**
     * Selects the item at startIndex, deselects the others and, when scroll is true, queues a
     * scroll to bring it into view. Slot 0 and out-of-range indices are ignored.
     */
    public final void focusItem(int startIndex, boolean scroll) {
    	Widget currentWidget;
        if (startIndex >= this.items.size() || startIndex <= 0)
            return;
        for (int i = 0; i < this.items.size(); i++) {
            currentWidget = (Widget) this.items.elementAt(i);
            // A disabled item passes focus on by bumping startIndex, so the next slot is tried in
            // the same loop. Example: with slot 2 disabled and slot 3 enabled, focusItem(2)
            // focuses slot 3. If no later slot is enabled, focusIndex keeps its old value.
            if (i == startIndex) {
                if (currentWidget.enabled) {
                    this.focusIndex = startIndex;
                    currentWidget.setSelected(true);
                    if (currentWidget.expandable)
                        ((Carousel)currentWidget).onVisibilityChanged(false);
                    if (!scroll) {
                        continue;
                    }
                    int currentY = currentWidget.y;
                    int totalHeight = currentWidget.getTotalHeight();

                    // An expandable item is measured by targetPosition instead of its total height.
                    if (currentWidget.expandable)
                        totalHeight = currentWidget.targetPosition;
                    // An item at or above the viewport top scrolls down by its distance to clipY;
                    // one whose bottom passes screenHeight minus titleBarHeight scrolls up.
                    // computeScrollDelta ignores the boundary argument whenever a widget is given.
                    if (currentY <= clipY) {
                        Widget.pendingScroll = computeScrollDelta(true, currentWidget, focusIndex + 1);
                    } else {
                        if (currentY + totalHeight > PagedCanvas.screenHeight - PagedCanvas.titleBarHeight) {
                            Widget.pendingScroll = -computeScrollDelta(false, currentWidget, focusIndex - 1);
                        }
                    }
                } else
                    startIndex += 1;
            } else
                currentWidget.setSelected(false);
        }

    }

    // 为顺滑选择不需要的返回0
    private int computeScrollDelta(boolean isUp, Widget targetWidget, int boundary) {
        // Returns how many pixels to scroll as a non-negative magnitude, which callers negate for
        // downward moves, or 0 when the widget already fits.
        if (items.size() == 0)
            return 0;
        if (isUp) {
            // Upward: the given widget, or else the one just before boundary (only when boundary
            // is above 1, so slot 0 is never used), counts when its top is above clipY; the scroll
            // bar never causes a scroll.
            if (targetWidget != null) {
                if (targetWidget.layoutMode != 0x09)                // 进度条特殊
                    if (targetWidget.y < clipY)
                        return Math.abs(targetWidget.y - clipY);
            } else {
                Widget prevWidget;
                if (boundary > 1 && (prevWidget = (Widget) items.elementAt(boundary - 1)).layoutMode != 0x09)
                    if (prevWidget.y < clipY)
                        return Math.abs(prevWidget.y - clipY);
            }
        } else {
            int nextY = 0;
            // Downward with a widget: its bottom, using targetPosition for expandable ones, is
            // compared with screenHeight minus titleBarHeight and one extra pixel is added.
            // Example: limit 300 and bottom 340 give 41.
            if (targetWidget != null) {
                if (targetWidget.expandable)
                    nextY = targetWidget.y + targetWidget.targetPosition;
                else
                    nextY = targetWidget.y + targetWidget.getTotalHeight();
                int nextHeight = PagedCanvas.screenHeight - PagedCanvas.titleBarHeight;
                if (nextY > nextHeight)
                    return Math.abs(nextY - nextHeight + 1);
            } else if (boundary < items.size() - 1) {
                Widget nextWidget = (Widget) items.elementAt(boundary + 1);
                if (nextWidget.expandable)
                    nextY = nextWidget.y + nextWidget.targetPosition;
                else
                    nextY = nextWidget.y + nextWidget.getTotalHeight();
                int nextHeight = clipY + clipHeight;
                if (nextY > nextHeight)
                    return Math.abs(nextY - nextHeight);
            }
        }
        return 0;
    }
}
