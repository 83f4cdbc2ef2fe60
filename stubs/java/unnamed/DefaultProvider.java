// Stand-in for a library internal (not served): the default Provider; no members.
package unnamed;

class DefaultProvider implements Provider {
}
