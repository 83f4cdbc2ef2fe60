// Stand-in for a library internal (not served): the provider type that ProviderRegistry holds; no
// members.
package unnamed;

public interface Provider {
}
