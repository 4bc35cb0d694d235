/*
 * Holds two values in final fields, with equality and hash built from both and null allowed in
 * either slot; toString renders the pair as (first, second).
 */
package model;

import java.io.Serializable;

import util.Checks;

/**
 * Immutable holder of two values.
 */
public final class Pair implements Serializable {

    public final Object first;

    public final Object second;

    public Pair(final Serializable first, final Object second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public final int hashCode() {
        final Object firstValue = this.first;
        // Nulls hash as 0 and the first hash is scaled by 31, so hashes 2 and 5 give 2*31+5 = 67,
        // while swapping the values gives 157.
        final int firstHash = (firstValue != null ? firstValue.hashCode() : 0) * 31;
        final Object secondValue = this.second;
        return firstHash + (secondValue != null ? secondValue.hashCode() : 0);
    }

    @Override
    public final boolean equals(final Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Pair)) {
            return false;
        }
        final Pair that = (Pair) other;
        if (!Checks.areEqual(this.first, that.first)) {
            return false;
        }
        if (!Checks.areEqual(this.second, that.second)) {
            return false;
        }
        return true;
    }

    @Override
    public final String toString() {
        return "(" + this.first + ", " + this.second + ")";
    }
}
