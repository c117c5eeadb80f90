/*
 * Offers two rows, mobile and email, for a UserCard passed in through pending data. Picking either
 * row opens screen 28 with {27, type, card}, and the back key returns to the screen held in
 * viewOffset. onEnter must run before onInput, because onInput forwards the userInfo that onEnter
 * stored.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ContactTypeScreen extends PagedCanvas
{
	private UserCard userInfo;
	
	public final void onEnter() 
	{
		this.backgroundColor = 0xedf4fc;
		// 获取参数
		Object[] pending;
		// Pending data must be an Object[] holding an Integer return screen at [0] and a
		// UserCard at [1]. When it is null, the earlier viewOffset and userInfo stay.
		if((pending = (Object[])ScreenManager.getInstance().getPendingData()) != null)
		{
			viewOffset  = (Integer)pending[0];
			userInfo    = (UserCard)pending[1];
		}

		// The list is cleared and laid out again from titleBarHeight on each entry, so re-entering
		// the screen does not pile up duplicate rows.
		itemList.clear();
		itemList.resetLayout();
		itemList.setViewport(0, titleBarHeight, screenWidth, screenHeight - (titleBarHeight << 1));
		scrollOffset = titleBarHeight;
		
		// 创建展示项目
		LabelItem mobileItem = new LabelItem(this.marginX, scrollOffset, "mobile");
		mobileItem.setBackgroundColor(backgroundColor);
		mobileItem.setContent(null, "手机", null);
		mobileItem.setShowArrow(true);
		mobileItem.setListener(this);
		itemList.addItem(mobileItem);
		// scrollOffset grows by each row's total height, so the email row sits directly below the
		// mobile row.
		scrollOffset += mobileItem.getTotalHeight();

		LabelItem emailItem = new LabelItem(this.marginX, scrollOffset, "email");
		emailItem.setBackgroundColor(backgroundColor);
		emailItem.setContent(null, "邮箱", null);
		emailItem.setShowArrow(true);
		emailItem.setListener(this);
		itemList.addItem(emailItem);
		scrollOffset += emailItem.getTotalHeight();
		
		itemList.hideFirst(false);
		itemList.arrange();
		this.rightLabel = "返回";
	}
	
	protected final void resetTheme() 
	{
		MainCanvas.resumeInput();
	}
	
	protected final void paintContent(Graphics g) 
	{
		g.setColor(backgroundColor);
		g.fillRect(0, 0, screenWidth, screenHeight);
	}
	
	protected final boolean isReady() 
	{
		boolean ready = true;
		
		// On bit 0x10000 it navigates to viewOffset, then clears the key state and the menu and
		// reports not ready.
		if((MainCanvas.currentKeys & 0x10000) != 0)
		{
			ScreenManager.getInstance().navigateTo(viewOffset, null);
			ListMenu.visible = false;
			MainCanvas.currentKeys = 0;
			ready = false;
			
		}
		
		return ready;
	}

	public final void onAction(String itemName) {}

	public final void onTouch(String name, int action) {}

	public final void onInput(String name, int action, Object data) 
	{
		// Both rows send the same return id and card; only the type differs, 0 for mobile and 1
		// for email.
		if(name.equals("mobile"))
		{
			Object[] param = new Object[3];
			param[0] = new Integer(27);		// return id
			param[1] = new Integer(0);		// type
			param[2] = userInfo;			// user profile
			ScreenManager.getInstance().navigateTo(28, param);
			ListMenu.visible = false;
			MainCanvas.currentKeys = 0;
			
		} 
		else if(name.equals("email"))
		{
			Object[] param = new Object[3];
			param[0] = new Integer(27);		// return id
			param[1] = new Integer(1);		// type
			param[2] = userInfo;			// user profile
			ScreenManager.getInstance().navigateTo(28, param);
			ListMenu.visible = false;
			MainCanvas.currentKeys = 0;
		}
	}
}
