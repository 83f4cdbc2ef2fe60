package unnamed;

/**
 * Stateless singleton that passes the container on to ComponentUtils.
 */
final class ComponentFactory implements com.google.firebase.components.g {

    private static final ComponentFactory INSTANCE = new ComponentFactory();

    private ComponentFactory() {
    }

    public static com.google.firebase.components.g getInstance() {
        return INSTANCE;
    }

    @Override
    public final Object a(com.google.firebase.components.e container) {
        return ComponentUtils.access$2900(container);
    }
}
