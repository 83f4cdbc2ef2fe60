/*
 * Carries one connectivity status to subscribers as an event whose status is fixed at
 * construction.
 */
package unnamed;

import net.droidlabs.network.events.ConnectivityStatus;

/** Posted by NetworkEvents when the connection changes. */
public class ConnectivityChangedEvent {

    private final ConnectivityStatus status;

    public ConnectivityChangedEvent(ConnectivityStatus status) {
        this.status = status;
    }

    public ConnectivityStatus getStatus() {
        return status;
    }
}
