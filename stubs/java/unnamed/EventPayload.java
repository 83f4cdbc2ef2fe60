// Stand-in for a Google datatransport internal (not served): an event payload; only a type.
package unnamed;

class EventPayload {
}
