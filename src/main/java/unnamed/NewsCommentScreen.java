/*
 * Composes a new comment or a reply for a news item and sends it. onEnter reads the pending data:
 * id 70 starts a comment and keeps a list mode, ids 71 and 90 start either a comment or a reply to
 * a quoted entry, and id 93 is the return from the contact picker with contacts to add as
 * "@name(id)" mentions. It then builds a header, a text area capped at 500 characters and a send
 * button. The send button checks login and length, then calls newsItem.postReply or postComment
 * with this screen as the listener. Results 6007 and 6008 go back to viewOffset, and the contact
 * picker (screen 93) can be opened from the menu, a key or result 2025.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * 发送评论/回复评论页面
 */
public final class NewsCommentScreen extends PagedCanvas implements ResponseListener
{

	private NewsItem newsItem;
	private Widget postButton;
	/**
	 * Always set to this in onEnter; it is passed as the ResponseListener and cast back to read
	 * replyTarget.
	 */
	private Object listener;
	/**
	 * The draft text; it stays on the instance across the trip to the contact picker, and id 93
	 * appends mentions to it.
	 */
	private String commentText = "";
	private boolean isReply = false;
	private String replyTarget;
	/**
	 * True means a comment on the news item, with a FeedItemView header; false means a reply, with
	 * a ListItem quoting the chosen entry.
	 */
	private boolean headerMode;
	private String quotedText, quotedName;
	/**
	 * Saved from id 70 and sent back with 77 whenever the screen returns to 70.
	 */
	private byte listMode;

	public NewsCommentScreen()
	{
	}

