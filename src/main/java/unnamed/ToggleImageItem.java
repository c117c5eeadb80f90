/*
 * Shows one of two images as a checkable item and reports taps to a listener. setImages must run
 * before paint. onEnter picks the frame from checked, and update flips checked on the 0x4000 key
 * bit and calls the listener with id 2 and [userData, Integer].
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ToggleImageItem extends Widget {
    private Image[] images;
    
    private InputListener listener;
    
    private int frameIndex = 0;
    
    private boolean checked;

    public ToggleImageItem(int _x, int _y, String _name) {
    	super(_x, _y, _name);
    	
    	height = 32;
    	enabled = true;
    	focusable = true;
    	
    	layoutMode = 4;
    }

    /**
     * 设置切换图片
     * @param imgOff 未选中图片
     * @param imgOn 选中图片
     */
    public final void setImages(final Image imgOff, final Image imgOn) {
    	images = new Image[2];
    	
    	images[0] = imgOff;
    	images[1] = imgOn;
    }
    
    /**
     * 添加监听者
     * @param listener
     */
    public final void setListener(InputListener listener) {
    	this.listener = listener;
    }
    
    /**
     * 绘图
     */
    public final void paint(final Graphics g) {
    	// The frame is chosen only in onEnter, so changes from setChecked or update show from the
    	// next onEnter.
    	g.drawImage(images[frameIndex], x, y, 20);

		if (selected) {
			g.setColor(0xF98A26);
			// The selection outline matches the size of the current image.
			g.drawRect(x, y, images[frameIndex].getWidth(), images[frameIndex].getHeight());
		}

    	g.setClip(0, 0, PagedCanvas.screenWidth, PagedCanvas.screenHeight);
    	
		g.setClip(0, 0, PagedCanvas.screenWidth, PagedCanvas.screenHeight);
    }
    
    /**
     * 进入
     */
    public final void onEnter() {
    	if (checked) {
    		frameIndex = 1;
    	}
    	else {
    		frameIndex = 0;
    	}
    }

	public final void show() {
		setSelected(true);
	}

	public final void hide() {
		setSelected(false);
	}

	public final void setChecked(boolean bValue) {
		checked = bValue;
	}


    
    /**
     * 点击事件
     */
    public final void update() {
    	if ((MainCanvas.currentKeys & 0x4000) != 0) {
    		// Without a listener the key does nothing, and checked stays as it was.
    		if (listener != null) {
    			if (checked) {
    				checked = false;
    				
    				final Object[] args = new Object[2];
    				
    				args[0] = userData;
    				// args[1] is 1 when this press turned the item off and 0 when it turned it on.
    				args[1] = new Integer(1);
    				
    				listener.onInput(name, 2, args);
    			}
 	    		else {
 	    			checked = true;
 	    			
    				final Object[] args = new Object[2];
    				
    				args[0] = userData;
    				args[1] = new Integer(0);

 	    			listener.onInput(name, 2, args);
 	    		}
    		}
    	}
    }
}
