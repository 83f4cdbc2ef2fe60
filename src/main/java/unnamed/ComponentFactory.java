/*
 * Singleton Firebase ComponentFactory whose create passes the container straight to
 * ComponentUtils.create and returns its result; getInstance always returns the same instance.
 */
package unnamed;

final class ComponentFactory implements com.google.firebase.components.ComponentFactory {

    private static final ComponentFactory INSTANCE = new ComponentFactory();

    private ComponentFactory() {
    }

    public static com.google.firebase.components.ComponentFactory getInstance() {
        return INSTANCE;
    }

    @Override
    public final Object create(com.google.firebase.components.ComponentContainer container) {
        return ComponentUtils.create(container);
    }
}
