package unnamed;

public abstract interface ActionHandler {

	/**
	 * Receives the kind of a Packet together with the Packet.
	 */
	public abstract void handle(int kind, Packet packet);
}
