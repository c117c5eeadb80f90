/*
 * Stand-in for the JSR-120 TextMessage interface, which MicroEmulator 2.0.4 lacks. Only the member
 * the app calls.
 */
package javax.wireless.messaging;

public interface TextMessage extends Message {
    void setPayloadText(String text);
}
