/*
 * Shows the start screen: a logo, a trial button and a login button, and handles what they
 * trigger. onEnter loads the logo and places the buttons below it, and paintContent then draws the
 * logo relative to the trial button's final y. Button commands arrive in onInput: "login" opens
 * screen 3, "try" asks ContactUploader to register the device, and "register" asks for
 * confirmation. A "sure" answer in onAction sends a GET for the text-message content. handle
 * decodes that reply and sends the message over a MessageConnection. isReady exits the application
 * on one key bit and swallows the other.
 */
package unnamed;

import com.jallalor.momo.MoMoMIDlet;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class EntryScreen extends PagedCanvas implements ActionHandler, ResponseListener {
	private Image logoImage;

	private int logoGap = 15; // Vertical gap between logo and buttons

	private ButtonItem tryItem;

	private SmsContentReply smsInfo;

	/**
	 * Holds the code of the last request sent from onAction, and is 0 until then.
	 */
	private int requestCode = 0;

	public final void onEnter() {
		itemList.clear();
		backgroundColor = 0x8eb8e2;

		// Setup ItemList layout
		itemList.resetLayout();
		// The viewport starts at titleBarHeight even though the title bar is hidden a few lines
		// below.
		itemList.setViewport(0, titleBarHeight, screenWidth, screenHeight - titleBarHeight);

		// Load logo
		try {
			logoImage = Image.createImage("/logo_dolphin.png");
		} catch (IOException e) {
		}

		// Calculate vertical positioning
		// Position buttons below the logo
		scrollOffset = titleBarHeight + logoImage.getHeight() + logoGap;
		// With titleBarHeight 30 and an 80-pixel logo, the first button's y is 30 + 80 + 15 = 125.
		marginX = 10;
		showTitleBar = false; // Hide title bar, rely on logo only

		// "Immediate Trial" button at top
		ButtonItem tryButton;

		(tryButton = new ButtonItem(marginX, scrollOffset, "try")).setStyle((byte) 1);
		tryButton.setText("立即体验");

		tryButton.bordered = true;
		tryButton.userData = this;
		// The button width is the screen width minus both margins, e.g. 240 - 20 = 220.
		tryButton.width = screenWidth - (marginX << 1);
		tryButton.setBackgroundImages(ImageResources.getInstance().loadImage("bbl"),
				ImageResources.getInstance().loadImage("bbl"),
				ImageResources.getInstance().loadImage("bbc"),
				ImageResources.getInstance().loadImage("bbc"),
				ImageResources.getInstance().loadImage("bbr"),
				ImageResources.getInstance().loadImage("bbr"));

		tryButton.setListener(this);
		tryButton.extraHeight = 10;

		// The reference is kept so that paintContent can place the logo from this button's y after
		// the list has arranged its items.
		tryItem = tryButton;

		itemList.addItem(tryButton);
		scrollOffset += tryButton.getTotalHeight();

		// "Login" button below
		ButtonItem loginButton;

		(loginButton = new ButtonItem(marginX, scrollOffset, "login")).setStyle((byte) 1);
		loginButton.setText("登录");

		loginButton.bordered = true;
		loginButton.userData = this;
		loginButton.width = screenWidth - (marginX << 1);
		loginButton.setBackgroundImages(ImageResources.getInstance().loadImage("bgl"),
				ImageResources.getInstance().loadImage("bgl"),
				ImageResources.getInstance().loadImage("bgc"),
				ImageResources.getInstance().loadImage("bgc"),
				ImageResources.getInstance().loadImage("bgr"),
				ImageResources.getInstance().loadImage("bgr"));

		loginButton.setListener(this);
		loginButton.extraHeight = 5;

		itemList.addItem(loginButton);
		scrollOffset += loginButton.getTotalHeight();

		rightLabel = "退出";

		itemList.hideFirst(false);
		itemList.arrange();
	}

	protected final boolean isReady() {

		// Bit 0x10000 ends the MIDlet, not just this screen.
		if ((MainCanvas.currentKeys & 0x10000) != 0) {
			MoMoMIDlet.getInstance().exit();
			return false;
		}

		// Bit 0x8000 gets a false return but no action on this screen.
		if ((MainCanvas.currentKeys & 0x8000) != 0) {
			return false;
		}

		return true;
	}

	protected final void paintContent(Graphics g) {
		if (logoImage != null && tryItem != null) {
			// The logo is centred horizontally with its bottom logoGap above the trial button,
			// e.g. y 125, height 80 and gap 15 put its top at 30.
			g.drawImage(logoImage, screenWidth >> 1, tryItem.y - logoImage.getHeight() - logoGap, Graphics.HCENTER | Graphics.TOP);
		}
	}

	protected final void resetTheme() {
		MainCanvas.resumeInput();
	}

	/**
	 * Kind 1 carries a server reply, kind 3 is ignored, and kind 7 means the user refused network
	 * access.
	 */
	public final void handle(int kind, Packet packet) {
		switch (kind) {
			case 1 : {
				String address;

				String resultStr;

				try {
					// The body is decoded with RecordStoreManager's encoding. If that encoding is
					// unsupported, only a stack trace is printed and no box is shown.
					resultStr = new String(packet.body, RecordStoreManager.getEncodingName());

					System.out.println(new StringBuffer("resultStr: ").append(resultStr).toString());

					// Only a responseCode of 200 counts as success; anything else shows the
					// decoded text as an error.
					if (packet.responseCode == 200) {
						switch (packet.requestCode) {
							// Request code 8000 is the same value onAction stores as requestCode for the
							// text-content request.
							case 8000 :
								smsInfo = new SmsContentReply(this, resultStr);

								address = (new StringBuffer("sms://")).append(smsInfo.mobile).toString();

								MessageConnection connection = null;

								try {
									TextMessage message;
									(message = (TextMessage) (connection = (MessageConnection) Connector.open(address)).newMessage("text")).setPayloadText(smsInfo.message);
									connection.send(message);
								} catch (SecurityException e) {
									MessageBox.showWithActions(0, "发送短信时没有获得许可", null, null, null, null, "确认", null);
								} catch (IllegalArgumentException e) {
									// The exception message is matched against exact strings, and
									// any other message falls through to the generic wrong-number
									// box.
									if ("Address format error".equals(e.getMessage())) {
										MessageBox.showWithActions(0, "电话号码有非法字符", null, null, null, null, "确认", null);
									} else if ("Host format".equals(e.getMessage())) {
										MessageBox.showWithActions(0, "电话号码格式不对", null, null, null, null, "确认", null);
									} else {
										MessageBox.showWithActions(0, "电话号码有误", null, null, null, null, "确认", null);
									}
								} catch (ConnectionNotFoundException e) {
									MessageBox.showWithActions(0, "没有找到联接", null, null, null, null, "确认", null);
								} catch (IOException e) {
									MessageBox.showWithActions(0, "通信失败", null, null, null, null, "确认", null);
								} finally {
									// The connection stays null if Connector.open threw, so only
									// an opened connection is closed, whether or not the send
									// succeeded.
									if (connection != null) {
										try {
											connection.close();
										} catch (IOException e) {
											e.printStackTrace();
										}
									}
								}
								break;
							case 8001 :

								// Request code 8001 opens screen 30 with no data.
								ScreenManager.getInstance().navigateTo(30, null, false);

								break;
						}
					} else {
						MessageBox.showWithActions(0, resultStr, null, null, null, null, "确认", null);
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				return;
			}
			case 3 : {
				return;

			}
			// Kind 7 shows the box and then reaches the break.
			case 7 : {
				MessageBox.show(3, "用户拒绝了联网请求", null, null, "确定", null);
			}
			break;
		}
	}

	/**
	 * "register" only asks for confirmation. The answer comes back through onAction as "sure" or
	 * "cancel".
	 */
	public final void onInput(String command, int index, Object data) {
		if (command.equals("register")) {
			MessageBox.showWithActions(0,
					"MOMO需要向服务器发送一条短信完成注册，资费与普通短信相同，由运营商收取，MOMO不会收取任何费用，是否发送？",
					this, "sure", this, "cancel", "确定", "取消");
		}else if (command.equals("login")) {

			Object[] args = new Object[1];
			// The login screen 3 receives a single Integer 29 as its argument.
			args[0] = new Integer(29);

			ScreenManager.getInstance().navigateTo(3, args, false);

		} else if (command.equals("try")) {
			MessageBox.show(2, null, null, null, null, "取消");
			MessageBox.setMarquee("等待服务器响应...");
			// This screen is passed as listener, and onResult's case 2306 handles the outcome.
			ContactUploader.getInstance().registerDevice(this);
		}
	}

	public final void onTouch(String command, int index) {

	}

	public final void onAction(String option) {
		if (option.equals("sure")) {
			MessageBox.show(2, null, null, null, null, "取消");
			MessageBox.setMarquee("等待服务器响应...");
			MainCanvas.resumeInput();

			//load sms info, request register sms
			// Stored before sending so the same code travels with the request.
			requestCode = 8000;

			StringBuffer request = new StringBuffer();
			request.append(new StringBuffer(String.valueOf(ApiRequest.baseUrl)).append("/register/smscontent.json").toString());
			// The URL is ApiRequest.baseUrl followed by the content path. The reply reaches handle
			// with requestCode 8000.
			new OAuthRequester(this).send(null, "GET", request.toString(), this.requestCode);
		} else if (option.equals("cancel")) {
			// Declining the text-message registration opens screen 4.
			ScreenManager.getInstance().navigateTo(4, null, false);
		}
	}

	public final void onResult(int requestCode, int statusCode, String response) {
		switch (requestCode) {
			case 2306 :
				if (statusCode == 200) {
					// Only on status 200 does the screen open screen 2, clear pending keys and
					// dismiss the waiting box. Other statuses replace it with an error box.
					ScreenManager.getInstance().navigateTo(2);
					MainCanvas.currentKeys = 0;
					MessageBox.reset();
				}else
					MessageBox.show(0, "获取体验信息失败", null, null, "确定", null);
				break;
		}
	}

}