	public void onEnter()
	{
		backgroundColor = 11654388;

		listener = this;
		Object[] params = (Object[]) ScreenManager.getInstance().getPendingData();
		// On return from the contact picker (93, or no params when it is backed out of) the reply
		// target is kept.
		if (params != null && ((Integer) params[0]).intValue() != 93)
		{
		// Only the reply state is reset here; commentText is left as it was.
		replyTarget = null;
		isReply = false;
		}
		if (params != null)
		{
			int id = ((Integer) params[0]).intValue();

			if (id == 70)
			{
				viewOffset = 70;

				newsItem = (NewsItem) params[1];
				listMode = ((Byte) params[2]).byteValue();

				headerMode = true;
				quotedText = newsItem.text;
				quotedName = newsItem.authorName;
			}
			else if (id == 71)
			{
				viewOffset = 71;

				headerMode = ((Boolean) params[1]).booleanValue();
				newsItem = (NewsItem) params[2];

				if (headerMode)
				{
					isReply = false;
					quotedText = newsItem.text;
					quotedName = newsItem.authorName;
				}
				else
				{
					int index = ((Integer) params[3]).intValue();
					isReply = true;
					// index picks an entry of newsItem.comments: its city becomes the quoted text,
					// mobile the quoted name and the mention, and nickname the reply target.
					ProfileData profileData = (ProfileData) newsItem.comments.elementAt(index);
					quotedText = profileData.city;
					quotedName = profileData.mobile;
					replyTarget = profileData.nickname;
					// The draft is replaced with a single "@mobile(account)" mention.
					commentText = "@" + profileData.mobile + "(" + profileData.account + ")";
				}
			}
			else if (id == 93)
			{
				Vector contacts = (Vector) params[1];

				// length follows the draft size. Each marked contact whose userId is not "0" adds
				// "@displayName(userId)" only while the total stays within 500; for example, a
				// 490-character draft takes a 10-character mention, reaching 500, but the next one
				// shows the message and stops the loop.
				int length = 0;
				StringBuffer sb = new StringBuffer();
				sb.append(commentText);
				length = sb.length();
				boolean success = true;
				for (int i = 0; i < contacts.size(); i++)
				{
					ContactRecord contact = (ContactRecord) contacts.elementAt(i);

					if (!success)
						break;

					if (contact.marked && !contact.userId.equals("0"))
					{
						String text = "@" + contact.displayName + "(" + contact.userId + ")";
						length += text.length();
						if (length > 500)
						{
							MessageBox.show(0, "内容过长,只能添加部分联系人。", null, null, "确定", null);
							success = false;
						}
						else
						{
							sb.append(text);
							length = sb.length();
						}
					}
					// Each contact the loop reaches has its mark cleared, so it is not added again
					// on a later pick.
					contact.marked = false;
				}

				commentText = sb.toString();
			}
			else if (id == 90)
			{
				viewOffset = 90;

				headerMode = ((Boolean) params[1]).booleanValue();
				newsItem = (NewsItem) params[2];

				if (headerMode)
				{
					isReply = false;
					quotedText = newsItem.text;
					quotedName = newsItem.authorName;
				}
				else
				{
					replyTarget = (String) params[3];
					AboutMeEntry info = (AboutMeEntry) params[4];

					isReply = true;
					quotedText = info.text;
					quotedName = info.userName;
					
					commentText = "@" + info.userName + "(" + info.userId + ")";
				}
			}
		}
		// Clears the pending data so that a later onEnter without new data takes none of the
		// branches above.
		ScreenManager.getInstance().setPendingData(null);

		itemList.resetLayout();
		// The viewport leaves out the title bar at the top and the same height again at the
		// bottom.
		itemList.setViewport(0, titleBarHeight, screenWidth, screenHeight - (titleBarHeight << 1));
		final int PAD = 0;
		scrollOffset = PAD + titleBarHeight;
		// y counts the title bar, the header and the button; the text area gets the rest
		int y = PAD + titleBarHeight;

		int h;

		if (headerMode)
		{
			FeedItemView header = new FeedItemView(marginX + 10, scrollOffset);
			header.compact = true;
			header.width = screenWidth - 20;
			header.bind(false, newsItem.authorName, newsItem.text, newsItem.displayTime, 0, 0);
			header.extraHeight = 5;
			itemList.addItem(header);

			h = header.getTotalHeight();
			scrollOffset += h;
			y += h;
		}
		else
		{
			ListItem header = new ListItem(marginX + 10, scrollOffset);
			header.width = screenWidth - 20;
			header.focused = true;
			header.setTexts(false, quotedName, quotedText, null);
			header.extraHeight = 5;
			itemList.addItem(header);
			
			h = header.getTotalHeight();
			scrollOffset += h;
			y += h;
		}
		
		TextAreaField newsText = new TextAreaField(marginX + 10, scrollOffset, "newsInforTextAreas");
		newsText.maxLength = 500;
		newsText.width = screenWidth - 20;
		newsText.setText(commentText);
		// A first height only; it is replaced at the end once the button height is known.
		newsText.height = screenHeight - scrollOffset - titleBarHeight - ImageResources.getInstance().loadImage("bbc").getHeight() - 5 - 10;
		newsText.extraHeight = 5;
		newsText.setTextListener(this);
		itemList.addItem(newsText);

		h = newsText.getTotalHeight();
		scrollOffset += h;

		ButtonItem button = new ButtonItem(marginX, scrollOffset, "postComment");
		button.setText("发送");
		button.userData = this;
		button.x = 10;
		button.width = screenWidth - 20;
		button.bordered = true;
		button.setBackgroundImages(ImageResources.getInstance().loadImage("bbl"), ImageResources.getInstance().loadImage("bbl"), ImageResources.getInstance().loadImage("bbc"), ImageResources.getInstance().loadImage("bbc"),
				ImageResources.getInstance().loadImage("bbr"), ImageResources.getInstance().loadImage("bbr"));
		button.setListener(this);
		button.extraHeight = 10;
		postButton = button;
		itemList.addItem(postButton);

		h = postButton.getTotalHeight();
		y += h;

		// For example, with screenHeight 320, titleBarHeight 30, a 60-pixel header and a 40-pixel
		// button, y is 130 and the text area gets 320 - 130 - 30 - 5 = 155.
		newsText.height = screenHeight - y - titleBarHeight - 5;

		itemList.arrange();
		
		setHintTexts(new String[] { "*键选择联系人" });
		
		if(headerMode)
			title = "写评论";
		else
			title = "回复";
		leftLabel = "选项";
		rightLabel = "返回";
	}

	public void releaseResources()
	{
		super.releaseResources();
		showOverlay(null);
		itemList.clear();
	}

	protected void resetTheme()
	{
		MainCanvas.pauseInput();
	}

	protected final void paintContent(Graphics g)
	{
		g.setColor(backgroundColor);
		g.fillRect(0, 0, screenWidth, screenHeight);
	}

	protected boolean isReady()
	{
		// Key bit 0x8000 opens a one-item menu with id "none", handled in onTouch; key bit 0x10000
		// goes back; key bit 0x40000 opens the contact picker directly.
		if ((MainCanvas.currentKeys & 0x8000) != 0)
		{

			String[] items = new String[1];
			items[0] = "选择联系人(*键)";
			showOverlay(new ListMenu("none", items, this));
			return false;
		}
		if ((MainCanvas.currentKeys & 0x10000) != 0)
		{
			// Going back to screen 70 must pass 77 and the saved listMode along.
			if (viewOffset == 70)
			{
				Object[] data = new Object[2];
				data[0] = new Integer(77);
				data[1] = new Byte(listMode);
				ScreenManager.getInstance().navigateTo(viewOffset, data);
				ListMenu.visible = false;
				MainCanvas.currentKeys = 0;
				return false;
			}
			else
			{
				ScreenManager.getInstance().navigateTo(viewOffset, null);
				ScreenManager.getInstance().setPendingData(null);
				ListMenu.visible = false;
				MainCanvas.currentKeys = 0;
				return false;
			}
		}
		if ((MainCanvas.currentKeys & 0x40000) != 0)
		{
			openFriendSelect();
		}
		return true;
	}

