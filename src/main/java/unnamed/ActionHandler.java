package unnamed;

public abstract interface ActionHandler {

	/**
	 * Receives an action code together with the Packet it applies to.
	 */
	public abstract void handle(int action, Packet data);
}
