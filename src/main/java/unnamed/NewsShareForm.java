/*
 * Screen for writing and sending a share, either a new one or a forward of another item, with
 * optional images and contact mentions. onEnter reads ScreenManager's pending data, whose first
 * element names the sending screen, and sets the content, forward, draft and image state from it.
 * It then lays out the text area, image button, image count label, sync toggle and send button.
 * Keys read in isReady and entries picked in the options ListMenu (handled in onTouch) open screen
 * 80 or 93, save a draft, or clear the form and leave. onEnter also handles pending data whose
 * first element is 80 or 93. Sending goes through ShareManager with this form as listener;
 * onResult leaves the screen on success or saves a draft on failure.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class NewsShareForm extends PagedCanvas implements ResponseListener {
	/**
	 * Set once an eligible mention is found in onEnter's 93 branch; a successful send then sets
	 * AppConfig.myMoReloadPending, and releaseResources clears it.
	 */
	private boolean mentionAdded;
	/**
	 * Read from params only in the 70 branch and handed back as the second element by
	 * exitWithResult; other branches leave it as it was.
	 */
	private byte listMode;
	/**
	 * True when opened with pending data 78; it lets saveDraft store empty text under draftId, and
	 * makes a successful send remove that draft.
	 */
	private boolean fromDraft;
	private String content;
	private String forwardId;
	/**
	 * Id of the draft being edited; when fromDraft is set, saveDraft replaces it with saveItem's
	 * return value.
	 */
	private int draftId;
	/**
	 * pickLocalImage hands this same Vector to screen 80, and onEnter's 80 branch replaces it when
	 * a count above zero comes back; null and empty both count as no images.
	 */
	private Vector imageList;
	private boolean isForwardMode; // 是否转发的分享
	private NewsItem forwardedNews; // 被转发的分享
	private Widget syncItem;
	/**
	 * Built from AppConfig.syncToWeibo as its opposite: with sync on, this first menu entry reads
	 * as the one that stops syncing.
	 */
	private String syncLabel;
	private Widget sendButton;
	/**
	 * The TextLabel showing the image count, held as Object, so paintContent casts it back on each
	 * update.
	 */
	private Object countLabel;
	/**
	 * Set to this in onEnter; the send path casts it back to ResponseListener and NewsShareForm,
	 * so those calls read this form's own content and forwardedNews.
	 */
	private Object listener;

	private ShareManager newsManager;

	public NewsShareForm() {
		content = "";
		isForwardMode = false;
		syncLabel = "";
	}

	public void onEnter() {
		if (AppConfig.syncToWeibo) {
			this.syncLabel = "不同步微博";
		} else {
			this.syncLabel = "同步到微博";
		}
		backgroundColor = 0xb1d4f4;
		listener = this;
		this.newsManager = ShareManager.getInstance();
		// params[0] decides which later slots exist and what types they hold; a value matching no
		// branch leaves the state unchanged.
		if (ScreenManager.getInstance().getPendingData() != null) {
			Object[] params = (Object[]) ScreenManager.getInstance().getPendingData();
			int sourceMenu = ((Integer) params[0]).intValue();
			if (sourceMenu == 1) {
				// viewOffset keeps the sending screen's number for exitWithResult to navigate back
				// to; the 80 and 93 branches don't set it, so the earlier value survives.
				viewOffset = sourceMenu;
			} else if (sourceMenu == 10 || sourceMenu == 12) {
				viewOffset = sourceMenu;
				content = (String) params[1];
			} else if (sourceMenu == 70) {
				viewOffset = sourceMenu;
				isForwardMode = ((Boolean) params[1]).booleanValue();
				if (isForwardMode) {
					forwardedNews = (NewsItem) params[2];
					forwardId = forwardedNews.statusId;
					content = "";
					// In forward mode the list mode is at params[3], because the forwarded item
					// takes slot 2; otherwise it is at params[2].
					listMode = ((Byte) params[3]).byteValue();
				} else {
					listMode = ((Byte) params[2]).byteValue();
				}
			} else if (sourceMenu == 71) {
				viewOffset = sourceMenu;
				isForwardMode = ((Boolean) params[1]).booleanValue();
				if (isForwardMode) { // 转发
					forwardedNews = (NewsItem) params[2];
					forwardId = forwardedNews.statusId;
					content = "";
				}
			} else if (sourceMenu == 80) {
				// params[1] is the image count; at zero or below, imageList keeps the Vector that
				// pickLocalImage passed out.
				int count = ((Integer) params[1]).intValue();
				if (count > 0) {
					imageList = (Vector) params[2];
				}
			} else if (sourceMenu == 93) {
				// Mentions are appended after the current content, so earlier text stays in front
				// of them.
				Vector contacts = (Vector) params[1]; //选择的联系人
				StringBuffer buffer = new StringBuffer();
				buffer.append(content);
				int length = buffer.length();
				boolean isBreak = false;
				for (int i = 0; i < contacts.size() && (!isBreak); i++) {
					ContactRecord record = (ContactRecord) contacts.elementAt(i);
					// Only marked contacts whose userId is not "0" become mentions.
					if ((record.marked) && (!record.userId.equals("0"))) {
						// mentionAdded is set before the length check, so a contact that then
						// fails to fit still counts.
						if (!mentionAdded) {
							mentionAdded = true;
						}
						String newName = "@" + record.displayName + "(" + record.userId + ")";
						length = length + newName.length();
						// length is the text's length with this mention added; 10000 matches
						// textAreaField.maxLength. Example: 9995 chars plus an 8-char "@Li(123)"
						// gives 10003, so the notice is shown and the loop stops.
						if (length > 10000) {
							MessageBox.show(0, "内容过长,只能添加部分联系人。", null, null, "确定", null);
							isBreak = true;
						} else {
							buffer.append(newName);
							length = buffer.length();
						}
					}
					// Each visited record has its mark cleared, added or not; records after the
					// break are never visited and keep their marks.
					record.marked = false;
				}
				content = buffer.toString();
			} else if (sourceMenu == 78) {
				viewOffset = sourceMenu;
				fromDraft = true;
				NewsItem news = (NewsItem) params[1];
				// A non-empty forwardId makes the draft a forward and supplies the id sent with it.
				if (!news.forwardId.equals("")) {
					forwardId = news.forwardId;
					isForwardMode = true;
					forwardedNews = news;
				}
				if (news.text != null) {
					content = news.text;
				}
				// draftId keeps the draft's id, so a successful send can remove that draft.
				draftId = news.draftId;
				// Draft images are restored only for drafts that are not forwards.
				if ((news.imageCount > 0) && (!isForwardMode)) {
					imageList = news.images;
				}
			}
		}
		// Clearing the pending data stops a later onEnter with nothing new pending from replaying
		// these params.
		ScreenManager.getInstance().setPendingData(null);
		itemList.resetLayout();
		itemList.setViewport(0, titleBarHeight, screenWidth, screenHeight - (titleBarHeight << 1));
		// 当前行的垂直位置
		scrollOffset = titleBarHeight;
		// 不含文本区域的累计高度，用于计算文本区域的高度
		int fixedHeight = 0 + scrollOffset;
		Widget spacer = new EmptyCanvas(marginX, scrollOffset, 10);
		itemList.addItem(spacer);
		scrollOffset += spacer.getTotalHeight();
		fixedHeight += spacer.getTotalHeight();
		TextAreaField textAreaField = new TextAreaField(marginX + 10, scrollOffset, "newsInforTextArea");
		textAreaField.maxLength = 10000;
		// Width is set before setText and setHintText because both wrap against it.
		textAreaField.width = screenWidth - 20;
		textAreaField.setText(content);
		String hintText = "按*键，选择几个最想通知的联系人，把你的分享立即推送到他的手机上吧！选择的联系人显示在“我MO的”模块，在此模块可免费推送短信。";
		textAreaField.setHintText(hintText);
		textAreaField.extraHeight = 5;
		textAreaField.setTextListener(this);
		itemList.addItem(textAreaField);
		scrollOffset += textAreaField.getTotalHeight();
		ButtonItem button = new ButtonItem(marginX, scrollOffset, "addImage");
		button.userData = this;
		button.x = 10;
		button.width = ImageResources.getInstance().loadImage("81").getWidth();
		button.bordered = true;
		Image icon = ImageResources.getInstance().loadImage("81");
		button.setIconImages(icon, icon);
		button.layout = 0;
		button.setListener(this);
		button.extraHeight = 5;
		// sendButton first holds the image button and is replaced by the send button below; onInput
		// moves focus to it after text entry.
		sendButton = button;
		itemList.addItem(button);
		// The count label and sync toggle sit on this button's row at the same scrollOffset, so
		// only the button's height goes into fixedHeight.
		fixedHeight += button.getTotalHeight();
		TextLabel label = new TextLabel(marginX + button.width, scrollOffset);
		label.index = 1;
		if (this.isForwardMode) {
			label.setText(String.valueOf(this.forwardedNews.imageCount));
		} else {
			label.setText("0");
		}
		this.countLabel = label;
		label.height = ImageResources.getInstance().loadImage("81").getHeight();
		label.width = MainCanvas.fontSmall.stringWidth("000");
		// extraWidth is what the row leaves after the button image, a three-digit count, the
		// toggle image and 27 pixels of margins. Example: screenWidth 240, image widths 40 and 50,
		// and 18 for "000" give 240-40-10-2-18-50-15 = 105.
		label.extraWidth = screenWidth - ImageResources.getInstance().loadImage("81").getWidth() - 10 - 2 - MainCanvas.fontSmall.stringWidth("000") - ImageResources.getInstance().loadImage("z0").getWidth() - 15;
		itemList.addItem(label);
		ToggleImageItem item = new ToggleImageItem(marginX + button.width + 3, scrollOffset, "sync");
		item.userData = this;
		item.extraHeight = 5;
		item.index = 1;
		item.height = ImageResources.getInstance().loadImage("z0").getHeight();
		item.setImages(ImageResources.getInstance().loadImage("z0"), ImageResources
				.getInstance().loadImage("z1"));
		item.setListener(this);
		// The toggle starts from the same global setting that syncLabel was built from.
		item.setChecked(AppConfig.syncToWeibo);
		syncItem = item;
		itemList.addItem(item);
		scrollOffset += label.getTotalHeight();
		ButtonItem sendNewsButton = new ButtonItem(marginX, scrollOffset, "sendNews");
		sendNewsButton.setText("发送");
		sendNewsButton.userData = this;
		sendNewsButton.x = 10;
		sendNewsButton.width = screenWidth - 20;
		sendNewsButton.bordered = true;
		sendNewsButton.setBackgroundImages(ImageResources.getInstance().loadImage("bbl"), ImageResources.getInstance().loadImage("bbl"), ImageResources.getInstance().loadImage("bbc"), ImageResources.getInstance().loadImage("bbc"), ImageResources.getInstance().loadImage("bbr"), ImageResources.getInstance().loadImage("bbr"));
		sendNewsButton.setListener(this);
		sendNewsButton.extraHeight = 5;
		sendButton = sendNewsButton;
		itemList.addItem(sendNewsButton);
		fixedHeight += sendNewsButton.getTotalHeight();
		// The text area takes the height the other rows leave. Example: screenHeight 320,
		// titleBarHeight 30, spacer 10, image button 35 and send button 35 give fixedHeight 110
		// and a height of 320-110-30-5 = 175.
		textAreaField.height = screenHeight - fixedHeight - titleBarHeight - 5;
		itemList.arrange();
		itemList.hideFirst(false);
		this.title = "发起MO分享";
		// Forward mode drops the # tip because pickLocalImage does nothing when forwarding.
		String[] tips = { "*键选择联系人", "#键选择图片" };
		if (this.isForwardMode) {
			tips = new String[] { "*键选择联系人" };
		}
		this.setHintTexts(tips);
		this.leftLabel = "选项";
		this.rightLabel = "返回";
	}

	public void releaseResources() {
		super.releaseResources();
		this.mentionAdded = false;
		showOverlay(null);
		// focusIndex is copied into pendingIndex before clear() empties the list.
		itemList.pendingIndex = itemList.focusIndex;
		itemList.clear();
	}

	protected void resetTheme() {
		MainCanvas.resumeInput();
	}

	protected void paintContent(Graphics g) {
		// Refreshed on every paint: forward mode shows the forwarded item's imageCount, otherwise
		// the size of imageList, with "0" for null or empty.
		if (this.isForwardMode) {
			((TextLabel) this.countLabel).setText(String
					.valueOf(this.forwardedNews.imageCount));
		} else if ((imageList != null) && (imageList.size() > 0)) {
			((TextLabel) this.countLabel).setText(imageList.size() + "");
		} else {
			((TextLabel) this.countLabel).setText("0");
		}
		g.setColor(backgroundColor);
		g.fillRect(0, 0, screenWidth, screenHeight);
	}

	protected boolean isReady() {
		// 打开选项菜单
		if ((MainCanvas.currentKeys & 0x8000) != 0) {
			// The forward menu has no image entry, because pickLocalImage does nothing when
			// forwarding.
			if (isForwardMode) {
				// Item positions must match onTouch: for "fowordNews" 0 sync, 1 contacts, 2 draft;
				// "none" adds images at 2 and moves draft to 3.
				String[] items = { syncLabel, "选择联系人(*键)", "存入草稿箱" };
				ListMenu menu = new ListMenu("fowordNews", items, this);
				showOverlay(menu);
			} else {
				String[] items = { syncLabel, "选择联系人(*键)", "上传图片(#键)", "存入草稿箱" };
				ListMenu menu = new ListMenu("none", items, this);
				showOverlay(menu);
			}
			// The menu and exit branches return false; the # and * branches fall through to true.
			return false;
		}
		// 清空输入并返回
		if ((MainCanvas.currentKeys & 0x10000) != 0) {
			// The next onEnter starts from an empty form; listMode and viewOffset are kept because
			// exitWithResult still reads them.
			this.fromDraft = false;
			this.content = "";
			this.imageList = null;
			this.isForwardMode = false;
			this.forwardedNews = null;
			this.draftId = 0;
			exitWithResult();
			return false;
		} else if ((MainCanvas.currentKeys & 0x80000) != 0) { // #键选择图片
			this.pickLocalImage();
		} else if ((MainCanvas.currentKeys & 0x40000) != 0) { // *键选择联系人
			this.pickContacts();
		}
		return true;
	}

	/**
	 * When opened from a draft (fromDraft), empty text may be saved; new shares need text. A draft
	 * is saved again under its draftId, which then takes the id of the record that replaces it.
	 */
	private void saveDraft() {
		if (fromDraft) {
			if (isForwardMode) {
				if ((imageList != null) && (imageList.size() > 0)) {
					NewsItem msg = NewsItem.create(draftId, content,
							forwardId, imageList.size(), imageList);
					draftId = newsManager.saveItem(msg);
				} else {
					NewsItem msg = NewsItem.create(draftId, content,
							forwardId, 0, null);
					draftId = newsManager.saveItem(msg);
				}
			} else if ((imageList != null) && (imageList.size() > 0)) {
				NewsItem msg = NewsItem.create(draftId, content, null,
						imageList.size(), imageList);
				draftId = newsManager.saveItem(msg);
			} else {
				NewsItem msg = NewsItem.create(draftId, content,
						forwardId, 0, null);
				draftId = newsManager.saveItem(msg);
			}
		} else {
			// A new share with empty text shows a notice and returns without saving or showing the
			// saved notice.
			if (content.length() == 0) {
				MessageBox.show(0, "草稿内容不能为空", null, null, "确定", null);
				ListMenu.visible = false;
				MainCanvas.currentKeys = 0;
				return;
			}
			if (isForwardMode) {
				if ((imageList != null) && (imageList.size() > 0)) {
					NewsItem msg = NewsItem.create(draftId, content,
							forwardId, imageList.size(), imageList);
					newsManager.saveItem(msg);
				} else {
					NewsItem msg = NewsItem.create(0, content,
							forwardId, 0, null);
					newsManager.saveItem(msg);
				}
			} else {
				if (imageList != null) {
					NewsItem msg = NewsItem.create(0, content, null,
							imageList.size(), imageList);
					newsManager.saveItem(msg);
				} else {
					NewsItem msg = NewsItem.create(0, content, null, 0,
							null);
					newsManager.saveItem(msg);
				}
			}
		}
		MessageBox.show(3, "草稿已保存", null, null, "确定", null);
		ListMenu.visible = false;
		MainCanvas.currentKeys = 0;
	}

	public void onResult(int commandId, int responseCode, String data) {
		// Commands 6002 and 6017 are handled the same way: 200 leaves the screen, and any other
		// code saves a draft and shows data as the message.
		if (commandId == 6002) {
			if (responseCode == 200) {
				if (this.mentionAdded) {
					AppConfig.myMoReloadPending = true;
				}
				if (fromDraft) {
					// The draft this share came from is removed now that it has been sent.
					ShareManager.removeItem(null, draftId);
				}
				exitWithResult();
				MessageBox.reset();
			} else {
				// Content was non-empty when sendNews published, so this call saves instead of
				// stopping at the empty-text notice.
				saveDraft();
				MessageBox.show(3, data, null, null, "确定", null);
			}
		} else if (commandId == 6017) {
			if (responseCode == 200) {
				if (this.mentionAdded) {
					AppConfig.myMoReloadPending = true;
				}
				if (fromDraft) {
					ShareManager.removeItem(null, draftId);
				}
				exitWithResult();
				MessageBox.reset();
			} else {
				saveDraft();
				MessageBox.show(3, data, null, null, "确定", null);
			}
		} else if (commandId == 2025) {
			// Command 2025 opens screen 93 the same way pickContacts does when contacts are
			// already loaded.
			Object[] parms = new Object[1];
			parms[0] = new Integer(75);
			ScreenManager.getInstance().navigateTo(93, parms, false);
			MainCanvas.currentKeys = 0;
			ListMenu.visible = false;
			MessageBox.reset();
		}
	}

	/**
	 * Returns to viewOffset with 75 first, the same first param this form passes to every screen
	 * it opens, and listMode second.
	 */
	private void exitWithResult() {
		Object[] data = new Object[2];
		data[0] = new Integer(75);
		data[1] = new Byte(listMode);
		ScreenManager.getInstance().navigateTo(viewOffset, data, false);
		ListMenu.visible = false;
		MainCanvas.currentKeys = 0;
	}

	public void onInput(String name, int index, Object data) {
		// The image button reuses pickLocalImage, so in forward mode pressing it does nothing.
		if (name.equals("addImage")) {
			pickLocalImage();
		} else if (name.equals("newsInforTextArea")) {
			// data is the label that TextAreaField.onEnter reports; null leaves content as it was,
			// while an empty string clears it without moving focus.
			String text = (String) data;
			if (text != null) {
				this.content = text;
				if (this.content.length() > 0) {
					// After non-empty text is entered, focus moves to the send button.
					itemList.selectItem(this.sendButton, true);
				}
			}
		} else if (name.equals("sync")) {
			// Index 2 carries data whose [1] is a type: 0 sets syncToWeibo, 1 clears it, and other
			// values change nothing.
			if (index == 2) {
				// When weiboBound is false the toggle is unchecked, and the setting and syncLabel
				// stay as they were.
				if (!AppConfig.weiboBound) {
					((ToggleImageItem) this.syncItem).setChecked(false);
					MessageBox.show(0, "请您先在名片信息里绑定微博", null, null,
							"确定", null);
					return;
				}
				Object[] params = (Object[]) data;
				Integer type = (Integer) params[1];
				if (type.intValue() == 0) {
					AppConfig.syncToWeibo = true;
				} else if (type.intValue() == 1) {
					AppConfig.syncToWeibo = false;
				}
				if (AppConfig.syncToWeibo) {
					this.syncLabel = "不同步微博";
				} else {
					this.syncLabel = "同步到微博";
				}
			}
		} else if (name.equals("sendNews")) {
			// Users who are not logged in get a confirm box; "sure_exit" goes on to onAction.
			if (!ContactUploader.isLoggedIn()) {
				// Both actions name this form, but onAction handles only "sure_exit", so
				// cancelling sends nothing.
				MessageBox.showWithActions(0, "体验账户使用该功能，需要输入资料！",
						NewsShareForm.this, "sure_exit", NewsShareForm.this,
						"cancel", "确认", "取消");
				ListMenu.visible = false;
				MainCanvas.currentKeys = 0;
				return;
			}
			System.out.println("发送MO分享");
			// Empty content shows a notice and publishes nothing, but the menu and key state are
			// still cleared below.
			if (content.length() == 0) {
				MessageBox.show(0, "内容不能为空", null, null, "确定", null);
			} else {
				if (isForwardMode) { // 转发
					// The type 2 box with only a cancel label carries the marquee text while the
					// request runs; onResult calls MessageBox.reset on success.
					MessageBox.show(2, null, null, null,
							null, "取消");
					MessageBox.setMarquee("转发MO分享中");
					// The sync setting is read once and passed along with the request.
					boolean sync = AppConfig.syncToWeibo;
					// When opened from a draft, forwardId is the draft's;
					// otherwise the forwarded item's statusId is sent.
					if (fromDraft) {
						if ((imageList != null) && (imageList.size() > 0)) {
							ShareManager.getInstance().publish(
									(ResponseListener) listener, ((NewsShareForm)listener).content,
									forwardId, imageList, sync);
						} else {
							ShareManager.getInstance().publish(
									(ResponseListener) listener, ((NewsShareForm)listener).content,
									forwardId, null, sync);
						}
					} else {
						if ((imageList != null) && (imageList.size() > 0)) {
							ShareManager.getInstance().publish(
									(ResponseListener) listener, ((NewsShareForm)listener).content,
									((NewsShareForm)listener).forwardedNews.statusId, imageList, sync);
						} else {
							ShareManager.getInstance().publish(
									(ResponseListener) listener, ((NewsShareForm)listener).content,
									((NewsShareForm)listener).forwardedNews.statusId, null, sync);
						}
					}
				} else { // 发表新分享
					MessageBox.show(2, null, null, null,
							null, "取消");
					MessageBox.setMarquee("发表MO分享中");
					boolean sync = AppConfig.syncToWeibo;
					if ((imageList != null) && (imageList.size() > 0)) {
						ShareManager.getInstance().publish((ResponseListener) listener, ((NewsShareForm)listener).content, imageList, sync);
					} else {
						ShareManager.getInstance().publish((ResponseListener) listener, ((NewsShareForm)listener).content, sync);
					}
				}
			}
			ListMenu.visible = false;
			MainCanvas.currentKeys = 0;
		}
	}

	public void onTouch(String name, int index) {
		if (name.equals("none")) {
			if (index == 3) {
				saveDraft();
				ListMenu.visible = false;
				MainCanvas.currentKeys = 0;
			} else if (index == 0) {
				// Toggling needs weiboBound; when it is false the toggle is unchecked and the
				// setting is left alone.
				if (!AppConfig.weiboBound) {
					((ToggleImageItem) this.syncItem).setChecked(false);
					MessageBox.show(0, "请您先在名片信息里绑定微博", null, null,
							"确定", null);
				} else {
					// The setting flips, and syncLabel and the toggle are both set from the new
					// value.
					AppConfig.syncToWeibo = !AppConfig.syncToWeibo;
					boolean debug = AppConfig.syncToWeibo;
					if (debug) {
						this.syncLabel = "不同步微博";
					} else {
						this.syncLabel = "同步到微博";
					}
					((ToggleImageItem) this.syncItem).setChecked(debug);
				}
				ListMenu.visible = false;
				MainCanvas.currentKeys = 0;
			} else if (index == 1) {
				this.pickContacts();
			} else if (index == 2) {
				this.pickLocalImage();
			}
		} else if (name.equals("fowordNews")) {
			// saveDraft clears ListMenu.visible and currentKeys itself on every path, so this
			// branch does no clearing of its own.
			if (index == 2) {
				saveDraft();
			} else if (index == 0) {
				// This menu toggles sync without the weiboBound check that "none" applies.
				AppConfig.syncToWeibo = !AppConfig.syncToWeibo;
				boolean debug = AppConfig.syncToWeibo;
				if (debug) {
					this.syncLabel = "不同步微博";
				} else {
					this.syncLabel = "同步到微博";
				}
				((ToggleImageItem) this.syncItem).setChecked(debug);
				ListMenu.visible = false;
				MainCanvas.currentKeys = 0;
			} else if (index == 1) {
				this.pickContacts();
			}
		}
	}

	private void pickLocalImage() {
		// In forward mode nothing happens: no screen opens and the menu and key state are not
		// cleared.
		if (!isForwardMode) {
			if (AppConfig.hasFileConnection) {
				Object[] data = new Object[2];
				data[0] = new Integer(75);
				// A null list is replaced by a new empty Vector, so screen 80 always receives a
				// list object.
				if (imageList == null) {
					imageList = new Vector();
				}
				data[1] = imageList;
				ScreenManager.getInstance().navigateTo(80, data);
				ListMenu.visible = false;
				MainCanvas.currentKeys = 0;
			} else {
				MessageBox.show(0, "手机不支持本地文件", null, null, "确定", null);
				ListMenu.visible = false;
				MainCanvas.currentKeys = 0;
			}
		}
	}

	private void pickContacts() {
		ContactManager.getInstance().load();
		// With no contacts loaded, a progress box opens and ContactRefreshThread runs
		// scanLocalContacts for this form on a new thread instead of opening screen 93.
		if ((ContactManager.getInstance().contacts.size() == 0)) {
			MessageBox.showWithActions(2, null, null, null,
					NewsShareForm.this, "getContactDetail", null, null);
			MessageBox.setMarquee("刷新联系人");
			(new ContactRefreshThread(this)).start();
		} else {
			System.out.println("进入at界面");
			Object[] params = new Object[1];
			params[0] = new Integer(75);
			ScreenManager.getInstance().navigateTo(93, params, false);
			MainCanvas.currentKeys = 0;
			ListMenu.visible = false;
		}
	}

	public void onAction(String name) {
		if (name.equals("sure_exit")) {
			// Reached from the confirm box that sendNews shows when the user isn't logged in; it
			// opens screen 21 with the usual 75 as first param.
			Object[] data = new Object[1];
			data[0] = new Integer(75);
			ScreenManager.getInstance().navigateTo(21, data);
			ListMenu.visible = false;
			MainCanvas.currentKeys = 0;
		}
	}

}
