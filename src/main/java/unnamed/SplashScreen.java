/*
 * A startup screen that shows a logo and a progress bar while a background thread opens record
 * stores and loads shared data, then moves on. run updates the static status fields through
 * setStatus and wakes the main loop so paintContent redraws. After a one-second pause it picks
 * screen 30 when sexCode is "1" and screen 1 otherwise. handle and onAction deal with a
 * version-check reply, restarting run through the static instance once the user views it or skips
 * it. onResult routes request 2301 with the same sexCode rule.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class SplashScreen extends PagedCanvas implements ActionHandler, ResponseListener, Runnable {

    /**
     * statusText, progress and total are static so the loader thread and the paint code share
     * them.
     */
    private static String statusText = "";

    private static int progress = 0;

    private static int total = 0;

    private int percent = 0;

    private VersionInfo versionInfo;

    /**
     * Set by the constructor. onAction uses it to start run again on a new thread.
     */
    private static SplashScreen instance;

    public SplashScreen() {
        backgroundColor = 15594748;
        instance = this;
    }

    /**
     * run starts when there is no pending data or when the pending action is 62. Any other action
     * code leaves loading idle.
     */
    public final void onEnter() {
        showTitleBar = false;

        final Object[] data = (Object[]) ScreenManager.getInstance().getPendingData();
        if (data != null) {
            int action = ((Integer) data[0]).intValue();
            if (action == 62) {
                new Thread(this).start();
                MainCanvas.resumeInput();
            }
        } else {
            new Thread(this).start();
        }
        ScreenManager.getInstance().setPendingData(null);
    }

    public final void releaseResources() {
        super.releaseResources();
        statusText = null;
    }

    protected final void resetTheme() {
        MainCanvas.resumeInput();
    }

    protected final void paintContent(final Graphics g) {
        g.setColor(593959);

        if (backgroundColor != -1) {
            g.setColor(backgroundColor);
        }
        g.fillRect(0, 0, PagedCanvas.screenWidth, PagedCanvas.screenHeight);
        // A zero total is forced to 1 to avoid dividing by zero. setStatus(..., 0, 0) therefore
        // gives 0 percent and (..., 1, 1) gives 100.
        if (total == 0) {
            total = 1;
        }
        percent = progress * 100 / total;
        if (percent > 100) {
            percent = 100;
        }

        g.drawImage(ImageResources.getInstance().loadImage(
                "19"), PagedCanvas.screenWidth >> 1,
                (PagedCanvas.screenHeight >> 1) - 20,
                Graphics.HCENTER | Graphics.VCENTER);

        // The bar is 100 pixels wide, so percent doubles as the filled width in pixels.
        final int progressWidth = 100;

        final int x = (PagedCanvas.screenWidth - progressWidth) >> 1;
        final int y = ((PagedCanvas.screenHeight >> 1) - 15
                + (ImageResources.getInstance().loadImage(
                "19").getHeight() >> 1) + 10);
        // empty bar: left cap, tiled body, mirrored right cap
        g.drawImage(ImageResources.getInstance().loadImage("21"), x, y,
                Graphics.TOP | Graphics.RIGHT);
        ImageUtil.tileHorizontal(
                g,
                ImageResources.getInstance().loadImage("22"),
                x, y, progressWidth,
                ImageResources.getInstance().loadImage("22").getHeight());
        g.drawRegion(ImageResources.getInstance().loadImage("21"), 0, 0,
                ImageResources.getInstance().loadImage("21").getWidth(),
                ImageResources.getInstance().loadImage("21").getHeight(),
                Sprite.TRANS_MIRROR, x + progressWidth, y,
                Graphics.TOP | Graphics.LEFT);

        // filled part of the bar
        g.drawImage(ImageResources.getInstance().loadImage("23"), x, y,
                Graphics.TOP | Graphics.RIGHT);
        ImageUtil.tileHorizontal(
                g,
                ImageResources.getInstance().loadImage("24"),
                x, y, percent,
                ImageResources.getInstance().loadImage("24").getHeight());
        // The mirrored right cap of the filled part is drawn only when the bar is full.
        if (percent == 100) {
            g.drawRegion(ImageResources.getInstance().loadImage("23"), 0, 0,
                    ImageResources.getInstance().loadImage("23").getWidth(),
                    ImageResources.getInstance().loadImage("23").getHeight(),
                    Sprite.TRANS_MIRROR, x + progressWidth, y,
                    Graphics.TOP | Graphics.LEFT);
        }
        // releaseResources sets statusText to null, so the text is then skipped.
        if (statusText != null) {
            g.setFont(MainCanvas.fontMedium);
            g.setColor(15906645);
            g.drawString(statusText, PagedCanvas.screenWidth >> 1,
                    (PagedCanvas.screenHeight >> 1) - 15
                            + (ImageResources.getInstance().loadImage("19").getHeight() >> 1) + 20,
                    Graphics.TOP | Graphics.HCENTER);
        }
    }

    /**
     * Publishes the text and counts that the next paintContent turns into a percentage.
     */
    private static void setStatus(final String text, final int current, final int max) {
        SplashScreen.statusText = text;
        SplashScreen.progress = current;
        SplashScreen.total = max;
    }

    public final void run() {
        try {
            RecordStoreManager.openVcardAndDraftStores();
            setStatus("\u7a0b\u5e8f\u542f\u52a8\u4e2d", 0, 0);
            MainCanvas.wakeLoop();
            RecordStoreManager.recordVersion = 1;
            ShareManager.getInstance().loadFromStore();
            MainCanvas.wakeLoop();
            setStatus("\u7a0b\u5e8f\u521d\u59cb\u5316\u6570\u636e\u5b8c\u6210", 1, 1);
            try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
            // After the pause, sexCode "1" leads to screen 30 without the last flag. Any other
            // value leads to screen 1 with true.
            if(AppConfig.sexCode.equals("1")){
            	ScreenManager.getInstance().navigateTo(30, null, false);
            	MainCanvas.currentKeys &= 0;
            	return;
            }
            ScreenManager.getInstance().navigateTo(1, null, true);
            MainCanvas.currentKeys &= 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Kind 1 is the version reply. A 200 stores the whole hours since the epoch (millis / 3600000)
     * and saves the main data. It then decodes the body with the record store encoding into
     * versionInfo and offers view or skip. Kind 7 shows a fixed message.
     */
    public final void handle(final int kind, final Packet response) {
        switch (kind) {
            case 1:
                if (response.responseCode == 200) {
                    AppConfig.versionCheckHours = String.valueOf(System.currentTimeMillis() / (3600000));
                    RecordStoreManager.saveMainData();
                    try {
                        versionInfo = new VersionInfo(new String(
                                response.body,
                                RecordStoreManager.getEncodingName()));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    MessageBox.showWithActions(0,
                            "\u7248\u672c\u4fe1\u606f\u83b7\u53d6\u6210\u529f", this, "look_version", this,
                            "jump_version", "\u67e5\u770b", "\u8df3\u8fc7");
                } else {
                    MessageBox.showWithActions(0,
                            "\u7248\u672c\u66f4\u65b0\u9519\u8bef,"
                                    + ApiRequest.decodeResponse(response.body),
                            this, "version_error", null, null, "\u786e\u5b9a",
                            null);
                }
                break;
            case 7:
                MessageBox.show(0, "\u7528\u6237\u62d2\u7edd\u4e86\u8054\u7f51\u8bf7\u6c42", null, null,
                        "\u786e\u5b9a", null);
                break;
            default:
                break;
        }
    }

    public final void onInput(final String callbackId, final int focusIndex, final Object data) {
    }

    public final void onTouch(final String callbackId, final int notifyId) {
    }

    /**
     * "look_version" passes [2, versionInfo] to screen 62. Skipping or dismissing an error
     * restarts loading on a new thread.
     */
    public final void onAction(final String callbackId) {
        if (callbackId.equals("look_version")) {
            final Object[] data = new Object[2];
            data[0] = new Integer(2);
            data[1] = versionInfo;
            ScreenManager.getInstance().navigateTo(62,
                    data, false);
        } else if (callbackId.equals("jump_version")) {
            MessageBox.visible = false;
            new Thread(instance).start();
        } else if (callbackId.equals("version_error")) {
            new Thread(instance).start();
        }
    }

    /**
     * Only request 2301 with a 200 navigates, by the same sexCode test as run. A non-200 2301 does
     * nothing, and any other id shows a failure message.
     */
    public final void onResult(final int requestId, final int responseCode, final String responseData) {
        switch (requestId) {
            case 2301:
                if (responseCode == 200) {
                    // UserCard has copied the user's status into sexCode, which run() reads too.
                    String status = AppConfig.sexCode;
                    // Parses "1" to 1 and converts it back to text, so the test matches sexCode
                    // "1".
                    int auhtType = Integer.parseInt("1");
                    if (status.equals(String.valueOf(auhtType))) {
                        ScreenManager.getInstance().navigateTo(30, null, false);
                        MainCanvas.currentKeys &= 0;
                    } else {
                        ScreenManager.getInstance().navigateTo(1, null, true);
                        MainCanvas.currentKeys &= 0;
                    }
                    return;
                }
                break;
            default:
                MessageBox.show(0, "\u767b\u5f55\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55", null, null,
                        "\u786e\u5b9a", null);
                break;
        }
    }
}
