package unnamed;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

// Paid SMS through WMA: appKey is the destination number (or number:port), deviceId the command
// text. Every message that goes out counts towards the UI-coin bonus (GameCanvas.addScore).
class SmsSender {

    // Number of the message being sent, shown by the progress screen 124.
    static int sendCount;

    // Sends count messages; true only if every one was sent. Stops at the first failure.
    static boolean sendRepeated(String appKey, String lastMessage, String deviceId, int count) {
        for (int i = 0; i < count; i++) {
            if (!send(appKey, lastMessage, deviceId)) {
                return false;
            }
        }
        return true;
    }

    // Sends one message; false if the phone has no SMS support or the send fails. The caller has
    // set screen 124 and sends on the game thread, so the progress screen is painted here first.
    static boolean send(String appKey, String lastMessage, String deviceId) {
        sendCount++;
        SelectionList.game.refreshScreen();
        MessageConnection conn = null;
        try {
            conn = (MessageConnection) Connector.open("sms://" + appKey);
            TextMessage msg = (TextMessage) conn.newMessage(MessageConnection.TEXT_MESSAGE);
            msg.setPayloadText(deviceId);
            conn.send(msg);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (conn != null) {
                try {
                    conn.close();
                } catch (Exception e) {
                }
            }
        }
        GameCanvas.addScore();
        return true;
    }
}
