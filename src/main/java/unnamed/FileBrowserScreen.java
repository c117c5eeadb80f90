/*
 * Lets the user walk the device file system through JSR-75 FileConnection and pick files to hand
 * to a background upload task, collecting successful upload results for the calling screen.
 * onEnter resets state from the pending navigation data and calls onFocusChanged, which lists the
 * current directory (or the mounted roots when the path is "/") and rebuilds the item list.
 * changeDirectory edits the static currentPath and re-runs that refresh. isReady turns key bits
 * into a menu, a return to the caller with the collected items, a move to the parent directory, or
 * a new UploadTask thread. onResult and onAction receive upload outcomes and dialog answers.
 * Because currentPath is static, every instance shares it.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemListener;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Graphics;

/**
 * 图片浏览器
 */

public final class FileBrowserScreen extends PagedCanvas implements ResponseListener, FileSystemListener {
	//文件操作
	ShareManager			uploader = null;
	private static String			currentPath = "/";
	//upload
	private Vector					uploadedItems = new Vector();
	/**
	 * Set to this screen in onEnter and cleared in releaseResources.
	 */
	Object					listener;
	//file list
	private Vector					entries;
	int								selectedImageType;
	/**
	 * True only when entered with view ID 1. The right key then returns just a flag instead of the
	 * upload list, and checkFileSize uses the avatar size limit.
	 */
	boolean							selectionMode;
	//当前文件名
	String							selectedName;
	/**
	 * Name of the entry that had focus when the left or select key was handled; onTouch acts on it
	 * after the menu choice.
	 */
	private String					currentFile;

	/**
	 * 构造函数
	 * 构造显示列表
	 */
	public FileBrowserScreen(){
		selectionListener = new ScrollKeyHandler( this );
		pageInfo = new ListCursor();
		needsLayout = true;
		//滚动条
		scrollBar = new ScrollBar( titleBarHeight, titleBarHeight, screenHeight - titleBarHeight * 2 );
		// The bar spans screenHeight - 2 * titleBarHeight pixels below the title bar, the same
		// band the item list viewport uses.
		scrollBar.visible = true;
	}
	/**
	 * 从父列表选项中启动
	 */
	public final void onEnter() { 
		//注册文件系统监听器
		FileSystemRegistry.addFileSystemListener(this);
		//清空已上传列表
		uploadedItems.removeAllElements();
		// 状态复位
		selectedName = null;
		// Each entry to the screen starts at the root list from FileSystemRegistry rather than
		// inside a directory.
		currentPath = "/";
		selectionMode = false;
		listener = this;
		
		//检查数据
		Object[] args = (Object[]) ScreenManager.getInstance().getPendingData();
        // Pending data, when present, is an Object array whose first element is the calling view's
        // ID, kept in viewOffset as the target for navigateTo when leaving. Only IDs 1, 92, 94 and
        // 75 are recorded; any other ID leaves viewOffset unchanged.
        if (args != null) {
			Integer viewID = (Integer) args[0];
			if (viewID.intValue() == 1 ) {
				this.viewOffset = viewID.intValue();
				this.selectionMode = true;
			} else if (viewID.intValue() == 92 ){
				this.viewOffset = viewID.intValue();
			} else if ( viewID.intValue() == 94 ) {
				this.viewOffset = viewID.intValue();
			} else if ( viewID.intValue() == 75 ) {
				// With ID 75 the second element replaces the collected list, so earlier uploads
				// are kept and new ones are still checked against them by sid.
				this.viewOffset = viewID.intValue();
				//已选择图片
				uploadedItems = (Vector)args[1];
			}
        }
        
        //refresh the file list data
		this.onFocusChanged( true, 0);
	}

