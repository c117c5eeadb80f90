package unnamed;

/**
 * Single-method callback that is handed a Packet to process.
 */
public interface Callback2 {
   void deliver(Packet packet);
}
