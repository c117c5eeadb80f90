/*
 * Shows a paged, checkbox list of contacts from which several can be picked, narrowed by digits
 * typed into inputBuffer. Each digit press or deletion calls onFocusChanged(true, 0), which
 * filters ContactManager's contacts and rebuilds the rows through createItem. A pick is stored in
 * each ContactInfo's marked flag: a non-local contact toggles directly, while a local one goes
 * through ContactUploader and is marked or cleared in onResult. The confirm key turns marked
 * contacts into ContactRecords and hands them to the return screen held in viewOffset.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ContactPickerScreen extends PagedCanvas implements
		ResponseListener {
	private String countText;
	private Vector contacts;

	/**
	 * The scroll bar starts one title-bar height down and is two title-bar heights shorter than
	 * the screen, leaving a band at the top and at the bottom.
	 */
	public ContactPickerScreen() {
		this.selectionListener = new ScrollKeyHandler(this);
		this.pageInfo = new ListCursor();
		this.needsLayout = true;
		this.scrollBar = new ScrollBar(titleBarHeight, titleBarHeight,
				screenHeight - 2 * titleBarHeight);
		scrollBar.visible = true;

	}

	public final void onEnter() {
		Object[] pending;
		if ((pending = (Object[]) ScreenManager.getInstance().getPendingData()) != null) {
			int screenId;
			// Screen ids 91, 92, 77 and 75 are stored in viewOffset as the screen to return to,
			// and the contacts are reloaded with every mark cleared so a new pick starts empty;
			// any other id leaves viewOffset and the marks unchanged.
			if ((screenId = ((Integer) pending[0]).intValue()) == 91) {
				this.viewOffset = 91;
				// 重新载入联系人
				ContactManager.getInstance().load();

				ContactManager.clearMarks(false, ContactManager.getInstance().contacts);
			} else if ((screenId == 92) || (screenId == 77) || (screenId == 75)) {
				this.viewOffset = screenId;
				// 重新载入联系人
				ContactManager.getInstance().load();
			
				ContactManager.clearMarks(false, ContactManager.getInstance().contacts);
			}
		}

		// 重置搜索
		inputBuffer = new StringBuffer();
		inputActive = true;
		// Pending data is consumed here, so a later onEnter without new data skips the reload and
		// keeps the current marks.
		ScreenManager.getInstance().setPendingData(null);

		// 填充列表
		onFocusChanged(true, 0);
	}

	public final void releaseResources() {
		super.releaseResources();

		// 隐藏弹出菜单
		showOverlay((ListMenu) null);
	}

	/**
	 * Only which == 0 touches the rows: with rebuild true, a new ScrollList starts at the top and
	 * is filled until the viewport is full; otherwise rows are appended to the current list. The
	 * selection range and the labels are set on every call.
	 */
	public final void onFocusChanged(boolean rebuild, int which) {
		if (which == 0) {
			// 按输入的数字过滤联系人
			Vector found = ContactManager.filterVisible(ContactManager.getInstance().contacts,
					inputBuffer.toString(), false, false);
			pageInfo.setItems(found);
			if (rebuild) {
				itemList = new ScrollList(this);
				itemList.clear();
				itemList.resetLayout();
				itemList.setViewport(0, titleBarHeight, screenWidth, screenHeight - (titleBarHeight << 1));
				scrollOffset = titleBarHeight;
				pageInfo.pageSize = 0;
				pageInfo.pageStart = 0;
				if (pageInfo.getCount() == 0) {
					// The shift binds after the subtraction, so x is (screenWidth - text width) /
					// 2; for example, a width of 240 and a text of 64 give 88.
					TextLabel emptyLabel = new TextLabel(screenWidth
							- MainCanvas.fontSmall.stringWidth("内容为空") >> 1, screenHeight >> 1);
					emptyLabel.setText("内容为空");
					itemList.addItem(emptyLabel);
				} else {
					appendItemsUntilFull(titleBarHeight);
				}
				itemList.arrange();
			} else {
				if (pageInfo.getCount() == 0) {
					TextLabel emptyLabel = new TextLabel(screenWidth
							- MainCanvas.fontSmall.stringWidth("内容为空") >> 1, screenHeight >> 1);
					emptyLabel.setText("内容为空");
					itemList.addItem(emptyLabel);
				} else {
					appendItems(titleBarHeight);
				}
				itemList.arrange();
			}
		}
		// The key handler's range ends at the last row index, so 5 rows give 0 to 4.
		selectionListener.setRange(focusIndex, itemList.getItems().size() - 1);
		updateTitle();
		title = "选择联系人";
		leftLabel = "完成";
		rightLabel = "返回";
	}

	protected final Widget createItem(int which, int x, int y) {
		ContactInfo contact;

		// which indexes pageInfo.items, the filtered vector that onFocusChanged stores.
		contact = (ContactInfo) pageInfo.items.elementAt(which);
		SelectableItem item;
		item = new SelectableItem(0, y, "rscCheckBox");

		item.setText(contact.formattedName);
		item.width = screenWidth - 7;
		item.userData = contact;
		// The checkbox mirrors contact.marked, which this screen uses as the selection mark.
		item.checked = contact.marked;
		item.setListener(this);

		return item;
	}

	protected final void resetTheme() {

		MainCanvas.resumeInput();
	}

	protected final void paintContent(Graphics g) {
		updateTitle();
		g.setColor(backgroundColor);
		g.fillRect(0, 0, screenWidth, screenHeight);
	}

	protected final boolean isReady() {
		// Bit 0x10000 removes the last typed digit and refilters when digits exist and mask is
		// nonzero; otherwise it returns to the screen stored in viewOffset.
		if ((MainCanvas.currentKeys & 0x10000) != 0) {

			if (inputBuffer.length() > 0 && mask != 0) {
				inputBuffer.deleteCharAt(inputBuffer.length() - 1);
				onFocusChanged(true, 0);

			} else {

				ScreenManager.getInstance().navigateTo(viewOffset);
				MainCanvas.currentKeys = 0;
				ListMenu.visible = false;
			}

			return false;
		}
		if ((MainCanvas.currentKeys & 0x8000) != 0) {
			// Contacts with userId 0 are left out, and records are flagged only when the return
			// screen is 77 or 75.
			contacts = ContactManager.takeMarked();
			Vector data = new Vector();
			ContactRecord record = null;
			for (int i = 0; i < contacts.size(); i++) {
				ContactInfo contact = (ContactInfo) contacts.elementAt(i);

				if (contact.userId != 0) {
					record = new ContactRecord(contact);
					if (this.viewOffset == 77 || this.viewOffset == 75) {
						record.marked = true;
					}
					data.addElement(record);
				}
			}
			// Only return screens 77 and 75 receive the picks, as {93, records}; for any other id
			// the key only clears the key state and the menu.
			if (this.viewOffset == 77 || this.viewOffset == 75) {
				Object[] info = new Object[2];
				info[0] = new Integer(93);
				info[1] = data;
				ScreenManager.getInstance().navigateTo(viewOffset, info, false);
			}
			MainCanvas.currentKeys = 0;
			ListMenu.visible = false;
			return false;
		}
		// Once the buffer holds more than 20 characters, digit keys are ignored and true is
		// returned.
		if (inputBuffer.length() > 20)
			return true;

		// Bits 0x1 to 0x200 stand for digits 0 to 9, and only the lowest set bit is appended; for
		// example, 0x20 appends 5.
		if ((MainCanvas.currentKeys & 0x1) != 0) {
			inputBuffer.append(Integer.toString(0));

		} else if ((MainCanvas.currentKeys & 0x2) != 0) {
			inputBuffer.append(Integer.toString(1));

		} else if ((MainCanvas.currentKeys & 0x4) != 0) {
			inputBuffer.append(Integer.toString(2));

		} else if ((MainCanvas.currentKeys & 0x8) != 0) {
			inputBuffer.append(Integer.toString(3));

		} else if ((MainCanvas.currentKeys & 0x10) != 0) {
			inputBuffer.append(Integer.toString(4));

		} else if ((MainCanvas.currentKeys & 0x20) != 0) {
			inputBuffer.append(Integer.toString(5));

		} else if ((MainCanvas.currentKeys & 0x40) != 0) {
			inputBuffer.append(Integer.toString(6));

		} else if ((MainCanvas.currentKeys & 0x80) != 0) {
			inputBuffer.append(Integer.toString(7));

		} else if ((MainCanvas.currentKeys & 0x100) != 0) {
			inputBuffer.append(Integer.toString(8));

		} else if ((MainCanvas.currentKeys & 0x200) != 0) {
			inputBuffer.append(Integer.toString(9));

		}

		// 任一数字键
		if ((MainCanvas.currentKeys & 0x3ff) != 0) {
			onFocusChanged(true, 0);
			return false;

		}

		return true;
	}

	private ContactInfo selectedContact;

	public final void onInput(String name, int event, Object data) {

		// Event 2 from a checkbox carries {contact, previous state as Integer}. A contact with no
		// phone numbers only gets a message box.
		if (name.equals("rscCheckBox") && event == 2) {
			Object[] d = (Object[]) data;
			selectedContact = (ContactInfo) d[0];
			Integer previousState=(Integer)d[1];
			// select了某个item 判断该联系人是否有电话
			if (selectedContact.phoneCount == 0) {

				MessageBox.show(0, "联系人没有电话!",
						null, null, "确定", "");
				
				ListMenu.visible=false;
				MainCanvas.currentKeys=0;
			} else {

				// A non-local contact toggles from its previous state: 0 marks it, and any other
				// value unmarks it.
				if (!selectedContact.isLocal()) {
				    if((previousState.intValue())==0){
				    	selectedContact.marked=true;
				    	return;
				    }
				    else{
				    	selectedContact.marked=false;
				    }
					
				} else {
					// A local contact's box is unchecked while a cancellable message box shows
					// progress, and the mark is left to onResult.
					SelectableItem item = (SelectableItem)itemList.getFocused();
					item.checked = false;
				
					Vector toUpload = new Vector();
					toUpload.addElement(selectedContact);
					MessageBox.show(2, null,
							null, null, null, "取消");
					MessageBox.setMarquee("确认好友身份..");
					ContactUploader.getInstance().createContacts(this,
							toUpload);
				}
			}

		}
	}

	public final void onAction(String itemKey) {
	}

	public final void onTouch(String name, int action) {
	}

	private void updateTitle() {
		
		// The count covers every marked contact, not only those that pass the current filter.
		int size = ContactManager.countMarked(ContactManager.getInstance().contacts);
		countText = size + "个联系人";
		setHintTexts(new String[] { countText, "数字键查找联系人" });
	}

	public final void onResult(int requestId, int responseCode, String responseData) {
		// Only request 2114 is handled. A 200 reply with a nonzero userId checks and marks the
		// focused contact and resets the message box; a userId of 0 or any other code unchecks the
		// row and clears the mark.
		if(requestId==2114)
		{
			
			if(responseCode==200)
			{
				ListMenu.visible = false;
				MainCanvas.currentKeys=0;
				if(selectedContact.userId==0)
				{
					MessageBox.show(0, "该联系人不是MO用户", null, null, "确定", "");
					SelectableItem item=(SelectableItem)itemList.getFocused();
					item.checked = false;
					if(selectedContact.marked){
				    	selectedContact.marked=false;
				    	
					}
				}
				else
				{
				SelectableItem item=(SelectableItem)itemList.getFocused();
				item.checked = true;
				selectedContact.marked=true;
				
    			MessageBox.reset();
				}
			}
			else
			{
				ListMenu.visible = false;
				MainCanvas.currentKeys=0;
				MessageBox.show(0, "该联系人不是MO用户", null, null, "确定", "");
				SelectableItem item=(SelectableItem)itemList.getFocused();
				item.checked = false;
				if(selectedContact.marked){
			    	selectedContact.marked=false;
			    	
				}
			}
		}

	}
}
