/*
 * Shows the "MO我的" list of AboutMeEntry records taken from MessageManager.getConversations, with
 * one card per entry built by createItem, and reacts to the buttons on those cards. onEnter reads
 * the pending route data to pick the page that Back returns to, then calls onFocusChanged(true,
 * 0), which rebuilds the ScrollList. If that list is empty, onFocusChanged either starts a
 * loadAboutMe request or shows a centred icon. The card buttons reach onInput: "look" loads a
 * conversation, and "reback" builds a five-slot array and opens page 77. Network replies come back
 * to onResult, which chains a further request, opens page 71, rebuilds the page or reloads it,
 * depending on the request id. isReady handles the keys for going back and for refreshing.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * MO分享列表页面。
 * 展示 Mo 分享列表，复用 PagedCanvas 基类提供分页与滚动能力。
 * 采用回调分发机制处理异步消息。
 */
public final class MoShareListForm extends PagedCanvas implements ResponseListener
{
    /** Mo 分享列表（来自 MessageManager.getConversations()） */
    private Vector items;

    /** 列表监听器，当前实现中恒指向自身 */
    private Object listener;

    /** 当前选中的评论详情对象（跳转详情页时临时持有） */
    private NewsItem selectedItem;

    /**
     * 构造函数，初始化选择监听器、分页器、滚动条。
     * 滚动条可见。
     */
    public MoShareListForm()
    {
        // Every load request below passes this.listener, so the responses come back to onResult in
        // this form.
        this.listener = this;
        this.selectionListener = new ScrollKeyHandler(this);
        this.pageInfo = new ListCursor();
        this.needsLayout = true;
        // The scroll bar fills the space between the top and bottom bars: it starts at
        // titleBarHeight and is screenHeight minus two titleBarHeights tall.
        this.scrollBar = new ScrollBar(this.titleBarHeight, this.titleBarHeight, this.screenHeight - 2 * this.titleBarHeight);
        this.scrollBar.visible = true;
    }

    /**
     * 焦点变化回调。
     * focusIndex 为 0 时：从 MessageManager 取出对话列表填充分页器；
     * 获焦且列表为空时，若仍可选则触发网络加载，否则显示居中图标；列表非空则渲染内容。
     * 统一更新硬提示文本与右软键标签。
     *
     * @param gained 是否重新获得焦点
     * @param focusIndex 被选中条目的索引
     */
    public final void onFocusChanged(final boolean gained, final int focusIndex)
    {
        // Only focusIndex 0 rebuilds the list; any other index just refreshes the key range, the
        // hint and the right label below.
        if (focusIndex == 0)
        {
            this.items = MessageManager.getInstance().getConversations();
            this.pageInfo.setItems(this.items);

            if (gained)
            {
                // A new ScrollList is created on each gain, and the paging window is reset to
                // start 0 and size 0, so filling begins with the first entry at the top of the
                // viewport.
                this.itemList = new ScrollList(this);
                this.itemList.clear();
                this.itemList.resetLayout();
                this.itemList.setViewport(0, this.titleBarHeight, this.screenWidth, this.screenHeight - (this.titleBarHeight << 1));
                this.scrollOffset = this.titleBarHeight;
                this.pageInfo.pageStart = 0;
                this.pageInfo.pageSize = 0;

                if (this.pageInfo.getCount() == 0)
                {
                    // selectable lets an empty list trigger one load; clearing it makes the next
                    // empty pass show the centred icon instead of requesting again, for as long as
                    // it stays false.
                    if (this.selectable)
                    {
                        MessageBox.show(2, null, null, null, null, "取消");
                        MessageBox.setMarquee("刷新MO我的..");
                        MessageManager.getInstance().loadAboutMe((ResponseListener) this.listener);
                        this.selectable = false;
                    }
                    else
                    {
                        this.addCenteredIcon(this.itemList);
                    }
                }
                else
                {
                    // The gained path fills with appendItemsUntilFull and the regain path with
                    // appendItems, both starting just below the title bar.
                    this.appendItemsUntilFull(this.titleBarHeight);
                }

                this.itemList.arrange();
            }
            else
            {
                if (this.pageInfo.getCount() == 0)
                {
                    this.addCenteredIcon(this.itemList);
                }
                else
                {
                    this.appendItems(this.titleBarHeight);
                }

                this.itemList.arrange();
            }
        }

        // The range starts from the inherited focusIndex field, not the focusIndex parameter, and
        // ends at the last index in itemList.
        this.selectionListener.setRange(this.focusIndex, this.itemList.getItems().size() - 1);
        this.setHintText("*键刷新");
        this.rightLabel = "返回";
    }

