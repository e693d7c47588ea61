/*
 * Merges two lists, each already ordered by the comparator, into one new ordered list in a single
 * pass. Two iterators each keep one pending head value, and the smaller head is copied across at
 * each step. When one side runs out, the rest of the other side is appended as it stands.
 */
package io.reactivex.rxjava3.internal.util;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import unnamed.ThrowingBiFunction;

public final class SortedListMerger<T> implements ThrowingBiFunction<List<T>, List<T>, List<T>> {

    final Comparator<? super T> comparator;

    public SortedListMerger(Comparator<? super T> comparator) {
        this.comparator = comparator;
    }

    @Override
    public List<T> apply(List<T> t1, List<T> t2) throws Exception {
        int s = t1.size() + t2.size();
        // With both inputs empty, a new empty list is returned instead of reaching the merge loop.
        if (s == 0) {
            return new ArrayList<>();
        }

        List<T> list = new ArrayList<>(s);

        Iterator<T> left = t1.iterator();
        Iterator<T> right = t2.iterator();

        // A null head marks that side as used up, and the loop exits on the first null.
        T leftValue = left.hasNext() ? left.next() : null;
        T rightValue = right.hasNext() ? right.next() : null;

        for (;;) {
            if (leftValue == null) {
                break;
            }
            if (rightValue == null) {
                break;
            }
            // Only a strictly smaller left value goes first, so ties take the right element. For
            // left [1,3] and right [1,2], the result is right 1, left 1, 2, 3.
            if (comparator.compare(leftValue, rightValue) < 0) {
                list.add(leftValue);
                if (left.hasNext()) {
                    leftValue = left.next();
                } else {
                    leftValue = null;
                }
            } else {
                list.add(rightValue);
                if (right.hasNext()) {
                    rightValue = right.next();
                } else {
                    rightValue = null;
                }
            }
        }

        // Exactly one side still has its pending head; it is added before that side's remaining
        // elements.
        if (leftValue != null) {
            list.add(leftValue);
            while (left.hasNext()) {
                list.add(left.next());
            }
        } else {
            list.add(rightValue);
            while (right.hasNext()) {
                list.add(right.next());
            }
        }

        return list;
    }
}