	public final void onResult(int requestType, int status, String message)
	{
		switch (requestType)
		{
		// Opens the contact picker exactly as openFriendSelect does, and also clears the progress
		// box.
		case 2025:
			System.out.println("进入选择好友界面");
			Object[] data = new Object[1];
			data[0] = new Integer(77);
			ScreenManager.getInstance().navigateTo(93, data, false);
			MainCanvas.currentKeys = 0;
			ListMenu.visible = false;
			MessageBox.reset();
			break;
		// On success, returning to 70 passes 77 and listMode, just as the back key does; any other
		// status shows the message and keeps the draft.
		case 6007:
			if (status == 200)
			{
				if (viewOffset == 70)
				{
					Object[] args = new Object[2];
					args[0] = new Integer(77);
					args[1] = new Byte(listMode);
					ScreenManager.getInstance().navigateTo(viewOffset, args);
				}
				else
				{
					ScreenManager.getInstance().navigateTo(viewOffset, null);
				}
				ListMenu.visible = false;
				MainCanvas.currentKeys = 0;
				MessageBox.reset();
			}
			else
			{
				MessageBox.show(3, message, null, null, "确定", "");
			}
			break;
		case 6008:
			if (status == 200)
			{
				ScreenManager.getInstance().navigateTo(viewOffset, null);
				ScreenManager.getInstance().setPendingData(null);
				ListMenu.visible = false;
				MainCanvas.currentKeys = 0;
				MessageBox.reset();
			}
			else
			{
				MessageBox.show(3, message, null, null, "确定", "");
			}
			break;
		}
	}

	public void onInput(String evtName, int index, Object evtData)
	{
		if (evtName.equals("newsInforTextAreas"))
		{
			if (evtData != null)
			{
				commentText = (String) evtData;
				// Focus moves to the send button only when the text is 1 to 500 characters long.
				if (commentText.length() > 0 && commentText.length() <= 500)
				{
					itemList.selectItem(postButton, true);
				}
			}
		}
		else if (evtName.equals("postComment"))
		{
			// When ContactUploader.isLoggedIn is false, sending is replaced by a confirm box whose
			// "sure_exit" action onAction turns into a move to screen 21.
			if (!ContactUploader.isLoggedIn())
			{
				MessageBox.showWithActions(0, "体验账户使用该功能，需要输入资料！", this, "sure_exit", this, "cancel", "确认", "取消");
				ListMenu.visible = false;
				MainCanvas.currentKeys = 0;
				return;
			}
			if (commentText.length() == 0)
			{
				MessageBox.show(0, "内容不能为空", null, null, "确定", null);
			}
			else if (commentText.length() > 500)
			{
				MessageBox.show(0, "内容长度不能大于500字", null, null, "确定", null);
			}
			else if (isReply)
			{
				MessageBox.show(2, null, null, null, null, "取消");
				MessageBox.setMarquee("提交回复中");

				// listener is this screen, so the cast reads this screen's own replyTarget.
				newsItem.postReply((ResponseListener) listener, commentText, ((NewsCommentScreen) listener).replyTarget);

			}
			else
			{
				MessageBox.show(2, null, null, null, null, "取消");
				MessageBox.setMarquee("提交评论中");
				newsItem.postComment((ResponseListener) listener, commentText);
			}

			ListMenu.visible = false;
			MainCanvas.currentKeys = 0;
		}
	}

	public void onTouch(String menuId, int index)
	{
		if (menuId.equals("none"))
			switch (index)
			{

			case 0:
				openFriendSelect();
				break;
			}
	}

	/**
	 * Loads the contacts; if there are none, it shows a progress box with the action
	 * "getContactDetail", starts a TaskThread on this screen and returns; otherwise it opens
	 * screen 93 with 77 as the pending id.
	 */
	private void openFriendSelect()
	{
		ContactManager.getInstance().load();
		if (ContactManager.getInstance().contacts.size() == 0)
		{
			MessageBox.showWithActions(2, null, null, null, this, "getContactDetail", null, null);
			MessageBox.setMarquee("刷新联系人");
			new TaskThread(this).start();
			return;
		}
		System.out.println("进入选择好友界面");
		Object[] data = new Object[1];
		data[0] = new Integer(77);
		ScreenManager.getInstance().navigateTo(93, data, false);
		MainCanvas.currentKeys = 0;
		ListMenu.visible = false;
	}

	/**
	 * Only "sure_exit" is handled; any other action id, including "cancel", does nothing.
	 */
	public void onAction(String menuId)
	{
		if (menuId.equals("sure_exit"))
		{
			Object[] data = new Object[1];
			data[0] = new Integer(77);
			ScreenManager.getInstance().navigateTo(21, data);
			ListMenu.visible = false;
			MainCanvas.currentKeys = 0;
		}
	}
}
