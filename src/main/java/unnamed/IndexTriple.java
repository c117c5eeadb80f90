/*
 * Holds three int indices. The first defaults to 0, and the second and third default to -1.
 * Neither constructor keeps the ArticlePage argument.
 */
package unnamed;

final class IndexTriple {
	private int first;
	private int second = -1;
	private int third = -1;
	
	/**
	 * Leaves first at 0 and the other two at -1.
	 */
	public IndexTriple(ArticlePage this_) {
	}
	
	public IndexTriple(ArticlePage this_, int first, int second, int third) {
		this.first = first;
		this.second = second;
		this.third = third;
	}
	public final int getFirst() {
		return first;
	}
	public final void setFirst(int first) {
		this.first = first;
	}
	public final int getSecond() {
		return second;
	}
	public final void setSecond(int second) {
		this.second = second;
	}
	public final int getThird() {
		return third;
	}
	public final void setThird(int third) {
		this.third = third;
	}

}