    /**
     * 进入页面回调。
     * 解析进入时的导航数据并据此设置返回目标（1 时返回页 1，71 时返回页 1），
     * 然后从 MessageManager 刷新对话列表并触发焦点重绘。
     */
    public final void onEnter()
    {
        this.selectedItem = null;
        final Object[] navData = (Object[]) ScreenManager.getInstance().getPendingData();
        if (navData != null)
        {
            // navData[0] must be an Integer. Codes 1 and 71 both set the return page to 1, and any
            // other code keeps the previous viewOffset.
            final int routeCode = ((Integer) navData[0]).intValue();
            if (routeCode == 1)
            {
                this.viewOffset = routeCode;
            }
            else if (routeCode == 71)
            {
                this.viewOffset = 1;
            }
        }
        // The pending data is cleared so that a later entry without new data does not read this
        // route code again.
        ScreenManager.getInstance().setPendingData(null);
        this.items = MessageManager.getInstance().getConversations();
        this.title = "MO我的";

        // Passing true and 0 takes the gained branch, which rebuilds the list from scratch.
        this.onFocusChanged(true, 0);
    }

    /**
     * 释放资源，在返回上一层页面前清理列表项。
     * 保存当前 focusIndex 到 pendingIndex 以便返回后恢复定位。
     */
    public final void releaseResources()
    {
        super.releaseResources();
        // The focus position is copied into pendingIndex before clear(), so it reflects where the
        // user was when the page was left.
        this.itemList.pendingIndex = this.itemList.focusIndex;
        this.itemList.clear();
        this.showOverlay(null);
    }

    /**
     * 创建一行预览卡片项。
     * 从 pageInfo 取出 AboutMeEntry，填充卡片头部与面板内容。
     * 若该条目的 commentIds 恰有一项，在卡片中追加"回音"操作按钮。
     *
     * @param relIndex 条目在 pageInfo 列表中的索引
     * @param actualIndex 本实现未使用
     * @param y 行的纵坐标
     * @return 组装好的 ScrollableContainer 卡片容器
     */
    protected final Widget createItem(final int relIndex, final int actualIndex, final int y)
    {
        // relIndex indexes pageInfo.items directly; actualIndex is never read.
        final AboutMeEntry entry = (AboutMeEntry) this.pageInfo.items.elementAt(relIndex);
        final ScrollableContainer cell = new ScrollableContainer(0, y);
        cell.canScroll = true;
        cell.header.viewMode = 0;
        cell.updateHeader(false, "",
                entry.userName + " " + entry.text,
                entry.timeText, 0, 0);
        cell.header.setImageCount(0, false);
        cell.header.setLayoutMode(3);
        cell.updatePanel(false, entry.replyUserName, entry.replyText, null, false);
        // The cell and both buttons carry entry.id. onInput receives it as data and uses it to
        // find the conversation.
        cell.userData = entry.id;

        // The view button is added to every card, at index 0.
        final ButtonItem viewBtn = new ButtonItem(0, 0, "look");
        viewBtn.bordered = false;
        viewBtn.userData = entry.id;
        viewBtn.setIconImages(
                ImageResources.getInstance().loadImage("a6"),
                ImageResources.getInstance().loadImage("a7"));
        viewBtn.index = 0;
        viewBtn.setListener(this);
        cell.addChild(viewBtn);

        // The echo button appears only when commentIds holds exactly one entry. "reback" then forwards
        // that single key.
        if (entry.commentIds.size() == 1)
        {
            final ButtonItem echoBtn = new ButtonItem(0, 0, "reback");
            echoBtn.bordered = false;
            echoBtn.userData = entry.id;
            echoBtn.setIconImages(
                    ImageResources.getInstance().loadImage("a8"),
                    ImageResources.getInstance().loadImage("a9"));
            echoBtn.index = 1;
            echoBtn.setListener(this);
            cell.addChild(echoBtn);
            // When the echo button is present, it rather than the view button gets the initial
            // focus.
            cell.setFocusButton(echoBtn);
        }

        cell.onVisibilityChanged(true);
        return cell;
    }

