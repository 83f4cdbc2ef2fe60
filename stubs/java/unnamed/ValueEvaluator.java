// Stand-in for NineOldAndroids' TypeEvaluator (not served); only a type.
package unnamed;

interface ValueEvaluator {
}
