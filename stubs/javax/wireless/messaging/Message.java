// Stand-in for the WMA (JSR 120) type javax.wireless.messaging.Message, so the game compiles
// without a WMA jar. Only what SmsSender uses; the emulator supplies no implementation.
package javax.wireless.messaging;

public interface Message {
}
