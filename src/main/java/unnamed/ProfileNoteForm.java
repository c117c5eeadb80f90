/*
 * Lets the user edit the note of a UserCard that arrives as pending data. onEnter builds a hint
 * label and an InputField of up to 140 characters. Each item is placed at the running
 * scrollOffset, which then grows by the item's height. Text typed into the field reaches onInput,
 * which writes it straight into card.note. isReady handles two keys. Save (mask 0x8000) calls
 * saveProfile, and onResult then reloads the card on 2302 success and moves to page 13 on 2301
 * success. Back (mask 0x10000) restores originalNote and returns to viewOffset with the same
 * parameter shape.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Profile 简介编辑页（ProfileNoteForm）。
 * 提供文本输入项，允许用户编辑名片的简介（最多 140 字符）。
 * "保存"键提交修改，成功后重新获取名片并返回页面 13；"返回"键恢复原简介并返回。
 */
public final class ProfileNoteForm extends PagedCanvas implements ResponseListener
{
    /** 当前操作的名片实体 */
    private UserCard card;
    /** 简介编辑输入项 */
    private InputField noteItem;
    /** 原始简介（取消编辑时回退到此值） */
    private String originalNote;

    /**
     * 进入页面回调，读取传入的名片并构建简介编辑界面。
     */
    public final void onEnter()
    {
        // viewOffset 13 is the page that Back returns to; the background colour set here is
        // replaced further down.
        this.backgroundColor = 11654388;
        this.viewOffset = 13;
        final Object params = ScreenManager.getInstance().getPendingData();
        if (params != null)
        {
            // params must be an Object[] with a UserCard at [0]. When it is null, the card
            // from the previous visit is reused, and the label below needs it non-null.
            this.card = (UserCard) ((Object[]) params)[0];
            // The note is kept so Back can undo edits, because onInput writes card.note
            // directly.
            this.originalNote = this.card.note;
        }

        this.title = "修改简介";

        this.itemList.clear();
        this.itemList.resetLayout();
        // Layout restarts at titleBarHeight for each item placed after it. Example: a 30 px title
        // bar and a 20 px hint put the input field at y 50.
        this.itemList.setViewport(0, this.titleBarHeight, this.screenWidth, this.screenHeight - (this.titleBarHeight << 1));
        this.marginX = 10;
        this.scrollOffset = this.titleBarHeight;
        // This value overrides the one set at the top of the method, so it is the colour
        // paintContent fills with.
        this.backgroundColor = 9353442;
        final TextLabel hint = new TextLabel(this.marginX, this.scrollOffset);
        hint.setFont(MainCanvas.fontSmall, 199699);
        hint.extraHeight = 3;
        hint.setText("请输入您的简介：");
        this.itemList.addItem(hint);
        this.scrollOffset += hint.getTotalHeight();
        this.noteItem = new InputField(this.marginX, this.scrollOffset, "note");
        this.noteItem.width = this.screenWidth;
        this.noteItem.setFont(MainCanvas.fontDefault);
        this.noteItem.initLayout();
        this.noteItem.maxLength = 140;
        // The field's label shows the card's current note, or "无" when the card has none.
        String prompt = this.card.note;
        if (prompt == null)
        {
            prompt = "无";
        }
        this.noteItem.label = prompt;
        this.noteItem.enabled = true;
        this.noteItem.extraHeight = 10;
        // The field was created with the id "note", the command that onInput checks for.
        this.noteItem.setListener(this);
        this.itemList.addItem(this.noteItem);
        this.scrollOffset += this.noteItem.getTotalHeight();

        this.itemList.hideFirst(false);
        this.itemList.arrange();
        // In isReady, the left key (mask 0x8000) saves and the right key (mask 0x10000) goes back.
        this.leftLabel = "保存";
        this.rightLabel = "返回";
    }

    /**
     * 重置主题，仅恢复输入锁定为可用状态。
     */
    protected final void resetTheme()
    {
        MainCanvas.resumeInput();
    }

    /**
     * 绘制背景色全屏填充。
     *
     * @param g 图形上下文
     */
    protected final void paintContent(final Graphics g)
    {
        g.setColor(this.backgroundColor);
        g.fillRect(0, 0, this.screenWidth, this.screenHeight);
    }

    /**
     * 检查按键状态，处理"返回"键与"保存"键。
     *
     * @return true 继续渲染，false 中断渲染
     */
    protected final boolean isReady()
    {
        if ((MainCanvas.currentKeys & 0x10000) != 0)
        {
            // The note is restored before leaving, since onInput has already changed card.note.
            this.card.note = this.originalNote;
            final Object[] params = new Object[2];
            // Back hands [Integer 1, card] to the target page, the same shape used after a
            // successful save.
            params[0] = new Integer(1);
            params[1] = this.card;
            ScreenManager.getInstance().navigateTo(this.viewOffset, params);
            ListMenu.visible = false;
            MainCanvas.currentKeys = 0;
            return false;
        }
        if ((MainCanvas.currentKeys & 0x8000) != 0)
        {
            MessageBox.show(2, null, null, null, null, "取消");
            MessageBox.setMarquee("信息保存中...");
            // The save's outcome arrives in onResult, where 2302 success reloads the card and 2301
            // success returns to page 13.
            this.card.saveProfile(this);
            ListMenu.visible = false;
            MainCanvas.currentKeys = 0;
            return false;
        }
        return true;
    }

    /**
     * 接收网络请求结果回调。
     *
     * @param reqId 请求标识符
     * @param result HTTP 状态码
     * @param response 响应体
     */
    public final void onResult(final int reqId, final int result, final String response)
    {
        switch (reqId)
        {
            case 2301:
                if (result == 200)
                {
                    // On success the refreshed card is passed on as [Integer 1, card], matching
                    // the Back path.
                    final Object[] params = new Object[2];
                    params[0] = new Integer(1);
                    params[1] = this.card;
                    ScreenManager.getInstance().navigateTo(13, params);
                    MessageBox.reset();
                    ListMenu.visible = false;
                    MainCanvas.currentKeys = 0;
                } else
                {
                    MessageBox.show(0, "获取名片信息失败", null, null, "确定", "");
                }
                break;

            case 2302:
                if (result == 200)
                {
                    MessageBox.show(2, null, null, null, null, "取消");
                    MessageBox.setMarquee("获取名片信息...");
                    // userId + "" converts the id into the String that loadUser takes.
                    this.card.loadUser(this, this.card.userId + "");
                    ListMenu.visible = false;
                    MainCanvas.currentKeys = 0;
                } else
                {
                    MessageBox.show(0, "保存失败", null, null, "确定", "");
                }
                break;
        }
    }

    /**
     * 处理输入项命令回调。
     *
     * @param cmdId 命令标识符
     * @param idx 当前项索引
     * @param data 数据对象
     */
    public final void onInput(final String cmdId, final int idx, final Object data)
    {
        if (cmdId.equals("note"))
        {
            final String text = (String) data;
            // Null or empty text is ignored, so this field cannot clear the note and the previous
            // value stays.
            if (text == null || text.length() == 0)
            {
                return;
            }
            // card.note holds the edit from here on: Back puts originalNote back, while Save keeps
            // the edit.
            this.card.note = text;
        }
    }

    /**
     * 空闲事件回调（当前未使用）。
     *
     * @param cmdId 命令标识符
     * @param idx 当前项索引
     */
    public final void onTouch(final String cmdId, final int idx)
    {
    }

    /**
     * 消息事件回调（当前未使用）。
     *
     * @param msg 消息内容
     */
    public final void onAction(final String msg)
    {
    }
}
