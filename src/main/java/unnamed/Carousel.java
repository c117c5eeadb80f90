/*
 * Holds a Vector of child widgets and shows one selected item at a time, moving the selection with
 * key bits read from MainCanvas.currentKeys. show and hide set up a scroll between basePosition
 * and targetPosition and set animState, which update then checks: states 1 and 2 ignore input,
 * state 0 waits for a key to start, and any other state cycles or activates items. Selection
 * returns to the first item whenever the carousel is shown or hidden.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Carousel extends Widget {
  /**
   * Signed scroll distance, set by show, hide and the start key to targetPosition minus
   * basePosition or the reverse.
   */
  public int scrollDistance;
  public int basePosition;
  public int scrollStep;
  public int selectedIndex;
  public Vector items = new Vector();
  public boolean locked;
  public int cachedHeight;
  
  protected Image background;
  
  public int expansion;

  private Widget focusChild;

  public Carousel(int x, int y, String name) {
    super();
    this.scrollDistance = 0;
    this.selectedIndex = 0;
    this.expansion = -1;
    this.scrollStep = 0;
    this.cachedHeight = 0;
    this.x = x;
    this.y = y;
    this.visible = false;
    if (name != null) {
      this.name = name;
    }
  }

  public Carousel() {
    super();
    this.scrollDistance = 0;
    this.selectedIndex = 0;
    this.expansion = -1;
    this.scrollStep = 0;
    this.cachedHeight = 0;
  }

  protected final void clearResources() {
    if (this.background != null) {
      this.background = null;
    }
  }

  public void update() {
    // A locked carousel ignores all input.
    if (this.locked) {
      return;
    }
    if (this.animState == 2 || this.animState == 1) {
      return;
    }
    if (this.animState == 0) {
      // Key bit 0x4000 in idle state 0 starts the scroll to targetPosition and switches to state
      // 2, which later update calls skip.
      if ((MainCanvas.currentKeys & 0x4000) != 0) {
        this.animState = 2;
        this.scrollDistance = this.targetPosition - this.basePosition;
        this.scrollStep = 0;
        return;
      }
      if (this.canScroll && (MainCanvas.currentKeys & 0x2000) != 0) {
        // The key bits are replaced with 0x4000 before the focus child updates, so that child sees
        // this key as the 0x4000 key.
        MainCanvas.currentKeys = 0x4000;
        if (this.focusChild != null) {
          this.focusChild.update();
        }
      }
      return;
    }
    // Needs at least one item, since elementAt throws on an empty Vector; the selection moves
    // forward and wraps, so with three items index 2 becomes 0.
    if ((MainCanvas.currentKeys & 0x2000) != 0) {
      Widget item = (Widget) this.items.elementAt(this.selectedIndex);
      item.setSelected(false);
      item.hide();
      this.selectedIndex = ++this.selectedIndex % this.items.size();
      Widget newItem = (Widget) this.items.elementAt(this.selectedIndex);
      newItem.setSelected(true);
      newItem.show();
      return;
    }
    if ((MainCanvas.currentKeys & 0x1000) != 0) {
      Widget item = (Widget) this.items.elementAt(this.selectedIndex);
      item.setSelected(false);
      item.hide();
      // Adding the size before the modulo keeps the index non-negative: with three items, index 0
      // becomes (-1 + 3) % 3 = 2.
      this.selectedIndex = (--this.selectedIndex + this.items.size()) % this.items.size();
      Widget newItem = (Widget) this.items.elementAt(this.selectedIndex);
      newItem.setSelected(true);
      newItem.show();
      return;
    }
    if ((MainCanvas.currentKeys & 0x4000) != 0) {
      Widget item = (Widget) this.items.elementAt(this.selectedIndex);
      item.update();
    }
  }

  /**
   * A null panel is ignored and the earlier focus child stays.
   */
  public final void setFocusButton(Widget panel) {
    if (panel != null) {
      this.focusChild = panel;
    }
  }

  public void paint(Graphics g) {
    // Empty in base class
  }

  public void onVisibilityChanged(boolean visible) {
    // Empty in base class
  }

  public void onEnter() {
    // Empty in base class
  }

  /**
   * The first child added becomes selected and the rest unselected, though setSelected only takes
   * effect on enabled widgets; each child is marked attached, visible and put in this carousel's
   * group.
   */
  public final void addChild(Widget item) {
    if (this.items.size() == 0) {
      item.setSelected(true);
      item.attached = true;
      item.visible = true;
      item.groupId = this.groupId;
    } else {
      item.setSelected(false);
      item.attached = true;
      item.visible = true;
      item.groupId = this.groupId;
    }
    this.items.addElement(item);
  }

  public final boolean containsPoint(int top, int bottom) {
    // Tests whether y + targetPosition lies in the inclusive range top..bottom; for y 10 and
    // targetPosition 20, 30 lies inside 0..40.
    if (this.y + this.targetPosition <= bottom && this.y + this.targetPosition >= top) {
      return true;
    }
    return false;
  }

  protected final void updateFocus() {
    if (this.items.size() == 0) {
      return;
    }
    // Deselects the current item before resetting the index, so only the first item ends up
    // selected.
    if (this.selectedIndex != 0) {
      Widget item = (Widget) this.items.elementAt(this.selectedIndex);
      item.setSelected(false);
      this.selectedIndex = 0;
    }
    Widget firstItem = (Widget) this.items.elementAt(this.selectedIndex);
    firstItem.setSelected(true);
  }

  public void show() {
    // Starts from basePosition with the full distance to targetPosition and returns to idle state
    // 0.
    this.scrollDistance = this.targetPosition - this.basePosition;
    this.scrollStep = 0;
    this.height = this.basePosition;
    this.animState = 0;
    this.updateFocus();
    this.onVisibilityChanged(true);
  }

  public void hide() {
    // Does nothing while idle in state 0; otherwise it runs the scroll backwards from
    // targetPosition to basePosition in state 1.
    if (this.animState == 0) {
      return;
    }
    this.height = this.targetPosition;
    this.scrollDistance = this.basePosition - this.targetPosition;
    this.scrollStep = 0;
    this.animState = 1;
    this.updateFocus();
    this.onVisibilityChanged(true);
  }
}
