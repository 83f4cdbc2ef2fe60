/*
 * Empty abstract generic type with two type parameters.
 */
package unnamed;

public abstract class Pair<T, V> {
}
