/*
 * Sets up the app: the constructor copies device capabilities and JAD properties into AppConfig,
 * and the first startApp loads stored data, builds the one MainCanvas and shows it. The static
 * helpers switch the shown Displayable through the single saved instance. handleCallback brings
 * the canvas back after another screen was shown. destroyApp saves the news list and main data and
 * closes stores, and exit runs it before ending the app.
 */
package com.jallalor.momo;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MoMoMIDlet extends MIDlet {
	private transient Display display = null;
	private static MoMoMIDlet instance;
	private static unnamed.MainCanvas canvas = null;

	public MoMoMIDlet() {
		// The FileConnection flag is set only when the optional package reports a version.
		if (System.getProperty("microedition.io.file.FileConnection.version") != null) {
			unnamed.AppConfig.hasFileConnection = true;
		}
		if (System.getProperty("microedition.media.version") != null) {
			// Video capture counts only when the media API is present and the property is exactly
			// "true".
			if ("true".equals(System
					.getProperty("supports.video.capture"))) {
				unnamed.AppConfig.hasVideoCapture = true;
				String encodings = System
						.getProperty("video.snapshot.encodings");
				if (encodings != null) {
					encodings = encodings.toLowerCase();
					if (encodings.indexOf("jpeg") == -1
							&& encodings.indexOf("png") == -1) {
						encodings.indexOf("gif");
					}
				}

			}
		}
		unnamed.ApiRequest.baseUrl = this.getAppProperty("URL");
		unnamed.AppConfig.gatewayUrl = this.getAppProperty("GATEWAY_URL");
		// Each flag is true only for an exact, case-sensitive "yes". These properties must be
		// present, since compareTo is called on the returned value.
		unnamed.AppConfig.compressed = this.getAppProperty("COMPRESSED")
				.compareTo("yes") == 0;
		unnamed.AppConfig.adapterQbSupport = this
				.getAppProperty("ADAPTER_QB_SUPPORT").compareTo("yes") == 0;
		unnamed.AppConfig.adapterTbirthdayContainChars = this
				.getAppProperty("ADAPTER_TBIRTHDAY_CONTAINCHARS")
				.compareTo("yes") == 0;
		unnamed.AppConfig.adapterMoreAdrSupport = this
				.getAppProperty("ADAPTER_MOREADR_SUPPORT").compareTo("yes") == 0;
		Integer.parseInt(this.getAppProperty("ADAPTER_SMS_LENGTH"));
		// parseInt throws NumberFormatException when a size property is missing or not numeric,
		// and that stops construction.
		unnamed.AppConfig.uploadFileSizeLimit = Integer.parseInt(this
				.getAppProperty("ADAPTER_UPLOADFILE_SIZE"));
		unnamed.AppConfig.uploadAvatarSizeLimit = Integer.parseInt(this
				.getAppProperty("ADAPTER_UPLOAD_AVATOR_SIZE"));
		// Shifting left by 10 multiplies by 1024, so the property is given in KB: a value of 64
		// becomes 65536.
		unnamed.AppConfig.maxDataSize = Integer.parseInt(this
				.getAppProperty("ADAPTER_MAX_DATASIZE")) << 10;
		unnamed.AppConfig.midletVersion = this
				.getAppProperty("MIDlet-Version");
		unnamed.AppConfig.clientName = this.getAppProperty("VERSION_NAME");
	}

	protected void startApp() {
		// The null check makes setup run only once, so a resume after pauseApp keeps the existing
		// canvas and loaded data.
		if (canvas == null) {
			instance = this;
			// Stores are loaded before the canvas is built because the MainCanvas constructor
			// reads AppConfig.awaitingVerifyCode and oauthTokenSecret to choose its first screen.
			unnamed.RecordStoreManager.loadMainData();
			unnamed.RecordStoreManager.loadSaData();
			canvas = new unnamed.MainCanvas();
			this.display = Display.getDisplay(this);
			this.display.setCurrent(canvas);
		}
	}

	/**
	 * Works only after startApp has set instance and display.
	 */
	public static void showScreen(javax.microedition.lcdui.Displayable screen) {
		instance.display.setCurrent(screen);
	}

	/**
	 * result must be an Object[] holding an Integer at index 1. The whole array becomes the
	 * pending data that the top screen reads in onEnter.
	 */
	public static void handleCallback(Object result) {
		instance.display.setCurrent(canvas);
		unnamed.ScreenManager.getInstance().setPendingData(result);
		Object[] data = (Object[]) result;
		int screenId = ((Integer) data[1]).intValue();
		if (screenId == 0) {
			unnamed.PagedCanvas screen = unnamed.ScreenManager.getInstance()
					.peekScreen();
			if (screen != null) {
				screen.releaseResources();
				// Full-screen mode and the screen size are set again because another Displayable
				// was current, and then the screen rebuilds its layout.
				canvas.setFullScreenMode(true);
				unnamed.PagedCanvas.setScreenSize(
						canvas.getWidth(), canvas.getHeight());
				screen.onEnter();
			}
		}
	}

	public static MoMoMIDlet getInstance() {
		return instance;
	}

	public static void showError(String title, String message) {
		Alert alert = new Alert(title, message, null, AlertType.ERROR);
		alert.setTimeout(javax.microedition.lcdui.Alert.FOREVER);
		showScreen(alert);
	}

	protected void pauseApp() {
	}

	/**
	 * The unconditional flag is ignored, and saving runs every time.
	 */
	protected void destroyApp(boolean unconditional) {
		unnamed.RecordStoreManager.writeRecordStore("momoNewsList", unnamed.ShareManager
				.getInstance().saveToStore());
		unnamed.RecordStoreManager.saveMainData();
		unnamed.RecordStoreManager.closeVcardAndDraftStores();
	}

	/**
	 * destroyApp is called here because notifyDestroyed does not call it, so without this nothing
	 * would be saved on exit.
	 */
	public final void exit() {
		this.destroyApp(false);
		this.notifyDestroyed();
	}
}
