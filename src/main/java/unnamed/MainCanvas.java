/*
 * Provides the full-screen canvas and the single loop thread that drives the app. Key callbacks OR
 * bits from keyToFlag into pendingPressed and pendingReleased under the canvas lock and wake the
 * loop. Each tick moves those bits into currentKeys and heldKeys, updates the top screen when keys
 * arrived, releases the previous screen, repaints while idleTicks lasts or a busy box shows, and
 * paces itself to about 100 ms. lockCount, paused and inputEnabled decide when the loop sleeps on
 * monitor.
 */
package unnamed;

import com.jallalor.momo.MoMoMIDlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class MainCanvas extends Canvas implements Runnable {
	public static int currentKeys = 0;
	public static Font fontSmall = Font.getFont(Font.FACE_SYSTEM,
			Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public static Font fontMedium = Font.getFont(Font.FACE_SYSTEM,
			Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public static Font fontBold = Font.getFont(Font.FACE_SYSTEM,
			Font.STYLE_BOLD, Font.SIZE_SMALL);
	public static Font fontDefault = Font.getFont(Font.FACE_SYSTEM,
			Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	public static int fontSmallHeight;
	public static int fontMediumHeight;
	public static int fontBoldHeight;
	public static int fontDefaultHeight;
	private static int heldKeys;
	private int pendingPressed;
	private int pendingReleased;
	private static int lockCount;
	private PagedCanvas currentPage;
	private static final Object monitor;
	private static boolean inputEnabled;
	private static boolean paused;
	public static int idleTicks;
	private int keyBits;
	public static boolean repaintNeeded;
	private boolean dirty;

	static {
		fontSmallHeight = fontSmall.getHeight();
		fontMediumHeight = fontMedium.getHeight();
		fontBoldHeight = fontBold.getHeight();
		fontDefaultHeight = fontDefault.getHeight();
		heldKeys = 0;
		// Starting at 1 lets the loop run its first ticks before it may wait.
		lockCount = 1;
		monitor = new Object();
		inputEnabled = true;
		paused = false;
		// Every key event resets this count to 500. At 100 ms or more per tick, that keeps
		// repainting for at least 50 seconds after the last key.
		idleTicks = 500;
	}

	protected final void hideNotify() {
	}

	protected final void showNotify() {
		// Another Displayable may have been current, so full-screen mode and the size are set
		// again.
		this.setFullScreenMode(true);
		PagedCanvas.setScreenSize(this.getWidth(), this.getHeight());
	}

	public MainCanvas() {
		this.pendingPressed = 0;
		this.pendingReleased = 0;
		this.currentPage = null;
		this.dirty = false;
		this.setFullScreenMode(true);
		PagedCanvas.setScreenSize(this.getWidth(), this.getHeight());
		if (AppConfig.awaitingVerifyCode) {
			// First screen: 7 if awaitingVerifyCode, else 2 if oauthTokenSecret is non-empty, else 5. The
			// thread starts after this, so the loop finds a screen pushed.
			ScreenManager.getInstance().navigateTo(7, null, true);
		} else if (AppConfig.oauthTokenSecret != null && AppConfig.oauthTokenSecret.length() > 0) {
			ScreenManager.getInstance().navigateTo(2, null, true);
		} else {
			ScreenManager.getInstance().navigateTo(5, null, false);
		}

		// The thread is started last, after the first screen has been pushed.
		Thread thread = new Thread(this);
		thread.setPriority(Thread.MAX_PRIORITY);
		thread.start();
	}

	protected final void sizeChanged(int width, int height) {
		PagedCanvas.setScreenSize(this.getWidth(), this.getHeight());
	}

	public static void wakeLoop() {
		// Two more ticks run even when the loop is not waiting yet (a notify then is lost), so a
		// box shown from the network thread is painted on a paused screen.
		ensureLockCount(1);
		synchronized (monitor) {
			monitor.notify();
		}
	}

	public static void enableInput() {
		inputEnabled = true;
	}

	public static void resumeInput() {
		paused = false;
		inputEnabled = true;
		wakeLoop();
	}

	public static void pauseInput() {
		paused = true;
		ensureLockCount(1);
	}

	/**
	 * Only raises a count of zero or below back to 1, and never lowers a positive count.
	 */
	private static synchronized void ensureLockCount(int count) {
		if (lockCount <= 0) {
			lockCount = 1;
		}

	}

	/**
	 * Stops at -1: from 1 the count goes to 0, then -1, then stays there. That means two ticks
	 * without a wake leave the loop over-locked.
	 */
	private synchronized void releaseLock() {
		if (lockCount >= 0) {
			--lockCount;
		}

	}

	private synchronized boolean isOverLocked() {
		return lockCount < 0;
	}

	@Override
	public final void run() {
		try {
			while (true) {
				// While paused, sleep until woken when there is no input to process.
				if ((!inputEnabled
						|| inputEnabled && this.isOverLocked() && this.pendingPressed == 0)
						&& paused) {
					synchronized (monitor) {
						try {
							monitor.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				long startTime = System.currentTimeMillis();
				this.releaseLock();
				// This locks the same object as the synchronized key handlers, so no bit is lost
				// between reading and clearing it.
				synchronized (this) {
					currentKeys = this.pendingPressed;
					// currentKeys holds only presses since the last tick, while heldKeys adds
					// presses and drops releases. For example, key 2 pressed and released before a
					// tick gives currentKeys 4, and bit 4 is cleared from heldKeys.
					heldKeys = heldKeys | this.pendingPressed;
					heldKeys &= ~this.pendingReleased;
					this.pendingPressed = 0;
					this.pendingReleased = 0;
				}
				if (currentKeys != 0) {
					this.currentPage = ScreenManager.getInstance()
							.peekScreen();
					if (this.currentPage != null) {
						this.currentPage.update();
					}
				}

				this.dirty = false;
				PagedCanvas activeScreen = ScreenManager.getInstance()
						.getPreviousScreen();
				// The previous screen is released only when its listIndex differs from the current
				// page's listIndex.
				if (activeScreen != null
						&& activeScreen.listIndex != this.currentPage.listIndex) {
					activeScreen.releaseResources();
					ScreenManager.getInstance().setPreviousScreen(null);
				}

				--idleTicks;
				// Repainting continues past the idle countdown while a mode-2 message box is
				// visible.
				if (idleTicks > 0
						|| MessageBox.visible && MessageBox.mode == 2) {
					this.repaint();
					this.serviceRepaints();
				}

				System.gc();
				repaintNeeded = false;
				long elapsed = System.currentTimeMillis() - startTime;
				// Only the rest of the 100 ms is slept. A tick longer than that starts the next
				// one at once.
				if (elapsed < 100L) {
					Thread.sleep(100L - elapsed);
				}
			}
		} catch (Exception e) {
			MoMoMIDlet.showError("\u9519\u8bef\uff1a", e.toString());
			e.printStackTrace();
			System.out.println(new StringBuffer()
					.append("Error ")
					.append(e).toString());
		}
	}

	protected final synchronized void keyPressed(int keyCode) {
		idleTicks = 500;
		if (inputEnabled) {
			this.keyBits = unnamed.DataCursor.keyToFlag(keyCode);
			this.pendingPressed |= this.keyBits;
			wakeLoop();
		}
	}

	protected final synchronized void keyReleased(int keyCode) {
		idleTicks = 500;
		if (inputEnabled) {
			this.keyBits = unnamed.DataCursor.keyToFlag(keyCode);
			this.pendingReleased |= this.keyBits;
			wakeLoop();
		}
	}

	protected final synchronized void keyRepeated(int keyCode) {
		idleTicks = 500;
		if (inputEnabled) {
			// Repeats are accepted only when the loop is over-locked. Each accepted repeat re-arms
			// a tick.
			if (this.isOverLocked()) {
				ensureLockCount(1);
				this.keyBits = unnamed.DataCursor.keyToFlag(keyCode);
				this.pendingPressed |= this.keyBits;
				wakeLoop();
			}

		}
	}

	protected final void pointerPressed(int x, int y) {
	}

	protected final void pointerDragged(int x, int y) {
	}

	protected final void pointerReleased(int x, int y) {
	}

	protected final void paint(Graphics g) {
		// The background is skipped while the list menu shows without its own background, so the
		// earlier content stays under the menu.
		if (!ListMenu.visible || ListMenu.showBackground) {
			g.setColor(15594748); // 0xEDF4FC
			g.setClip(0, 0, this.getWidth(), this.getHeight());
			g.fillRect(0, 0, PagedCanvas.screenWidth,
					PagedCanvas.screenHeight);
		}

		g.setFont(fontSmall);
		this.currentPage = ScreenManager.getInstance().peekScreen();
		if (this.currentPage != null) {
			this.currentPage.paint(g);
		}

	}
}
