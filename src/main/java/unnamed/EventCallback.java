/*
 * Single-method callback that takes an EventPayload and an accompanying item.
 */
package unnamed;

interface EventCallback {
    void onEvent(EventPayload eventPayload, com.google.android.datatransport.g item);
}
