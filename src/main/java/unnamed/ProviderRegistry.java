/*
 * Exposes a static volatile Provider that starts as a DefaultProvider.
 */
package unnamed;

public final class ProviderRegistry {
    private static volatile Provider provider = new DefaultProvider();

    public static Provider getProvider() {
        return provider;
    }
}