	/**
	 * 重设主题
	 */
	protected final void resetTheme() {
		//恢复按键输入
		MainCanvas.resumeInput();
	}
	/**
	 * 焦点改变时执行
	 * @param gainedFocus 如果得到焦点为真，否则为假
	 * @param keyCode 导致焦点移动的按键代码
	 */
	public final void onFocusChanged( boolean gainedFocus, int keyCode ) {
		
		// keyCode 0 means a full refresh: relist the directory and rebuild the items. Any other
		// key code only resets the selection range and the soft key labels.
		if (keyCode == 0) {
			//get file list
			entries = listFiles();
			//update cursor
			this.pageInfo.setItems( entries );
			//get focus
			if ( gainedFocus ) {
				//创建新实例
				itemList = new ScrollList( this );
				//清理列表
				itemList.clear();
				//复位可见区域
				itemList.resetLayout();
				//设置视口
				itemList.setViewport(0, titleBarHeight, screenWidth, screenHeight - ( titleBarHeight << 1) );
				//重置列表游标
				pageInfo.pageSize = 0;
				// The page window restarts at entry 0 with no items counted.
				pageInfo.pageStart = 0;

				//set list item
				if ( pageInfo.getCount() == 0 ) {
					// Centres the empty-folder text horizontally by halving the space left after
					// its small-font width; vertically it sits at mid screen.
					TextLabel back = new TextLabel(  ( screenWidth - MainCanvas.fontSmall.stringWidth("文件夹为空") ) >> 1 , screenHeight  >> 1 );
					back.setText("文件夹为空");
					itemList.addItem( back );
				} else {
					appendItemsUntilFull( titleBarHeight  );
				} 
			} else {
				if ( pageInfo.getCount() == 0 ) {
					TextLabel back = new TextLabel(  ( screenWidth - MainCanvas.fontSmall.stringWidth("文件夹为空") ) >> 1 , screenHeight  >> 1 );
					back.setText("文件夹为空");
					itemList.addItem( back );

				} else {
					appendItemsUntilFull( titleBarHeight );
				}

			}
			itemList.arrange();
		} 
		
		// 重置选择监听器
		this.selectionListener.setRange( this.focusIndex, this.itemList.getItems().size() - 1  );
		//软体按钮显示
        this.setHintText("0键上级目录");
		leftLabel = "选项"; 
		rightLabel = "返回";
		
	}

	public final void releaseResources() {
		super.releaseResources(); 
		listener = null;
		itemList.clear();
		
	}

	protected final void paintContent( Graphics g ) {
		g.setColor( backgroundColor );
		g.fillRect( 0, 0, screenWidth, screenHeight ); 
	}

