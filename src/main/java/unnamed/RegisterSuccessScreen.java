/*
 * Shows a fixed registration-success page. onEnter stacks a title with icon, two lines of advice
 * and a picture, advancing scrollOffset by each label's total height. The left soft key goes to
 * view 66 with parameter 64, the right one to view 2, and both clear pending keys and hide the
 * menu. The dialog callbacks do nothing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 注册成功窗口
 */

public final class RegisterSuccessScreen extends PagedCanvas {

	/**
	 * 从父列表选项中启动
	 */
	public final void onEnter() { 
		// 设置屏幕背景色
		this.backgroundColor = 0x8EB8E2;
		//reset layout
		itemList.resetLayout();
		//设置视口
		itemList.setViewport( 0, titleBarHeight, screenWidth,  screenHeight - titleBarHeight );
		//标题距离顶部间距
		int offTop = 20;
		//标题
		scrollOffset = titleBarHeight + offTop; 
		TextLabel label = new TextLabel(marginX, scrollOffset);
		label.attached = true;
		label.visible = true;
		label.setFont( MainCanvas.fontDefault, 0xFFFFFF );
		label.setText("恭喜您，注册完成!");
		label.height = 40;
		label.setIcon( ImageResources.getInstance().loadImage("44" ) );
		// Centres the title using its width plus 17 pixels, then shifts it 20 pixels left. For a
		// 240-wide screen and a 120-wide label: ((240 - 120 - 17) >> 1) - 20 = 31.
		label.x = ( ( screenWidth - label.width -16 -1 ) >> 1 ) - 20 ;
		
		itemList.addItem( label );
		scrollOffset += label.getTotalHeight();
		
		//banner
		label = new TextLabel( marginX, scrollOffset );
		label.attached = true;
		label.visible = true;
		label.width = screenWidth;
		label.setFont( MainCanvas.fontSmall, 0x797979 );
		label.setText( "建议你现在就去填写个人信" );
		label.height = 20;
		// Width was set to screenWidth above, so this gives x = 0 unless setText changed the
		// width.
		label.x = ( screenWidth - label.width ) >> 1;
		
		itemList.addItem( label );
		scrollOffset += label.getTotalHeight();
		
		// The advice sentence continues on a second label; the break is fixed in the text, not
		// computed.
		label = new TextLabel( marginX, scrollOffset );
		label.attached = true;
		label.visible = true;
		label.width = screenWidth;
		label.setFont( MainCanvas.fontSmall, 0x797979 );
		label.setText( "息,以便我们帮您找到好友!" );
		label.height = 20;
		label.x = ( screenWidth - label.width ) >> 1;
		
		itemList.addItem( label );
		scrollOffset += label.getTotalHeight();
		
		//add a icon
		label = new TextLabel( marginX, scrollOffset );
		label.attached = true;
		label.visible = true;
		label.setText( null );
		label.setIcon( ImageResources.getInstance().loadImage( "45" ) );
		// The picture is centred by its own width, then moved 10 pixels left. Its y follows the
		// last advice label because scrollOffset is not advanced after it.
		label.x = ( ( screenWidth - ImageResources.getInstance().loadImage( "45" ).getWidth() )>>1 ) - 10;
		itemList.addItem( label );
		
		//禁止第一个选择
		this.itemList.hideFirst( false );
		
		//render list
		itemList.arrange();
		
		//set right soft key
		rightLabel = "跳过";
		leftLabel = "填写";

	}

	/**
	 * Removes the labels added in onEnter.
	 */
	public final void releaseResources() { 
		itemList.clear();
		
	}

	protected final boolean isReady() { 
		//左面按键
		if ( ( MainCanvas.currentKeys & 0x8000 ) != 0 ) { 
			//转到信息编辑
			Object[] param = new Object[1];
			param[0] = new Integer( 64 );
			// Clearing currentKeys after navigating keeps the same key state from being acted on
			// again.
			ScreenManager.getInstance().navigateTo( 66, param, false );
			//禁止使用
			MainCanvas.currentKeys = 0;
			ListMenu.visible = false;
			
			
		} else if ( ( MainCanvas.currentKeys & 0x10000 ) != 0 ) {  
			//登陆
			ScreenManager.getInstance().navigateTo( 2, null, false );
			//禁止使用
			MainCanvas.currentKeys = 0;
			ListMenu.visible = false;

		}  
		
		return true;
	}

	protected final void paintContent( Graphics g ) {
		g.setColor( backgroundColor );
		g.fillRect( 0, 0, screenWidth, screenHeight ); 
	}
	/**
	 * 重设主题
	 */
	protected final void resetTheme() {
		//恢复按键输入
		MainCanvas.resumeInput();
	}
	/**
	 * 对话框处理函数
	 */
	public final void onInput( String menu, int conID, Object value ) {
		
	}
	/**
	 * 确认框回调
	 */
	public final void onAction( String name ) { 
		
	}
	public final void onTouch( String menu, int conID ) {
		
	}
}
