// Stand-in for a Google datatransport internal (not served): a payload encoder; only a type.
package unnamed;

class TransportPayload {
}
