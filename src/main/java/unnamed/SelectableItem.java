/*
 * A full-width 32-pixel row with a check icon and a label. A key bit toggles its checked state,
 * and the change is reported to its listener. paint draws a highlight while the row is selected,
 * the icon only while it is checked, and the text or a fixed placeholder.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SelectableItem extends Widget {

	private static Image selectIcon;
	private String text;
	private String extra = null;
	public boolean checked;
	private InputListener listener;
	private boolean showHighlight; // 选中时是否绘制高亮背景

	public SelectableItem(final int x, final int y, final String name) {
		super(x, y, name);
		this.height = 32;
		this.enabled = this.focusable = true;
		this.showHighlight = true;
		this.attached = true;
		this.layoutMode = 5;

		// The icon is static and is loaded by the first constructor; a load failure is swallowed
		// and leaves it null.
		if (SelectableItem.selectIcon == null) {
			try {
				SelectableItem.selectIcon = Image.createImage("/select.png");
			}
			catch (final Exception e) {
			}
		}
	}

	public final void setText(final String text) {
		this.text = text;
		this.width = PagedCanvas.screenWidth;
		this.height = 32;
	}

	public final void setListener(final InputListener listener) {
		this.listener = listener;
	}

	public final void paint(final Graphics graphics) {
		graphics.setClip(0, 0, PagedCanvas.screenWidth, PagedCanvas.screenHeight);
		if (this.selected && this.showHighlight) {
			graphics.setColor(3448562);
			graphics.fillRect(this.x, this.y, this.width, this.height);
		}
		if (this.checked) {
			final int iconY = this.y + (32 - SelectableItem.selectIcon.getHeight() >> 1);
			graphics.drawImage(SelectableItem.selectIcon, this.x + 10, iconY, 0x14);
		}
		// Text is centred in the 32-pixel row: a font 16 high gives (32 - 16) >> 1 = 8. Its x is
		// the icon's width plus 14, whether or not the icon is drawn.
		final int textY = this.y + (32 - MainCanvas.fontSmallHeight >> 1);
		graphics.setColor(0);
		if (this.text != null) {
			graphics.drawString(this.text, this.x + SelectableItem.selectIcon.getWidth() + 10 + 4, textY, 0x14);
			return;
		}
		graphics.drawString("\u672a\u4ed8\u503c", this.x + SelectableItem.selectIcon.getWidth() + 10 + 4, textY, 0x14);
	}

	@Override
	public final void onEnter() {
	}

	public final int getTotalHeight() {
		return 32 + this.extraHeight;
	}

	@Override
	public final void show() {
	}
	public final void hide() {
		this.setSelected(false);
	}
	public final void update() {
		// Bit 0x4000 of currentKeys toggles checked, but only while a listener is set. The Integer
		// is 1 when the row becomes unchecked and 0 when it becomes checked.
		if ((MainCanvas.currentKeys & 0x4000) != 0x0 && this.listener != null) {
			if (this.checked) {
				this.checked = false;
				this.listener.onInput(this.name, 2, new Object[] { this.userData, new Integer(1) });
			}
			else {
				this.checked = true;
				this.listener.onInput(this.name, 2, new Object[] { this.userData, new Integer(0) });
			}
		}
	}
}
