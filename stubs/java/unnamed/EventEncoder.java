// Stand-in for a Google datatransport internal (not served): an event encoder; only a type.
package unnamed;

class EventEncoder {
}
