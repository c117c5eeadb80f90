package unnamed;

/**
 * Helper that hands up/down key presses at the ends of a paged canvas list back to the screen.
 */
public final class ScrollKeyHandler {
    private PagedCanvas screen;
    private int minIndex;
    private int maxIndex;

    public ScrollKeyHandler(PagedCanvas screen) {
        // The range is 0 to 0 until setRange is called.
        this.maxIndex = this.minIndex = 0;
        this.screen = screen;
    }

    public final void setRange(int minIndex, int maxIndex) {
        this.minIndex = minIndex;
        this.maxIndex = maxIndex;
    }

    /**
     * Acts only when Widget.pendingScroll is 0. Flag 1024 at minIndex or flag 2048 at maxIndex passes
     * focus to the screen with direction -1 or 1, clears keys and returns false. Every other case
     * returns true.
     */
    public final boolean processKeyFlags() {
        if (Widget.pendingScroll == 0) {
            if ((MainCanvas.currentKeys & 1024) != 0) {
                if (this.screen.itemList.focusIndex == this.minIndex) {
                    this.screen.onFocusChanged(false, -1);
                    MainCanvas.currentKeys = 0;
                    return false;
                }
            } else if ((MainCanvas.currentKeys & 2048) != 0 && this.screen.itemList.focusIndex == this.maxIndex) {
                this.screen.onFocusChanged(false, 1);
                MainCanvas.currentKeys = 0;
                return false;
            }
        }

        return true;
    }
}