	/**
	 * 处理按键事件
	 */
	protected final boolean isReady() {
		// The string "null" means no item has focus. loadFileInBackground and onTouch both check
		// for it.
		String label = "null";
		// Each row's tag is the entry name it was built from, ending in '/' for directories.
		Widget item = itemList.getItem( itemList.focusIndex );
		if (item!=null) {
			label = item.tag;
		} 
		//左键
		if ((MainCanvas.currentKeys & 0x8000) != 0) { 
			// Left key: remember the focused name and offer Open for a directory or Upload
			// otherwise. Option 0 or 1 comes back through onTouch under the menu name "none".
			currentFile = label;
			String [] options = null;
			if( currentFile.endsWith( "/" )){
				//打开文件夹
				options = new String[ ] { "打开", "返回上级目录(0键)" };
			} else {
				options = new String[ ] { "上传", "返回上级目录(0键)" };
			} 
			//显示系列选项
			showOverlay( new ListMenu( "none", options ,this) ); 
			return false;
		}
		//右键
		if ((MainCanvas.currentKeys & 0x10000 ) != 0) {  
			//返回前一个页面,当前已经选择了的内容
			if ( selectionMode ) {
				// In selection mode the caller gets a two-element array, code 80 and true, without
				// the upload list.
				Object[] para = new Object[2];
				para[0] = new Integer( 80 );
				para[1] = new Boolean( true );
				ScreenManager.getInstance().navigateTo( viewOffset, para, false );
				//清空所有按键
				MainCanvas.currentKeys = 0;
				//隐藏命令列表
				ListMenu.visible = false;
			} else {
				//forward to batch upload page
				Object[] para = new Object[3];
				// Otherwise the caller gets code 80, the item count and the Vector object itself,
				// the same list this screen fills in onResult.
				para[0] = new Integer( 80 );
				para[1] = new Integer( uploadedItems.size() );
				//uploaded jobs
				para[2] = uploadedItems;
				ScreenManager.getInstance().navigateTo( viewOffset, para, false );
				
				//清空所有按键
				MainCanvas.currentKeys = 0;
				//隐藏命令列表
				ListMenu.visible = false;
			}
			return false;
		} 

		//返回上一级目录
		if ((MainCanvas.currentKeys & 1 ) != 0) {  
			// Key bit 1 goes up one directory, as the hint text announces.
			changeDirectory( ".." );
		} 
		//选择当前图片用于上传
		else if ((MainCanvas.currentKeys & 0x4000 ) != 0) {  
			// The select key processes the focused entry directly, skipping the menu.
			currentFile = label;
			loadFileInBackground( currentFile ); 
		} 
		return true;
	}
	/**
	 * 在后台线程中处理所选文件
	 */
	private void loadFileInBackground( String file ) {
		//无效文件
		if ( file.equals( "null") ) return;
		// The work runs on its own thread, so file reading does not block the thread handling
		// keys.
		new Thread( new UploadTask( this, file ) ).start();
	}
	/**
	 * 创建列表元素
	 * @param info 文件名
	 * @return 列表标签
	 */
	private LabelItem createItem( String info, int type ) {
		//创建标签
		LabelItem li = new LabelItem( marginX, scrollOffset );
		//背景色
		li.setBackgroundColor( backgroundColor );
		//文件夹
		if ( type  == 0 ) {
			//no arrow
			li.showArrow = false;
			//set content
			li.setContent( ImageResources.getInstance().loadImage( "51" ), "上一级目录", null ); 
			//记录文件名
			li.tag = info;
		} else if ( type  == 1 ) {
			//no arrow
			li.showArrow = false;
			//set content
			li.setContent( ImageResources.getInstance().loadImage( "51" ), info, null ); 
			//记录文件名
			li.tag = info;
		}
		else if ( type  == 2) {
			//当前选择的文件大小
			long fileSize = 0;
			long lastModified = 0;
			
			// Size and modification time come from a read-only connection that the finally block
			// closes. If the lookup fails both stay 0; a permission error also shows a dialog
			// whose answer arrives in onAction as "securityError".
			FileConnection fc = null;
			try {
				fc = (FileConnection) Connector.open(
						"file://localhost/" + currentPath + info,
						Connector.READ);
				if( fc.exists()){
					//file size
					fileSize = fc.fileSize();
					//update time
					lastModified = fc.lastModified();
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (SecurityException se) {
				MessageBox.showWithActions(0,
						"程序没有取得相关权限", this,
						"securityError", null, null, "确定", null);
			} finally {
				try {
					if ( fc != null){ 
						//close file connection
						fc.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			li.showArrow = false;
			//set content
			StringBuffer buffer = new StringBuffer();
			buffer.append( info) ;  
			buffer.append( " ");
			//size
			if( fileSize == 0) 
				buffer.append( "0" );
			else if(fileSize / 1024 == 0) {
				// Sizes show in whole kilobytes rounded down: 0 bytes gives "0kb", 1 to 1023 bytes
				// gives "小于1kb", and 5000 bytes gives 5000 / 1024 = "4kb".
				buffer.append( "小于1") ;
			} else
				buffer.append( fileSize / 1024 ) ;
			buffer.append("kb");
			buffer.append( " " ) ;
			// A failed lookup passes lastModified as 0 to the formatter.
			buffer.append( CommonUtils.formatDateTime( lastModified, (byte) 3 ));
			
			li.setContent( ImageResources.getInstance().loadImage( "52" ), buffer.toString(), null ); 
			//记录文件名
			li.tag = info;
		}
		return li;
	}
	
	/**
	 * 创建列表项
	 * @param index 索引
	 * @return 列表元素
	 */
	protected final Widget createItem( int index, int firstChar, int charCount ) {
		//获取文件名称
		String key = (String)pageInfo.items.elementAt( index );

		//检查其是否为文件夹
		LabelItem item = null; 
		// A trailing '/' marks a directory, built as type 1 with the folder icon and name only;
		// anything else is type 2, with size and date.
		if ( key.charAt( key.length() - 1) == '/') {
			item = createItem(  key , 1 );
		} else 
			item = createItem(  key , 2 );
		return item;
	}
	/**
	 * 显示文件列表
	 */
	private Vector listFiles() {
		FileConnection fc = null;
		Vector v = new Vector();
		Enumeration e = null;
		
		/** 获取磁盘 ， 磁盘列表**/
		try
		{
			// At the root the entries are the mounted roots; elsewhere they are the contents of
			// currentPath. On an IO or permission error the Vector holds whatever was read,
			// possibly nothing, which shows as the empty-folder label.
			if ( "/".equals( currentPath ) ){
				e = FileSystemRegistry.listRoots();
			} else {
				fc = (FileConnection) Connector.open("file://localhost/" + currentPath , Connector.READ);
				e = fc.list();
			}
			
			while (e.hasMoreElements())
				v.addElement( e.nextElement() );
		}
		catch (IOException ex) { ex.printStackTrace(); }
		catch (SecurityException se) {
			MessageBox.showWithActions(0,
					"程序没有取得相关权限", this,
					"securityError", null, null, "确定", null);
		} finally {
			try {
				//close file connection
				if( fc != null)
					fc.close();
			} catch (IOException ex) { ex.printStackTrace(); }
		}
		return v;
	}
	/**
	 * 显示下级目录
	 * @param key
	 */
	final void changeDirectory( String key ) {
		/** 变更目录 **/
		try {
			// At the root, ".." is ignored and any other name becomes the whole path, since JSR-75
			// root names already end in '/'.
			if (currentPath.equals("/")) {
				if (key.equals("..")) {
					return;
				} else { 
					currentPath = key;
				}
			} else {
				if ( key.equals( ".." )) {
					// Going up finds the '/' before the trailing one. "E:/a/b/" gives pos 4 and
					// "E:/a/"; "E:/" gives -1 and returns to the root list.
					int pos = currentPath.lastIndexOf('/', currentPath.length() - 2 );
					if ( pos != -1  )
						currentPath = currentPath.substring( 0, pos + 1 );
					else
						currentPath = "/" ;
				} else {
					//进入下级目录
					currentPath = currentPath.concat(key);
				}
			} 
		} catch (Exception e) {}
		
		// A failure while rebuilding is logged here instead of reaching the key handler.
		try {
			//显示文件列表 
			onFocusChanged(true , 0 );
		} catch (Exception e) {
			System.out.println( "traverseDirectory" );
			e.printStackTrace();
		} 
	}
	/**
	 * Reads the selected file returning its content as a byte array.
	 * 
	 * @param file the name of the file in the current directory.
	 * @return the content of the file or null.
	 */
	final byte[] readFileBytes( String file ) {
		// The buffer is sized from fileSize(), and the loop repeats because read may return fewer
		// bytes than asked; -1 stops early and leaves the rest zero. A missing file, or any error
		// before the buffer exists, returns null.
		FileConnection fc = null;
		byte[] bytes = null;
		try {
			fc = (FileConnection) Connector.open(
					"file://localhost/" + currentPath + file,
					Connector.READ);

		 
			if (fc.exists()) {
				InputStream io = fc.openInputStream();
				bytes = new byte[(int) fc.fileSize()]; 
				// read until the whole file is in the buffer
				int offset = 0;
				while (offset < bytes.length) {
					int count = io.read(bytes, offset, bytes.length - offset);
					if (count < 0)
						break;
					offset += count;
				}
				io.close();
				fc.close();
			} else { 
				throw new IOException("File does not exists");
			}
		} catch (SecurityException se) {
			MessageBox.showWithActions(0,
					"程序没有取得相关权限", this,
					"securityError", null, null, "确定", null);
		} catch (Exception e) {
			 
		} finally {
			try {
				if (fc != null)
					fc.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return bytes;
	}
	//判断是否是图片文件
	public static boolean isImageFile( String file ) {
		// Compares the text from the last dot, lower-cased, with .jpg, .jpeg, .png and .gif.
		// "photo.JPG" gives true; "a.b.txt" and names without a dot give false.
		int pos = file.lastIndexOf(".");	
		if ( pos != -1 ) {
			String ext = file.substring( pos , file.length() ).toLowerCase();
			if( ext.compareTo( ".jpg" ) == 0) return true;
			if( ext.compareTo( ".jpeg" ) == 0) return true;
			if( ext.compareTo( ".png" ) == 0) return true;
			if( ext.compareTo( ".gif" ) == 0) return true;
			
		}
		return false;
	}
	/**
	 * 检测文件的大小
	 * @param file
	 * @return -1 错误， 0小于最大值， 1 大于最大值
	 */
	int checkFileSize( String file ) {
		//当前选择的文件大小
		long fileSize = 0;
		// Size is compared in whole kilobytes rounded down, so with limit L a file of (L + 1) *
		// 1024 - 1 bytes still returns 0. The limit switches to the avatar value in selection
		// mode. A missing file or IO error returns -1, and a permission error shows a dialog and
		// also ends at -1.
		FileConnection fc = null;
		try {
			fc = (FileConnection) Connector.open(
					"file://localhost/" + currentPath + file,
					Connector.READ);
 
			if( fc.exists()){
				//文件大小
				fileSize = fc.fileSize();
				int sizeLimit = AppConfig.uploadFileSizeLimit;
				if ( selectionMode ){
					sizeLimit = AppConfig.uploadAvatarSizeLimit;
				}
				if( fileSize / 1024 >  sizeLimit)
					return 1;
				else 
					return 0;
			} else  throw new IOException("File does not exists");
		} catch (IOException e) {
			return -1;
		} catch (SecurityException se) {
			MessageBox.show(0,
					"程序没有取得相关权限", null, null,
					"确定", null);
		} catch (Exception e) {
		} finally {
			try {
				if ( fc != null){ 
					//close file connection
					fc.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return -1;
	}

	//获取图片类型
	public static int imageType( String file ) {
		// Uses the same lower-cased suffix test as isImageFile: gif gives 1, jpg or jpeg 2, png 3,
		// anything else or no dot -1.
		int pos = file.lastIndexOf(".");	
		if ( pos != -1 ) {
			String ext = file.substring( pos , file.length() ).toLowerCase();
			if( ext.compareTo( ".gif" ) == 0) return 1;
			if( ext.compareTo( ".jpg" ) == 0) return 2;
			if( ext.compareTo( ".jpeg" ) == 0) return 2;
			if( ext.compareTo( ".png" ) == 0) return 3;
		}
		return -1;
	}

	/**
	 *  Fired when a file system event occurs.
	 */
	public final void rootChanged(int state, String rootName) {
		
		// 0 and 1 are FileSystemListener.ROOT_ADDED and ROOT_REMOVED. Each dialog's answer comes
		// back to onAction under its tag.
		switch( state ) {
			// A card change only asks the user. Once the dialog is confirmed, onAction rebuilds
			// from the root, since currentPath may point into a root that has changed.
			case FileSystemListener.ROOT_ADDED: {
				MessageBox.showWithActions(0,
						"存储卡插入需要刷新", this,
						"card_add", null, null, "确定", null);
				break;
			}
			case FileSystemListener.ROOT_REMOVED: { 
				MessageBox.showWithActions(0,
						"存储卡移除需要刷新", this,
						"card_remove", null, null, "确定", null);
				break;
			}

		}
	}

	/**
	 * 异步回调
	 */
	public final void onResult(int replyID, int result, String returnValue)
    {

		// Only reply IDs 6022 (offer a retry) and 6023 (upload result) are handled; other IDs are
		// ignored.
		switch ( replyID ) {
		    //文件上传失败
			case 6022: { 
				// Agreeing to the retry leads to "continue_upload" in onAction.
				MessageBox.showWithActions( 0, "文件上传失败是否重新上传", 
		 			   this, "continue_upload" ,null,null, "确定", "取消" );
				break;
			}
			//文件上传结果
			case 6023: {
				if ( result == 200 ) { 
					// On result 200 the uploader's new Attachment is added unless one with the
					// same sid is already listed, so uploading the same item again does not
					// duplicate it.
					Attachment info = uploader.createInfo();
					boolean exists = false;
					for( int i= 0 ;  i< uploadedItems.size(); i ++){
						Attachment si = (Attachment) uploadedItems.elementAt( i ) ;
						if( si.sid.equals( info.sid ) ) {
							exists = true;
							break;
						}
					}
					if ( !exists )
						uploadedItems.addElement(info) ;
					//更新完毕
					MessageBox.reset();
				} else {
					//提示出错
					MessageBox.show(0, "图片上传失败", null, null, "确定", null);
				} 
				break;
			}
		}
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
		//如果失败，则采用断点续传
		if ( name.equals( "continue_upload") ) {

			//显示进度框
			MessageBox.show( 2, null, null, null, null, "取消");
			//设置提示文字
			MessageBox.setMarquee( "文件上传中..");
			//按断点重新上传
			uploader.continueUpload();
		} else if ( name.equals( "card_add") ) {
			// Both card events reset to the root and do a full refresh.
			currentPath = "/";
			//显示当前文件夹
			onFocusChanged( true ,0 );
		}else if ( name.equals( "card_remove") ) {
			//存储卡中移除更新文件夹列表
			currentPath = "/";
			//显示当前文件夹
			onFocusChanged( true ,0 );
		} else if ( name.equals( "securityError" )){
			//返回上一级目录
			changeDirectory( ".." );
			//隐藏命令列表
			ListMenu.visible = false;
			//禁止按键
			MainCanvas.currentKeys = 0;
		}
	}
	/**
	 * 命令事件
	 */
	public final void onTouch( String menu, int commandID ) {		
		//左键事件
		if ( menu.equals( "none" ) ) {
			// Indexes follow the option order built in isReady: 0 is Open or Upload, 1 is the
			// parent directory. Both branches hide the menu and clear pending keys.
			switch ( commandID ) {
				case 0:
				{
					if ( currentFile.equals( "null") )
						return;
					//打开
					loadFileInBackground( currentFile);
					//隐藏命令列表
					ListMenu.visible = false ;
					//禁止按键
					MainCanvas.currentKeys = 0;
					break;
				}
				case 1:
				{//上级文件夹
					changeDirectory( ".." );
					//隐藏命令列表
					ListMenu.visible = false ;
					//禁止按键
					MainCanvas.currentKeys = 0;
					break;
				}
			}
		}  
	}
}
