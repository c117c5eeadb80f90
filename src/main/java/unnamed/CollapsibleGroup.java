/*
 * Draws a text title followed by a horizontal row of ToggleButton children, and moves a single
 * selection through that row from key input. addChild places each child to the right of the
 * previous one and records the index of any child that arrives already selected. update reads
 * MainCanvas.currentKeys each frame and steps selectedIndex one slot left or right, hiding the old
 * child and showing the new one. The expanded flag is set by show, hide and onEnter.
 * onVisibilityChanged acts on that flag, hiding the children while collapsed and re-aligning their
 * y with the group.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * 可折叠/展开的水平按钮组。
 * 包含一个标签文本和一组水平排列的选择按钮（子控件为 ToggleButton）。
 * 通过内部 selectedIndex 管理当前选中项，焦点在组内子项间移动。
 */
public final class CollapsibleGroup extends Widget
{
    /** 子按钮列表 */
    private Vector children;

    /** 副标题文本 */
    public String subtitle;

    /** 组标题文本 */
    private String title;

    /** 标题文本的像素宽度 */
    private int labelWidth;

    /** 是否处于展开状态 */
    private boolean expanded;

    /** 当前选中子按钮的索引 */
    private int selectedIndex = 0;

    /**
     * 构造函数。
     *
     * @param x 左上角X坐标
     * @param y 左上角Y坐标
     * @param label 组标题文本
     * @param subtitle 副标题文本
     */
    public CollapsibleGroup(final int x, final int y, final String label, final String subtitle)
    {
        this.x = x;
        this.y = y;
        this.attached = true;
        this.enabled = true;
        this.focusable = true;
        this.visible = true;
        this.layoutMode = 15;
        // Height comes from image "29", the same image that addChild uses for child height and
        // that paint tiles as the focus bar, so the group and its children share one row height.
        this.height = ImageResources.getInstance().loadImage("29").getHeight();
        this.expanded = false;
        this.children = new Vector<ToggleButton>();
        this.title = label;
        // labelWidth is measured once, with fontSmall, and addChild depends on it to place the
        // first child.
        this.labelWidth = MainCanvas.fontSmall.stringWidth(this.title);
        this.subtitle = subtitle;
        MainCanvas.fontSmall.stringWidth(this.subtitle);
    }

    /**
     * 添加子按钮并自动计算横向排列位置。
     * 第一个按钮紧接标签右侧偏移 10px，后续依次紧排。
     *
     * @param child 待添加的 ToggleButton
     */
    public final void addChild(final ToggleButton child)
    {
        child.y = this.y;
        child.height = ImageResources.getInstance().loadImage("29").getHeight();
        if (this.children.size() == 0)
        {
            // Example: x = 0 and a title 40 px wide put the first child at 50, the 10 px gap
            // matching the title's indent in paint.
            child.x = this.x + this.labelWidth + 10;
            child.groupId = 0;
        }
        else
        {
            final Widget last = (Widget) this.children.lastElement();
            // Each later child starts 12 px after the previous child's right edge; with the first
            // child at 50 and 30 px wide, the second lands at 92.
            child.x = last.x + last.width + 2 + 10;
            // groupId is 0 for the first child and size()+1 afterwards, so the second child gets 2
            // and the third gets 3.
            child.groupId = this.children.size() + 1;
        }
        if (child.selected)
        {
            // size() is read before addElement, so this is the index the new child will occupy; if
            // several children arrive selected, the last one added wins.
            this.selectedIndex = this.children.size();
        }
        this.children.addElement(child);
    }

    /**
     * 取消所有子按钮的选中状态。
     */
    private void deselectAll()
    {
        if (this.children.size() == 0)
        {
            return;
        }
        // Clears the checked state of every child, not only the current one, before a move.
        for (int i = 0; i < this.children.size(); ++i)
        {
            final ToggleButton b = (ToggleButton) this.children.elementAt(i);
            b.setChecked(false);
        }
    }

