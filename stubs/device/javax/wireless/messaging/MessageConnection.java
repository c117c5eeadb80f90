/*
 * Stand-in for the JSR-120 MessageConnection interface, which MicroEmulator 2.0.4 lacks. Only the
 * members the app calls; the emulator opens it for sms:// through org.microemu.cldc.sms.Connection.
 */
package javax.wireless.messaging;

import java.io.IOException;
import java.io.InterruptedIOException;

public interface MessageConnection extends javax.microedition.io.Connection {
    String TEXT_MESSAGE = "text";

    Message newMessage(String type);

    void send(Message msg) throws IOException, InterruptedIOException;
}
