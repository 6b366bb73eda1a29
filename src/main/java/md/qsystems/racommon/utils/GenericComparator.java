/*
 * Chains comparators so that the first one finding two values unequal decides their order, and
 * later ones only break ties.
 */
package md.qsystems.racommon.utils;

import java.util.Comparator;

public class GenericComparator {
	public static <T> Comparator<T> createComparator(final Comparator<T>... comparators) {
		return new Comparator<T>() {
			@Override
			public int compare(T lhs, T rhs) {
				// With no comparators given, every pair compares as equal.
				int result=0;
				for (Comparator<T> currentComparator : comparators) {
					result = currentComparator.compare(lhs, rhs);
					if (result!=0) {
						break;
					}
				}
				return result;
			}
			
		};
	}
}
