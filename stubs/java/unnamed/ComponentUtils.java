// Stand-in for a Firebase components internal (not served); builds no component.
package unnamed;

final class ComponentUtils {

    static Object create(com.google.firebase.components.ComponentContainer container) {
        return null;
    }
}
