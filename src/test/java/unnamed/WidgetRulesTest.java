package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The widgets' own rules, on the running app (a trial user on the main menu, 176 x 220): what
 * they paint, how they lay out, page and scroll, and the top bar's clock.
 */
public class WidgetRulesTest {
	@BeforeClass
	public static void start() throws Exception {
		Phone.start(null);
		Phone.waitForScreen(29);
		Phone.press(Phone.FIRE); // "立即体验"
		Phone.waitForScreen(1);
	}

	/** The RGB pixels the widget paints on a white image of that size. */
	private static int[] paint(Widget widget, int width, int height) {
		Image image = Image.createImage(width, height);
		widget.paint(image.getGraphics());
		int[] rgb = new int[width * height];
		image.getRGB(rgb, 0, width, 0, 0, width, height);
		return rgb;
	}

	/** How many pixels in columns x0..x1-1 and rows y0..y1-1 are not white. */
	private static int ink(int[] rgb, int width, int x0, int x1, int y0, int y1) {
		int n = 0;
		for (int y = y0; y < y1; y++) {
			for (int x = x0; x < x1; x++) {
				n += (rgb[y * width + x] & 0xFFFFFF) != 0xFFFFFF ? 1 : 0;
			}
		}
		return n;
	}

	/** The names of the list's items after its scroll bar. */
	private static String names(ScrollList list) {
		StringBuffer names = new StringBuffer();
		for (int i = 1; i < list.getItems().size(); i++) {
			names.append(((Widget) list.getItems().elementAt(i)).name).append(' ');
		}
		return names.toString().trim();
	}

	private static Carousel item(String name, int y, int height) {
		Carousel item = new Carousel(0, y, name);
		item.height = height;
		return item;
	}

	@Test
	public void paintedTextKeepsItsColourPlaceAndClip() throws Exception {
		// A button's caption in the colour of its text style (the app's own are all white).
		ImageResources images = ImageResources.getInstance();
		ButtonItem button = new ButtonItem(0, 0, "submit");
		button.setBackgroundImages(images.loadImage("bbl"), images.loadImage("bbl"), images.loadImage("bbc"),
				images.loadImage("bbc"), images.loadImage("bbr"), images.loadImage("bbr"));
		button.setTextStyle(MainCanvas.fontBold, 0xFF0000);
		button.setText("提交");
		button.width = 120;
		button.visible = true;
		int[] rgb = paint(button, 120, button.height);
		int red = 0;
		for (int i = 0; i < rgb.length; i++) {
			int r = rgb[i] >> 16 & 0xFF, g = rgb[i] >> 8 & 0xFF, b = rgb[i] & 0xFF;
			red += r > 0x80 && r > 2 * g && r > 2 * b ? 1 : 0;
		}
		assertTrue("no red caption", red > 0);

		// A new text area shows its hint (grey) before any text is set.
		TextAreaField area = new TextAreaField(0, 0, "newsText");
		area.visible = true;
		area.setHintText("写点什么吧");
		rgb = paint(area, area.width, area.height);
		int grey = 0;
		for (int i = 0; i < rgb.length; i++) {
			int r = rgb[i] >> 16 & 0xFF;
			grey += r == (rgb[i] >> 8 & 0xFF) && r == (rgb[i] & 0xFF) && r > 0x80 && r < 0xF0 ? 1 : 0;
		}
		assertTrue("no hint", grey > 0);

		// Tiles fill the area from its own x.
		Image tile = Image.createImage(10, 10);
		tile.getGraphics().fillRect(0, 0, 10, 10);
		Image target = Image.createImage(60, 10);
		ImageUtil.tileFill(target.getGraphics(), tile, 30, 0, 30, 10);
		rgb = new int[600];
		target.getRGB(rgb, 0, 60, 0, 0, 60, 10);
		assertEquals(0, ink(rgb, 60, 0, 30, 0, 10));
		assertEquals(300, ink(rgb, 60, 30, 60, 0, 10));

		// Each card row clips its caption to its own room, not to that of the last row set.
		LabelItem plain = new LabelItem(0, 0);
		plain.visible = true;
		int room = plain.width - 8 - 10;
		String caption = "";
		while (MainCanvas.fontSmall.stringWidth(caption + "国") <= room - 2) {
			caption += "国";
		}
		plain.setContent(null, null, caption);
		LabelItem labelled = new LabelItem(0, 30);
		labelled.setContent(null, "一个相当长的标签：", "x");
		int labelRoom = room - MainCanvas.fontSmall.stringWidth("一个相当长的标签：");
		rgb = paint(plain, plain.width, plain.height);
		assertTrue("caption cut", ink(rgb, plain.width, 10 + labelRoom + 2, 10 + room, 0, plain.height - 1) > 0);
	}

