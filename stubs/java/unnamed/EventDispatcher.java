// Stand-in for a Google datatransport internal (not served): the event dispatcher; dispatches
// nothing.
package unnamed;

class EventDispatcher {

    static void dispatch(EventDispatcher dispatcher, EventEncoder eventEncoder,
            com.google.android.datatransport.g transport, TransportPayload payloadEncoder) {
    }
}