    /**
     * 可见性变化回调。
     * 若为折叠状态则隐藏所有子项；更新子项Y坐标。
     *
     * @param fromUser 是否用户主动触发
     */
    public final void onVisibilityChanged(final boolean fromUser)
    {
        // A collapsed group forces every child invisible; an expanded group leaves child
        // visibility as it is.
        if (!this.expanded)
        {
            for (int i = 0; i < this.children.size(); ++i)
            {
                final Widget child = (Widget) this.children.elementAt(i);
                child.visible = false;
            }
        }
        // Runs whether expanded or not, keeping each child on the group's current y after the
        // group itself has moved.
        for (int i = 0; i < this.children.size(); ++i)
        {
            final Widget child = (Widget) this.children.elementAt(i);
            child.y = this.y;
        }
    }

    /**
     * 每帧更新逻辑。
     * 按键在子按钮间前后移动焦点。
     */
    public final void update()
    {
        // Forward move happens only while selectedIndex is below the last index; with no children
        // size()-1 is -1, so nothing happens. The else-if means one frame moves at most one slot.
        if ((MainCanvas.currentKeys & 0x2000) != 0)
        {
            if (this.selectedIndex < this.children.size() - 1)
            {
                this.deselectAll();
                final Widget current = (Widget) this.children.elementAt(this.selectedIndex);
                current.setSelected(false);
                // The outgoing child is hidden before the index changes, so after a move only the
                // newly selected child has been shown.
                current.hide();
                ++this.selectedIndex;
                final Widget next = (Widget) this.children.elementAt(this.selectedIndex);
                next.setSelected(true);
                next.show();
                // currentKeys is overwritten before next.update(), so neither the newly selected
                // child nor later readers this frame see the move key, only 16384.
                MainCanvas.currentKeys = 16384;
                next.update();
            }
        }
        else if ((MainCanvas.currentKeys & 0x1000) != 0 && this.selectedIndex > 0)
        {
            this.deselectAll();
            final Widget current = (Widget) this.children.elementAt(this.selectedIndex);
            current.setSelected(false);
            current.hide();
            --this.selectedIndex;
            final Widget next = (Widget) this.children.elementAt(this.selectedIndex);
            next.setSelected(true);
            next.show();
            MainCanvas.currentKeys = 16384;
            next.update();
        }
    }

    /**
     * 绘制组标题文本与所有子按钮。
     * 聚焦时以图片 "29" 水平平铺背景条。
     *
     * @param g 图形上下文
     */
    public final void paint(final Graphics g)
    {
        g.setFont(MainCanvas.fontSmall);
        // Centres the text vertically in the image "29" row: a 30 px image and a 16 px font start
        // the text 7 px below y. The shift applies after the subtraction.
        final int textY = this.y + (ImageResources.getInstance().loadImage("29").getHeight() - MainCanvas.fontSmallHeight >> 1);
        if (this.title != null)
        {
            g.setColor(1002890);
            // Anchor 20 is Graphics.TOP | Graphics.LEFT, so the text's top-left corner sits 10 px
            // in from x.
            g.drawString(this.title, this.x + 10, textY, 20);
        }
        for (int i = 0; i < this.children.size(); ++i)
        {
            final Widget child = (Widget) this.children.elementAt(i);
            if (child != null)
            {
                child.paint(g);
            }
        }
        // The focus bar is drawn after the title and the children, so it is painted over them
        // across the group's width.
        if (this.selected)
        {
            ImageUtil.tileHorizontal(g,
                    ImageResources.getInstance().loadImage("29"),
                    this.x, this.y, this.width,
                    ImageResources.getInstance().loadImage("29").getHeight());
        }
    }

    /**
     * 进入状态回调。
     */
    public final void onEnter()
    {
        // expanded follows the selected state on entry, so the following onVisibilityChanged hides
        // all children of an unselected group.
        this.expanded = this.selected;
        this.onVisibilityChanged(false);
        for (int i = 0; i < this.children.size(); ++i)
        {
            final Widget child = (Widget) this.children.elementAt(i);
            child.onEnter();
        }
    }

    /**
     * 展开显示：标记展开并将所有子项设为可见。
     */
    public final void show()
    {
        this.expanded = true;
        for (int i = 0; i < this.children.size(); ++i)
        {
            final Widget child = (Widget) this.children.elementAt(i);
            child.visible = true;
        }
    }

    /**
     * 折叠隐藏：仅标记折叠状态，由 onVisibilityChanged 统一处理子项隐藏。
     */
    public final void hide()
    {
        // Only the flag changes here; the children stay visible until onVisibilityChanged runs.
        this.expanded = false;
    }
}
