/*
 * Stand-in for the sms:// connection of JSR-120, which MicroEmulator 2.0.4 lacks. The emulator's
 * Connector takes the scheme of the URL and loads org.microemu.cldc.<scheme>.Connection with
 * Class.forName, so this class must be on the emulator's own class path (as must
 * javax.wireless.messaging). Its instance answers openConnection with a new Connection for the
 * address; the emulator hands the MIDlet a proxy of that object's interfaces (MessageConnection).
 * Sending prints the message and, when the system property momo.sms.outbox names a file, appends
 * one line "<url> TAB <text>" (UTF-8) to it.
 */
package org.microemu.cldc.sms;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements ConnectionImplementation, MessageConnection {
    private String url;
    private boolean closed;

    public Connection() {
    }

    /** name is the whole URL, "sms://" + number (an optional leading '+', digits, an optional ":port"). */
    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) throws IOException {
        String address = name.substring(name.indexOf("://") + 3);
        int colon = address.indexOf(':');
        String number = colon < 0 ? address : address.substring(0, colon);
        if (number.length() == 0) {
            throw new IllegalArgumentException("Host format");
        }
        for (int i = 0; i < number.length(); i++) {
            char c = number.charAt(i);
            if (!(c >= '0' && c <= '9') && !(c == '+' && i == 0)) {
                throw new IllegalArgumentException("Address format error");
            }
        }
        Connection connection = new Connection();
        connection.url = name;
        return connection;
    }

    public Message newMessage(String type) {
        if (!TEXT_MESSAGE.equals(type)) {
            throw new IllegalArgumentException("only text messages are sent");
        }
        return new Text();
    }

    public void send(Message msg) throws IOException {
        if (closed) {
            throw new IOException("connection is closed");
        }
        String text = ((Text) msg).text;
        if (text == null) {
            text = "";
        }
        System.out.println("SMS to " + url + ": " + text);
        String outbox = System.getProperty("momo.sms.outbox");
        if (outbox != null && outbox.length() > 0) {
            Writer out = new OutputStreamWriter(new FileOutputStream(outbox, true), "UTF-8");
            try {
                out.write(url + "\t" + text + "\n");
            } finally {
                out.close();
            }
        }
    }

    public void close() throws IOException {
        closed = true;
    }

    static final class Text implements TextMessage {
        String text;

        public void setPayloadText(String text) {
            this.text = text;
        }
    }
}
