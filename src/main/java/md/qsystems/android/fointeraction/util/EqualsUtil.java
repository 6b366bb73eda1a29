package md.qsystems.android.fointeraction.util;

/**
 * Null-safe comparisons for equals methods.
 */
public class EqualsUtil {

	public static boolean areEqual(boolean aThis, boolean aThat) {
		return aThis == aThat;
	}

	public static boolean areEqual(int aThis, int aThat) {
		return aThis == aThat;
	}

	/**
	 * Two nulls are equal; otherwise the first object's equals decides.
	 */
	public static boolean areEqual(Object aThis, Object aThat) {
		// The outcome follows aThis's equals, so areEqual(a, b) and areEqual(b, a) can differ.
		return aThis == null ? aThat == null : aThis.equals(aThat);
	}
}