    /**
     * 重置主题，仅恢复输入锁定。
     */
    protected final void resetTheme()
    {
        // Resetting the theme here amounts to resuming MainCanvas input.
        MainCanvas.resumeInput();
    }

    /**
     * 绘制背景色全屏填充。
     *
     * @param g 图形上下文
     */
    protected final void paintContent(final Graphics g)
    {
        // Fills the whole screen with the inherited backgroundColor, which this class never
        // assigns.
        g.setColor(this.backgroundColor);
        g.fillRect(0, 0, this.screenWidth, this.screenHeight);
    }

    /**
     * 按键就绪检查。
     * 右软键：返回 viewOffset 指定的页面。
     * *键刷新：重新从远端加载 Mo 我的列表。
     *
     * @return true 表示未消费按键，可继续正常事件循环
     */
    protected final boolean isReady()
    {
        // Mask 0x10000 leaves for the page held in viewOffset, chosen in onEnter. currentKeys is
        // zeroed so the key is not handled again, and returning false reports the key as consumed.
        if ((MainCanvas.currentKeys & 0x10000) != 0)
        {
            ScreenManager.getInstance().navigateTo(this.viewOffset, null);
            ScreenManager.getInstance().setPendingData(null);
            ListMenu.visible = false;
            MainCanvas.currentKeys = 0;
            return false;
        }
        // Mask 0x40000 repeats the load from onFocusChanged without checking selectable, so a
        // refresh works even after the first empty load.
        if ((MainCanvas.currentKeys & 0x40000) != 0)
        {
            MessageBox.show(2, null, null, null, null, "取消");
            MessageBox.setMarquee("刷新MO我的..");
            MessageManager.getInstance().loadAboutMe((ResponseListener) this.listener);
            return false;
        }
        return true;
    }

    /**
     * 网络响应回调，按 requestId 分派。
     *
     * @param requestId 请求标识符
     * @param code 响应状态码
     * @param note 响应附加信息
     */
    public final void onResult(final int requestId, final int code, final String note)
    {
        // Any request id not listed here falls through with no effect.
        switch (requestId)
        {
            case 6001:
                // On success, 6001 chains refreshComments on MessageManager's current detail, with
                // this form as the listener.
                if (code == 200)
                {
                    MessageBox.show(2, null, null, null, null, "取消");
                    MessageBox.setMarquee("正在获取MO分享的详情");
                    MessageManager.getInstance().getDetail().refreshComments(this);
                } else
                {
                    MessageBox.show(3, note, null, null, "确定", "");
                }
                break;
            case 6011:
                // Both 200 and 400 open page 71 with [Integer 90, detail]; selectedItem keeps a
                // reference to that detail.
                if (code == 200 || code == 400)
                {
                    Object[] detailData = new Object[2];
                    detailData[0] = new Integer(90);
                    this.selectedItem = MessageManager.getInstance().getDetail();
                    detailData[1] = this.selectedItem;
                    ScreenManager.getInstance().navigateTo(71, detailData, false);
                    MainCanvas.currentKeys = 0;
                    ListMenu.visible = false;
                    MessageBox.reset();
                } else
                {
                    MessageBox.show(3, note, null, null, "确定", "");
                }
                break;
            case 6101:
                // Both outcomes rebuild the page through releaseResources and onEnter; a failure
                // also passes the note to a type-3 MessageBox first.
                if (code == 200)
                {
                    ListMenu.visible = false;
                    MainCanvas.currentKeys = 0;
                    this.releaseResources();
                    this.onEnter();
                    MessageBox.reset();
                } else
                {
                    MessageBox.show(3, note, null, null, "确定", "");
                    ListMenu.visible = false;
                    MainCanvas.currentKeys = 0;
                    this.releaseResources();
                    this.onEnter();
                    MessageBox.reset();
                }
                break;
            case 8004:
                // 8004 reloads the list whatever the response code is.
                MessageBox.show(2, null, null, null, null, "取消");
                MessageBox.setMarquee("刷新MO我的..");
                MessageManager.getInstance().loadAboutMe((ResponseListener) this.listener);
                MainCanvas.currentKeys = 0;
                ListMenu.visible = false;
        }
    }