	@Test
	public void layoutKeepsEveryItemAndLine() throws Exception {
		// Rows take buttons, built either way; the first starts selected.
		ButtonItem first = new ButtonItem(0, 0, "look"), second = new ButtonItem(0, 0, "comment");
		Carousel row = new Carousel(0, 0, "row");
		row.addChild(first);
		row.addChild(second);
		assertEquals("look comment", Phone.buttons(row));
		assertTrue(first.selected && !second.selected);
		new Carousel().addChild(new ButtonItem(0, 0, "agree"));

		// Sorting by y loses and doubles nothing.
		ScrollList list = new ScrollList(Phone.screen());
		list.addItem(item("30", 30, 5));
		list.addItem(item("20", 20, 5));
		list.addItem(item("10", 10, 5));
		list.arrange();
		assertEquals("10 20 30", names(list));

		// A comment's content, short first, then three lines and more: two lines, the second cut.
		ListItem comment = new ListItem(0, 0);
		comment.width = PagedCanvas.screenWidth - 7;
		comment.setTexts(false, "李雷", "好", "09:23");
		comment.setTexts(false, "李雷", "今天天气很好，我们一起去公园散步吧，然后去吃饭，再去看一场电影，最后一起回家", "09:23");
		Vector lines = new Vector((java.util.List) Phone.field(comment, "displayLines"));
		assertEquals(2, lines.size());
		assertTrue(lines.toString(), ((String) lines.elementAt(1)).endsWith("..."));
		assertEquals(2 * MainCanvas.fontMediumHeight + MainCanvas.fontSmallHeight + 15, comment.height);
	}

	@Test(timeout = 10000)
	public void wrappingNarrowerThanACharacterGivesEachItsLine() {
		String[] lines = CommonUtils.wrapText("中文", MainCanvas.fontSmall, 3);
		assertEquals("中|文", lines[0] + "|" + lines[1]);
		assertEquals(2, lines.length);
	}

	@Test
	public void pagingUpThenDownAndDownThenUpCreatesEveryItem() {
		PagedCanvas pages = new PagedCanvas() {
			public void onEnter() {
			}

			public void onAction(String action) {
			}

			public void onTouch(String content, int selectedIndex) {
			}

			public void onInput(String content, int updateIndex, Object source) {
			}

			protected Widget createItem(int index, int direction, int y) {
				return item(String.valueOf(index), y, 20);
			}
		};
		Vector data = new Vector();
		data.addElement("a");
		data.addElement("b");
		data.addElement("c");
		pages.pageInfo = new ListCursor();
		pages.pageInfo.setItems(data);
		int top = PagedCanvas.titleBarHeight, bottom = PagedCanvas.screenHeight - top;
		for (int round = 0; round < 2; round++) {
			pages.itemList = new ScrollList(pages);
			pages.itemList.setViewport(0, top, PagedCanvas.screenWidth, bottom - top);
			pages.pageInfo.pageStart = 2;
			pages.prependItems(bottom);
			assertEquals("0 1 2", names(pages.itemList));
			pages.itemList = new ScrollList(pages);
			pages.pageInfo.pageSize = 0;
			pages.appendItemsUntilFull(top);
			assertEquals("0 1 2", names(pages.itemList));
		}
	}

	/** Presses Down on the list until it stops scrolling, as the tick loop and paint do; returns the list. */
	private static ScrollList scrollDown(Widget... items) {
		ScrollList list = new ScrollList(Phone.screen());
		list.setViewport(0, 20, PagedCanvas.screenWidth, 180);
		for (int i = 0; i < items.length; i++) {
			list.addItem(items[i]);
		}
		list.arrange();
		for (int i = 0; i < 30; i++) {
			MainCanvas.currentKeys = 0x800;
			list.handleKeys();
			while (Widget.pendingScroll != 0) {
				list.animateScroll();
			}
		}
		return list;
	}

	@Test
	public void downScrollsToTheContentEndAndNoFurther() throws Exception {
		MainCanvas.pauseInput(); // the tick loop stops, so no paint of the menu takes Widget.pendingScroll
		Thread.sleep(500);
		try {
			// The focused item is the last and taller than the view.
			Carousel tall = item("tall", 20, 410);
			tall.enabled = tall.focusable = tall.visible = true;
			ScrollList list = scrollDown(tall);
			assertEquals(230, list.overflow);
			assertEquals(-230, list.scrollOffset);

			// The focused item is followed by text that cannot take the focus.
			Carousel field = item("field", 20, 30);
			field.enabled = field.focusable = field.visible = true;
			list = scrollDown(field, item("line", 50, 30), item("text", 80, 150));
			assertEquals(30, list.overflow);
			assertEquals(-30, list.scrollOffset);
		} finally {
			Widget.pendingScroll = 0;
			MainCanvas.currentKeys = 0;
			MainCanvas.resumeInput();
		}
	}

	@Test
	public void topBarClockFollowsTheMinute() throws Exception {
		Field clock = PagedCanvas.class.getDeclaredField("oClock");
		clock.setAccessible(true);
		String minute = CommonUtils.formatDateTime(System.currentTimeMillis(), (byte) 2);
		while (minute.equals(CommonUtils.formatDateTime(System.currentTimeMillis(), (byte) 2))) {
			Thread.sleep(200);
		}
		Phone.press(Phone.UP); // the menu paints for a while after a key
		long end = System.currentTimeMillis() + 3000;
		while (!clock.get(null).equals(CommonUtils.formatDateTime(System.currentTimeMillis(), (byte) 2))
				&& System.currentTimeMillis() < end) {
			Thread.sleep(100);
		}
		assertEquals(CommonUtils.formatDateTime(System.currentTimeMillis(), (byte) 2), clock.get(null));
	}
}
