/*
 * A single-method callback that is handed a Packet.
 */
package unnamed;

public interface PacketListener {
   void deliver(Packet packet);
}
