package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * Issue 7 job 4: a trial user without a real name gives one (21), then picks a picture in the file
 * browser (80) over the phone's file root; it is uploaded and the new avatar fetched and shown.
 */
public class AvatarJobTest {
	@Test
	public void trialUserGivesANameThenChangesTheAvatar() throws Exception {
		Phone.start(null);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(48, 40, BufferedImage.TYPE_INT_RGB), "png", png);
		FileOutputStream file = new FileOutputStream(new File(Phone.fileRoot, "c/face.png"));
		file.write(png.toByteArray());
		file.close();
		Phone.waitForScreen(29);
		Phone.press(Phone.FIRE); // 立即体验
		Phone.waitForScreen(1);

		ProfileCardJobsTest.menuButton("modifyAvatar");
		assertEquals("体验账户使用该功能，需要输入资料！", Phone.messageBox());
		Phone.press(Phone.LEFT_SOFT); // 确认
		Phone.waitForScreen(21);
		Phone.enter("王五");
		Phone.press(Phone.FIRE); // 提交
		Phone.waitForScreen(1);
		assertEquals("王五", AppConfig.birthdayText);

		ProfileCardJobsTest.menuButton("modifyAvatar");
		Phone.waitForScreen(80);
		Phone.press(Phone.FIRE); // c/
		Phone.waitUntil(new Phone.Check() {
			public boolean ok() {
				return Phone.focused() != null && "face.png".equals(Phone.focused().tag);
			}
		});
		Phone.press(Phone.FIRE);
		assertEquals("成功保存用户头像", Phone.messageBox());
		assertTrue(AppConfig.signText, AppConfig.signText.matches("http://.*/img/\\d+\\.png"));
		InputStream in = new java.net.URL(AppConfig.signText).openStream();
		ByteArrayOutputStream served = new ByteArrayOutputStream();
		for (int b; (b = in.read()) != -1;) {
			served.write(b);
		}
		assertArrayEquals(png.toByteArray(), served.toByteArray());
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
			Field icon = ScrollTextItem.class.getDeclaredField("icon");
			icon.setAccessible(true);
			return (Image) icon.get(header);
		} catch (Exception e) {
			return null;
		}
	}
}
