package unnamed;

/**
 * Receives the action tag of the soft key the user pressed in a MessageBox.
 */
public interface Callback {
	void onAction(String action);
}
