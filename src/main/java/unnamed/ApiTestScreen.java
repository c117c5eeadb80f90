/*
 * A debug screen that fires single API requests from a menu and reports each reply in a message
 * box. onEnter fills itemList with one label whose background is a bundled JPEG, and sets the two
 * soft-key labels. isReady watches two key flags: one opens a ListMenu with id "none", and the
 * other leaves for screen 1. The chosen menu index reaches onTouch, which starts one request with
 * this screen as listener, so replies come back through onResult.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Debug screen for calling test API requests from a menu.
 */
public final class ApiTestScreen extends PagedCanvas implements ResponseListener {
    protected final void resetTheme() {
        MainCanvas.resumeInput();
    }

    public final void onEnter() {
        itemList.resetLayout();
        // The viewport starts below the title bar and is two bar heights shorter than the screen.
        // For example, with screen 320 and bar 30 it spans y 30 with height 260.
        itemList.setViewport(0, PagedCanvas.titleBarHeight, PagedCanvas.screenWidth, PagedCanvas.screenHeight - (PagedCanvas.titleBarHeight << 1));
        TextLabel label;
        (label = new TextLabel(10, PagedCanvas.titleBarHeight + 20)).setText("     \u6309\u5de6\u952e\u9009\u62e9\u6d4b\u8bd5\u63a5\u53e3        ");
        Image image = null;

        try {
            // The resource is copied in 1024-byte chunks into memory, because Image.createImage
            // with a byte array needs the whole encoded image at once.
            InputStream input = this.getClass().getResourceAsStream("/a11.jpg");
            byte[] buffer = new byte[1024];
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream output = new DataOutputStream(bytes);

            int read;
            while((read = input.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }
            input.close();

            byte[] data = bytes.toByteArray();
            image = Image.createImage(data, 0, data.length);
        } catch (IOException e) {
            e.printStackTrace();
        }

        label.background = image;
        // The label takes the image's height, so arrange() lays it out at the picture's full size.
        label.height = label.background.getHeight();
        itemList.addItem(label);
        itemList.arrange();
        this.leftLabel = "\u9009\u62e9\u63a5\u53e3";
        this.rightLabel = "\u8fd4\u56de";
    }

    public final void releaseResources() {
        super.releaseResources();
        // The current focus index is stored as pendingIndex before clear() empties the list.
        itemList.pendingIndex = itemList.focusIndex;
        itemList.clear();
        // Passing null removes the menu overlay, if one is showing, when the screen is released.
        this.showOverlay(null);
    }

    protected final boolean isReady() {
        String[] items;
        // Key flag 32768 opens the test menu, whose id "none" routes the choice to onTouch.
        // Returning false stops further key handling.
        if ((MainCanvas.currentKeys & 32768) != 0) {
            items = new String[]{"\u5237\u65b0\u52a8\u6001\u5217\u8868", "\u4e0b\u4e00\u9875\u52a8\u6001\u5217\u8868",
                    "\u4e0a\u4e00\u9875\u52a8\u6001\u5217\u8868", "\u5237\u65b0\u6536\u85cf\u52a8\u6001\u5217\u8868",
                    "\u5237\u65b0\u9690\u85cf\u52a8\u6001\u5217\u8868",
                    "\u5237\u65b0\u5173\u4e8e\u6211\u7684\u52a8\u6001\u5217\u8868",
                    "\u83b7\u53d6\u7fa4\u7ec4\u5217\u8868", "\u5237\u65b0\u5355\u6761\u52a8\u6001",
                    "\u5237\u65b0\u8bc4\u8bba", "\u4e0b\u4e00\u9875\u8bc4\u8bba", "\u4e0a\u4e00\u9875\u8bc4\u8bba"};
            this.showOverlay(new ListMenu("none", items, this));
            return false;
        } else if ((MainCanvas.currentKeys & 65536) != 0) {
            // Navigates to screen 1 with no data, hides any ListMenu and zeroes currentKeys, so
            // this key press is not handled again on the next check.
            ScreenManager.getInstance().navigateTo(1, null);
            ScreenManager.getInstance().setPendingData(null);
            ListMenu.visible = false;
            MainCanvas.currentKeys = 0;
            return false;
        } else {
            return true;
        }
    }

    /**
     * Only menu id "none" is handled. Each request passes this screen as its listener. Indices 6
     * and 8 to 10 fall to default, which neither sends a request nor clears currentKeys. Index 2
     * only clears the keys.
     */
    public final void onTouch(String menuId, int index) {
        if (menuId.equals("none")) {
            switch(index) {
                case 0:
                    try {
                        // Same chunked read as onEnter, here of a GIF whose bytes are handed to
                        // uploadPhoto.
                        InputStream input = this.getClass().getResourceAsStream("/tta.gif");
                        byte[] buffer = new byte[1024];
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        DataOutputStream output = new DataOutputStream(bytes);

                        int read;
                        while((read = input.read(buffer)) != -1) {
                            output.write(buffer, 0, read);
                        }
                        input.close();

                        byte[] data = bytes.toByteArray();
                        ShareManager.getInstance().uploadPhoto(this, "\u9493\u9c7c", data, "1");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    MainCanvas.currentKeys = 0;
                    return;
                case 1:
                    new NewsItem().loadAvatar(this, false);
                    MainCanvas.currentKeys = 0;
                    return;
                case 2:
                    MainCanvas.currentKeys = 0;
                    return;
                case 3:
                    ShareManager.getInstance().refresh(this, (byte)1);
                    MainCanvas.currentKeys = 0;
                    return;
                case 4:
                    ShareManager.getInstance().refresh(this, (byte)2);
                    MainCanvas.currentKeys = 0;
                    return;
                case 5:
                    MessageManager.getInstance().loadAboutMe(this);
                    MainCanvas.currentKeys = 0;
                    return;
                case 7:
                    MessageManager.getInstance().loadConversation(this, "");
                    MainCanvas.currentKeys = 0;
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Fills the whole screen with backgroundColor before anything else is drawn.
     */
    protected final void paintContent(Graphics g) {
        g.setColor(backgroundColor);
        g.fillRect(0, 0, PagedCanvas.screenWidth, PagedCanvas.screenHeight);
    }

    /**
     * A status of 200 shows the request id followed by a fixed suffix, so requestId 5 gives "5"
     * then two spaces and the suffix. Any other status shows the message string as given.
     */
    public final void onResult(int requestId, int status, String message) {
        if (status == 200) {
            MessageBox.show(0, (new StringBuffer(String.valueOf(requestId))).append("  \u63a5\u53e3\u8c03\u7528\u6210\u529f").toString(), null, null, "\u786e\u5b9a", "");
        } else {
            MessageBox.show(0, message, null, null, "\u786e\u5b9a", "");
        }
    }

    public final void onAction(String command) {
    }

    public final void onInput(String name, int code, Object data) {
    }
}
