/*
 * Callback for a touch, given the touched content and the selected index.
 */
package unnamed;

public abstract interface Touchable {
	abstract void onTouch(String content, int selectedIndex);
}
