/*
 * Holds a rectangle's origin and size and works out its far edges; (10, 20, 30, 40) gives right 40
 * and bottom 60.
 */
package unnamed;

//矩形区域
public final class Rect {

	private int x;
	private int y;
	private int right;
	private int bottom;
	private int width;
	private int height;

	public Rect() {
		x = 0;
		y = 0;
		right = 0;
		bottom = 0;
		width = 0;
		height = 0;
	}

	public Rect(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		right = this.x + this.width;
		bottom = this.y + this.height;
	}
}
