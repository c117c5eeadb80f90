/*
 * Base class for UI elements, holding position, size, visibility, selection and style fields that
 * containers and subclasses read and write directly, and declaring update, onEnter, paint, show
 * and hide for subclasses. All three constructors set the same defaults: no background fill, a
 * white border colour, and invisible until shown. The static pendingScroll and editing fields are
 * shared by every widget.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Widget {
  public int index;
  public boolean attached;
  public int x;
  public int y;
  public int width;
  public int height;
  public boolean visible;
  public boolean focusable;
  public boolean enabled;
  public boolean canScroll;
  public boolean flagged;
  public int layoutMode;
  public String tag;
  public String label;
  public int offset;
  /**
   * -1 means no background fill, which TextLabel checks before filling.
   */
  public int backgroundColor;
  public int borderColor;
  public int groupId;
  public int animState;
  public static int pendingScroll = 0;
  public String name;
  public boolean expandable;
  private int internalFlags;
  public int targetPosition;
  public Rect paintState;
  public static boolean editing = false;
  public Object userData;
  public int extraHeight;
  public int extraWidth;
  public String caption;
  public byte styleByte;
  public boolean selected;
  public boolean editable;

  protected void clearResources() {
    // Empty in base class
  }

  public final void setStyle(byte style) {
    this.styleByte = style;
  }

  /**
   * Height including extraHeight; TextLabel sizes its offscreen image and background fill from
   * this.
   */
  public int getTotalHeight() {
    return this.height + this.extraHeight;
  }

  public final int getTotalWidth() {
    return this.width + this.extraWidth;
  }

  public void setVisible(boolean visible) {
    this.visible = visible;
  }

  public void setSelected(boolean value) {
    // Selection changes only on enabled widgets; otherwise the call is ignored.
    if (this.enabled) {
      this.selected = value;
    }
  }

  protected void onVisibilityChanged(boolean visibility) {
    // Empty in base class
  }

  public Widget() {
    this.expandable = false;
    this.tag = "";
    this.extraHeight = 0;
    this.backgroundColor = -1;
    this.borderColor = 0xFFFFFF;
    this.internalFlags = 0;
    this.styleByte = 0;
    this.offset = 0;
    this.extraWidth = 0;
    this.paintState = new Rect();
    this.canScroll = false;
    this.visible = false;
  }

  public Widget(int x, int y) {
    this.expandable = false;
    this.tag = "";
    this.extraHeight = 0;
    this.backgroundColor = -1;
    this.borderColor = 0xFFFFFF;
    this.internalFlags = 0;
    this.styleByte = 0;
    this.offset = 0;
    this.extraWidth = 0;
    this.paintState = new Rect();
    this.canScroll = false;
    this.x = x;
    this.y = y;
    this.visible = false;
  }

  public Widget(int x, int y, String name) {
    this.expandable = false;
    this.tag = "";
    this.extraHeight = 0;
    this.backgroundColor = -1;
    this.borderColor = 0xFFFFFF;
    this.internalFlags = 0;
    this.styleByte = 0;
    this.offset = 0;
    this.extraWidth = 0;
    this.paintState = new Rect();
    this.canScroll = false;
    this.x = x;
    this.y = y;
    this.visible = false;
    if (name != null) {
      this.name = name;
    }
  }

  public abstract void update();

  public abstract void onEnter();

  public abstract void paint(Graphics g);

  /**
   * Draws an orange outline of the given outer size with corner arcs of 4, plus a rectangle inset
   * by one pixel; for width 50 the outline spans 50 pixels and the inner rectangle 48, starting at
   * x + 1.
   */
  public static void drawFrame(Graphics g, int x, int y, int width, int height, int radius) {
    int borderColor = 0xF98A26;
    g.setColor(borderColor);
    g.drawRoundRect(x, y, width - 1, height - 1, 4, 4);
    int innerWidth = width - (1 << 1);
    int innerHeight = height - (1 << 1);
    g.drawRect(x + 1, y + 1, innerWidth - 1, innerHeight - 1);
  }

  public abstract void hide();

  public abstract void show();
}