    /**
     * 命令分发。
     * look：加载 MO 分享详情。
     * reback：以当前条目信息组装上下文，跳转到页面 77。
     *
     * @param code 命令名称
     * @param key 按钮附带键值
     * @param data 按钮附带的条目标识
     */
    public final void onInput(final String code, final int key, final Object data)
    {
        if (code.equals("look"))
        {
            // The busy box goes up before the request, so the user sees progress until a result
            // reaches onResult.
            MessageBox.show(2, null, null, null, null, "取消");
            MessageBox.setMarquee("正在获取MO分享的详情");
            MessageManager.getInstance().loadConversation((ResponseListener) this.listener, (String) data);
            MainCanvas.currentKeys = 0;
            ListMenu.visible = false;
        }
        else if (code.equals("reback"))
        {
            final AboutMeEntry contact = MessageManager.getInstance().findConversation((String) data);
            // The NewsItem is filled only from the entry, with counts, timestamp and flags set to
            // zero, empty or false.
            final NewsItem news = new NewsItem();
            news.statusId = contact.statusId;
            news.type = contact.favoriteId;
            news.authorId = contact.userId;
            news.authorName = contact.userName;
            news.authorAvatar = contact.address;
            news.text = contact.text;
            news.commentCount = 0;
            news.likeCount = 0;
            news.timestamp = "";
            news.allowPraise = false;
            news.favorited = false;
            news.hidden = false;
            news.imageCount = 0;
            // Slot layout for page 77: [0] route code 90, [1] FALSE, [2] the built NewsItem,
            // [3] the last commentIds key, [4] the contact.
            final Object[] sendData = new Object[5];
            sendData[0] = new Integer(90);
            sendData[1] = Boolean.FALSE;
            sendData[2] = news;

            // The loop keeps only the last key. With the single key that createItem requires, that
            // is the only key; lastKey stays null if commentIds is empty.
            String lastKey = null;
            final Enumeration keys = contact.commentIds.keys();
            while (keys.hasMoreElements())
            {
                lastKey = (String) keys.nextElement();
            }
            sendData[3] = lastKey;
            sendData[4] = contact;
            ScreenManager.getInstance().navigateTo(77, sendData, false);
            // Clearing currentKeys and hiding ListMenu after navigating keeps the pressed key from
            // acting on the next page.
            MainCanvas.currentKeys = 0;
            ListMenu.visible = false;
        }
    }

    /**
     * 空闲回调，当前未使用。
     *
     * @param code 命令名称
     * @param key 按钮附带键值
     */
    public final void onTouch(final String code, final int key)
    {
    }

    /**
     * 消息回调，当前未使用。
     *
     * @param text 消息文本
     */
    public final void onAction(final String text)
    {
    }
}
