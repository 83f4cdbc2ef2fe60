/*
 * Captures a dispatcher, an event encoder, a g value and a payload encoder so that running it
 * later calls the static EventDispatcher.dispatch with those four values. Instances come only from
 * create, which returns them typed as a plain Runnable for any executor or handler.
 */
package unnamed;

final class TransportRunnable implements Runnable {
    private final EventDispatcher dispatcher;
    private final EventEncoder eventEncoder;
    private final com.google.android.datatransport.g transport;
    private final TransportPayload payloadEncoder;

    private TransportRunnable(
            EventDispatcher dispatcher,
            EventEncoder eventEncoder,
            com.google.android.datatransport.g transport,
            TransportPayload payloadEncoder) {
        this.dispatcher = dispatcher;
        this.eventEncoder = eventEncoder;
        this.transport = transport;
        this.payloadEncoder = payloadEncoder;
    }

    public static Runnable create(
            EventDispatcher dispatcher,
            EventEncoder eventEncoder,
            com.google.android.datatransport.g transport,
            TransportPayload payloadEncoder) {
        return new TransportRunnable(dispatcher, eventEncoder, transport, payloadEncoder);
    }

    @Override
    public void run() {
        // The call is static; the dispatcher goes in as its first argument.
        EventDispatcher.dispatch(
                this.dispatcher, this.eventEncoder, this.transport, this.payloadEncoder);
    }
}
