/*
 * Yields ints from first to last inclusive, moving by step each time. The range is empty when step
 * is positive and first > last, or when step is not positive and first < last.
 */
package unnamed;

import java.util.NoSuchElementException;

import kotlin.collections.IntIterator;

public final class IntRangeIterator extends IntIterator {
    private final int last;
    private int next;
    private final int step;
    private boolean hasNextValue;

    public IntRangeIterator(int first, int last, int step) {
        this.step = step;
        this.last = last;
        boolean nonEmpty = true;
        if (step > 0) {
            if (first > last) {
                nonEmpty = false;
            }
        } else {
            if (first < last) {
                nonEmpty = false;
            }
        }
        this.hasNextValue = nonEmpty;
        // An empty range parks next at last with no value pending, so the first nextInt takes the
        // throw branch.
        this.next = this.hasNextValue ? first : this.last;
    }

    @Override
    public int nextInt() {
        int value = this.next;
        // The iterator stops only when next lands exactly on last. For example, 1..7 with step 3
        // yields 1, 4, 7; a further call then throws.
        if (value == this.last) {
            if (this.hasNextValue) {
                this.hasNextValue = false;
            } else {
                throw new NoSuchElementException();
            }
        } else {
            this.next = value + this.step;
        }
        return value;
    }

    @Override
    public boolean hasNext() {
        return this.hasNextValue;
    }
}
