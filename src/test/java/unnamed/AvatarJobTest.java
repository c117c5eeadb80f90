package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * A trial user without a real name gives one (21), then picks a picture in the file
 * browser (80) over the phone's file root; it is uploaded and the new avatar fetched and shown.
 */
public class AvatarJobTest {
	@Test
	public void trialUserGivesANameThenChangesTheAvatar() throws Exception {
		Phone.start(null);
		byte[] png = Phone.png(48, 40);
		Phone.write(new File(Phone.fileRoot, "c/face.png"), png);
		Phone.waitForScreen(29);
		Phone.press(Phone.FIRE); // 立即体验
		Phone.waitForScreen(1);

		Phone.panelButton("modifyAvatar");
		assertEquals("体验账户使用该功能，需要输入资料！", Phone.messageBox());
		Phone.press(Phone.LEFT_SOFT); // 确认
		Phone.waitForScreen(21);
		Phone.enter("王五");
		Phone.press(Phone.FIRE); // 提交
		Phone.waitForScreen(1);
		assertEquals("王五", AppConfig.birthdayText);

		Phone.panelButton("modifyAvatar");
		Phone.waitForScreen(80);
		Phone.press(Phone.FIRE); // c/
		Phone.waitUntil(new Phone.Check() {
			public boolean ok() {
				return Phone.focused() != null && "face.png".equals(Phone.focused().tag);
			}
		});
		Phone.press(Phone.FIRE);
		assertEquals("成功保存用户头像", Phone.messageBox());
		assertTrue(AppConfig.avatarUrl, AppConfig.avatarUrl.matches("http://.*/img/\\d+\\.png"));
		assertArrayEquals(png, Phone.fetch(AppConfig.avatarUrl));
		Phone.waitUntil(new Phone.Check() {
			public boolean ok() {
				Image shown = headerAvatar();
				return shown != null && shown.getWidth() == 48 && shown.getHeight() == 40;
			}
		});
	}

	/** The picture in the main menu's header row. */
	private static Image headerAvatar() {
		try {
			ScrollTextItem header = ((CollapsibleList) Phone.screen().itemList.getItems().elementAt(1)).header;
			return (Image) Phone.field(header, "icon");
		} catch (Exception e) {
			return null;
		}
	}
}
