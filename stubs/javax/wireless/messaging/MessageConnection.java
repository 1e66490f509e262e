// Stand-in for the WMA (JSR 120) type javax.wireless.messaging.MessageConnection, so the game
// compiles without a WMA jar. Only what SmsSender uses; the emulator supplies no "sms" protocol,
// so Connector.open("sms://...") fails there unless a test registers one.
package javax.wireless.messaging;

import java.io.IOException;
import java.io.InterruptedIOException;
import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {

    String TEXT_MESSAGE = "text";

    Message newMessage(String type);

    void send(Message msg) throws IOException, InterruptedIOException;
}
