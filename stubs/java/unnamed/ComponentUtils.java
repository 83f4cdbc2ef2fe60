// Stand-in for a Firebase components internal (not served); builds no component.
package unnamed;

final class ComponentUtils {

    static Object access$2900(com.google.firebase.components.e container) {
        return null;
    }
}
