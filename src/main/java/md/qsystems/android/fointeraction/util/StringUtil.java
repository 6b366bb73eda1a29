package md.qsystems.android.fointeraction.util;

/**
 * String helpers of the FO library.
 */
public class StringUtil {

	/**
	 * Identity hash of the object in hex, e.g. for log lines; null gives "0".
	 */
	public static String getHashCode(Object instance) {
		// Not unique, because two live objects can share an identity hash.
		return Integer.toHexString(System.identityHashCode(instance));
	}
}
