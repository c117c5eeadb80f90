/*
 * Shows images one at a time, taken from attachment records whose type is 2, with a counter title,
 * panning and previous/next navigation. onEnter reads the pending navigation data, builds the path
 * list and asks the NewsItem loader for the first image. A returned image is shown at once;
 * otherwise a busy message box stays up until onResult receives request 6016. Key handling in
 * isReady and menu choices in onTouch both go through showPrevious and showNext, which repeat the
 * same load step for the new index. The loaded flags, index and current image are shared by these
 * paths and are dropped in releaseResources.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PhotoViewer extends PagedCanvas implements ResponseListener {
	private NewsItem loader;
	private Vector paths;
	/**
	 * One flag per path. All start true, and a failed load sets a flag to false, so later visits
	 * to that index show nothing instead of requesting again.
	 */
	private boolean[] loaded;
	private int index;
	private String currentPath;
	private Image currentImage;
	/**
	 * Handed back in the Back result; only entry type 70 sets it.
	 */
	private byte listMode;
	/**
	 * Top-left corner of the image; centerImage sets it and panning moves it in 10 px steps.
	 */
	private int offsetY;
	private int offsetX;
	/**
	 * Pixels the arrows are nudged toward the centre on the current frame.
	 */
	private int arrowShift = 0;
	private int animTick = 0;
	/**
	 * Set when a load succeeds; with no current image it makes paintContent print the
	 * cannot-display text.
	 */
	private boolean imageShown;
	
	public final void onEnter() {
		System.out.println("进入图片展示界面");
		// Expected pending data: [0] an Integer type. For 70: [1] a NewsItem and [2] a Byte
		// list mode. For 71: a NewsItem only, so listMode stays unchanged. For 92: [1] a Vector
		// of records, loaded through a new NewsItem.
		Object[] pending = (Object[])ScreenManager.getInstance().getPendingData();
		// Each branch needs at least one type-2 record, since elementAt(0) throws on an empty path
		// list.
		if(pending != null) {
			int type = ((Integer)pending[0]).intValue();
			if(type == 70) {
				super.viewOffset = 70;
				this.loader = ((NewsItem)pending[1]);
				this.listMode = ((Byte)pending[2]).byteValue();
				this.index = 0;
				this.paths = PhotoViewer.filterPaths(this.loader.images);
				this.loaded = new boolean[this.paths.size()];
				int i;
				for(i = 0; i < this.loaded.length; ++i) {
					this.loaded[i] = true;
				}
				
				this.currentPath = (((String)this.paths.elementAt(this.index)));
				MessageBox.show(2,null,null,null,null,"取消");
				MessageBox.setMarquee("获取图片");
				this.imageShown = false;
				// A non-null result is an image already available, so the busy box is dismissed
				// here; null leaves the box up until onResult.
				Image image = this.loader.loadImage(this,this.currentPath);
				if(image != null) {
					this.imageShown = true;
					MessageBox.reset();
					this.currentImage = image;
					this.loaded[this.index] = true;
					this.centerImage();
				}
			}
			else if(type == 71) {
				super.viewOffset = 71;
				this.loader = ((NewsItem)pending[1]);
				this.index = 0;
				this.paths = PhotoViewer.filterPaths(this.loader.images);
				this.loaded = new boolean[this.paths.size()];
				int i;
				for(i = 0; i < this.loaded.length; ++i) {
					this.loaded[i] = true;
				}
				
				this.currentPath = (((String)this.paths.elementAt(this.index)));
				MessageBox.show(2,null,null,null,null,"取消");
				MessageBox.setMarquee("获取图片");
				this.imageShown = false;
				Image image = this.loader.loadImage(this,this.currentPath);
				if(image != null) {
					this.imageShown = true;
					MessageBox.reset();
					this.currentImage = image;
					this.loaded[this.index] = true;
					this.centerImage();
				}
			}
			else if(type == 92) {
				super.viewOffset = 92;
				this.loader = new NewsItem();
				this.index = 0;
				this.paths = PhotoViewer.filterPaths(((Vector)pending[1]));
				this.loaded = new boolean[this.paths.size()];
				int i;
				for(i = 0; i < this.loaded.length; ++i) {
					this.loaded[i] = true;
				}
				
				this.currentPath = (((String)this.paths.elementAt(this.index)));
				MessageBox.show(2,null,null,null,null,"取消");
				MessageBox.setMarquee("获取图片");
				this.imageShown = false;
				Image image = this.loader.loadImage(this,this.currentPath);
				if(image != null) {
					this.imageShown = true;
					MessageBox.reset();
					this.currentImage = image;
					this.loaded[this.index] = true;
					this.centerImage();
				}
			}
		}
		
		// Clears the pending data so it is used only once.
		ScreenManager.getInstance().setPendingData(null);
		// The title shows a 1-based position, e.g. index 0 of 3 images gives 1/3.
		super.title = (String.valueOf(this.index + 1)).concat("/").concat(String.valueOf(this.paths.size()));
		super.setHintText("2468键移动图片");
		super.leftLabel = "选项";
		super.rightLabel = "返回";
	}
	
	/**
	 * Drops the shared image cache, any overlay and the path state, and clears held keys so they
	 * don't act on the next screen.
	 */
	public final void releaseResources() {
		super.releaseResources();
		NewsItem.clearImageCache();
		this.loader = null;
		super.showOverlay(null);
		this.paths = null;
		this.loaded = null;
		this.currentImage = null;
		MainCanvas.currentKeys = 0;
	}
	
	protected final void resetTheme() {
		MainCanvas.resumeInput();
	}
	
	protected final void paintContent(Graphics g) {
		super.title = (String.valueOf(this.index + 1)).concat("/").concat(String.valueOf(this.paths.size()));
		this.arrowShift = 0;
		// animTick starts at 0, so the first paint nudges the arrows. After that, ticks 1 to 4
		// draw them in place, and tick 5 nudges them and restarts at 1: one frame in five.
		if(this.animTick++ % 5 == 0) {
			this.arrowShift = 6;
			this.animTick = 1;
		}
		
		g.setColor(super.backgroundColor);
		g.fillRect(0,0,PagedCanvas.screenWidth,PagedCanvas.screenHeight);
		if(this.currentImage != null) {
			g.drawImage(this.currentImage,this.offsetX,this.offsetY,20);
		}
		else if(this.imageShown) {
			g.setColor(0x0C4C8A);
			g.drawString("图片无法显示",PagedCanvas.screenWidth - (MainCanvas.fontSmall.stringWidth("图片无法显示")) >> 1,PagedCanvas.screenHeight >> 1,20);
		}
		
		// With one image no arrows are drawn; the first image shows only the right arrow and the
		// last only the left.
		if(this.paths.size() <= 1) {
			return;
		}
		
		if(this.index == 0) {
			// The right arrow's x is screenWidth minus twice its width, moved left by arrowShift;
			// the left arrow sits one width in and moves right.
			PhotoViewer.drawArrow(g,ImageResources.getInstance().loadImage("61"),-this.arrowShift + PagedCanvas.screenWidth - (LookupTable.values[1][2] << 1),PagedCanvas.screenHeight >> 1,LookupTable.values[1]);
			return;
		}
		
		if(this.index == this.paths.size() - 1) {
			PhotoViewer.drawArrow(g,ImageResources.getInstance().loadImage("61"),this.arrowShift + LookupTable.values[0][2],PagedCanvas.screenHeight >> 1,LookupTable.values[0]);
			return;
		}
		
		PhotoViewer.drawArrow(g,ImageResources.getInstance().loadImage("61"),this.arrowShift + LookupTable.values[0][2],PagedCanvas.screenHeight >> 1,LookupTable.values[0]);
		PhotoViewer.drawArrow(g,ImageResources.getInstance().loadImage("61"),-this.arrowShift + PagedCanvas.screenWidth - (LookupTable.values[1][2] << 1),PagedCanvas.screenHeight >> 1,LookupTable.values[1]);
	}
	
	protected final boolean isReady() {
		// Bit 32768 opens the previous/next menu and bit 65536 goes back; both return false, while
		// every other path returns true.
		if((MainCanvas.currentKeys & 32768) != 0) {
			String[] options = new String[]{"上一张图(上|左方向键)","下一张图(下|右方向键)"};
			super.showOverlay(new ListMenu("none",options,this));
			return false;
		}
		
		if((MainCanvas.currentKeys & 65536) != 0) {
			// Back passes {72, listMode} to the screen this one was entered from.
			Object[] result = new Object[2];
			result[0] = new Integer(72);
			result[1] = new Byte(this.listMode);
			// Navigates to the screen id stored in viewOffset, which is the entry type.
			ScreenManager.getInstance().navigateTo(super.viewOffset,result);
			ListMenu.visible = false;
			MainCanvas.currentKeys = 0;
			return false;
		}
		
		// Previous is tested before next, and only one action runs per call.
		if((MainCanvas.currentKeys & 5120) != 0) {
			this.showPrevious();
		}
		else if((MainCanvas.currentKeys & 10240) != 0) {
			this.showNext();
		}
		else if((MainCanvas.currentKeys & 256) != 0) {
			// Panning only applies on an axis where the image is larger than the screen. Example:
			// a 400 px image on a 300 px screen starts at offsetY (300 - 400) / 2 = -50 and pans
			// between -100, where 300 > 300 stops it, and 0.
			if((this.currentImage) != null && this.currentImage.getHeight() > PagedCanvas.screenHeight && this.offsetY + this.currentImage.getHeight() > PagedCanvas.screenHeight) {
				this.offsetY -= 10;
			}
		}
		else if((MainCanvas.currentKeys & 4) != 0) {
			if((this.currentImage) != null && this.currentImage.getHeight() > PagedCanvas.screenHeight && this.offsetY < 0) {
				this.offsetY += 10;
			}
		}
		else if((MainCanvas.currentKeys & 64) != 0) {
			if((this.currentImage) != null && this.currentImage.getWidth() > PagedCanvas.screenWidth && this.offsetX + this.currentImage.getWidth() > PagedCanvas.screenWidth) {
				this.offsetX -= 10;
			}
		}
		else if((MainCanvas.currentKeys & 16) != 0) {
			if((this.currentImage) != null && this.currentImage.getWidth() > PagedCanvas.screenWidth && (this.offsetX < 0)) {
				this.offsetX += 10;
			}
		}
		
		return true;
	}
	
	/**
	 * Stops at the last image rather than wrapping; an index flagged as failed shows an empty
	 * screen without a request.
	 */
	private void showNext() {
		if(this.paths.size() > 1) {
			if(this.index < this.paths.size() - 1) {
				++this.index;
				if((this.loaded[this.index])) {
					this.currentPath = (((String)this.paths.elementAt(this.index)));
					MessageBox.show(2,null,null,null,null,"取消");
					MessageBox.setMarquee("获取图片");
					Image image = this.loader.loadImage(this,this.currentPath);
					if(image != null) {
						MessageBox.reset();
						this.currentImage = null;
						this.currentImage = image;
						this.centerImage();
					}
				}
				else {
					this.currentImage = null;
				}
				
				// The hint line shows the new position as n/total.
				this.setHintText(String.valueOf(this.index + 1).concat("/").concat(String.valueOf(this.paths.size())));
			}
			
			return;
		}
	}
	
	private void showPrevious() {
		if(this.paths.size() > 1) {
			if(this.index > 0) {
				--this.index;
				if((this.loaded[this.index])) {
					this.currentPath = (((String)this.paths.elementAt(this.index)));
					MessageBox.show(2,null,null,null,null,"取消");
					MessageBox.setMarquee("获取图片");
					Image image = this.loader.loadImage(this,this.currentPath);
					if(image != null) {
						MessageBox.reset();
						this.currentImage = image;
						this.centerImage();
					}
				}
				else {
					this.currentImage = null;
				}
				
				this.setHintText(String.valueOf(this.index + 1).concat("/").concat(String.valueOf(this.paths.size())));
			}
			
			return;
		}
	}
	
	/**
	 * Integer division truncates toward zero, so a 401 px image on a 300 px screen gets -50;
	 * images larger than the screen get negative offsets that panning can move.
	 */
	private void centerImage() {
		this.offsetX = 0;
		this.offsetY = 0;
		if((this.currentImage) != null) {
			this.offsetX = (PagedCanvas.screenWidth - (this.currentImage.getWidth())) / 2;
			this.offsetY = (PagedCanvas.screenHeight - (this.currentImage.getHeight())) / 2;
		}
	}
	
	public final void onInput(String name,int value,Object data) {
	}
	
	/**
	 * Choices come from the menu built in isReady: 0 is previous and 1 is next.
	 */
	public final void onTouch(String name,int choice) {
		if(name.equals("none")) {
			switch(choice) {
				case 0: {
					this.showPrevious();
					MainCanvas.currentKeys = 0;
					ListMenu.visible = false;
					break;
				}
				case 1: {
					this.showNext();
					MainCanvas.currentKeys = 0;
					ListMenu.visible = false;
					break;
				}
			}
		}
	}
	
	public final void onAction(String message) {
	}
	
	/**
	 * On status 200 the image is read from NewsItem's cache, and the busy box closes even if the
	 * cache is empty. Any other status shows the message in a self-closing box and flags the index
	 * as failed.
	 */
	public final void onResult(int requestId,int status,String message) {
		switch(requestId) {
			case 6016: {
				if(status == 200) {
					if(NewsItem.getCachedImage() != null) {
						this.loaded[this.index] = true;
						this.currentImage = NewsItem.getCachedImage();
						this.centerImage();
					}
					
					MessageBox.reset();
					this.imageShown = true;
				}
				else {
					MessageBox.show(3,message,null,null,"确定","");
					this.loaded[this.index] = false;
					this.currentImage = null;
				}
				break;
			}
		}
	}
	
	/**
	 * Keeps, in order, the url of each Attachment whose type is 2; records of other types are
	 * dropped.
	 */
	private static Vector filterPaths(Vector records) {
		Vector result = new Vector();
		int i = 0;
		while(i < records.size()) {
			Attachment record = ((Attachment)records.elementAt(i));
			if(record.type == 2) {
				result.addElement(record.url);
			}
			
			++i;
		}
		
		return result;
	}
	
	/**
	 * Clips to a data[2] by data[3] window at (x, y) and shifts the image by data[0], data[1] so
	 * only that part shows, then restores the full-screen clip.
	 */
	private static void drawArrow(Graphics g, Image img, int x, int y, int[] data) {
		g.setClip(x, y, data[2], data[3]);
		g.drawImage(img, x - data[0], y - data[1], 20);
		g.setClip(0, 0, PagedCanvas.screenWidth, PagedCanvas.screenHeight);
	}
}
