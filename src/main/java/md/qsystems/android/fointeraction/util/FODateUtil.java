package md.qsystems.android.fointeraction.util;

/**
 * Date formats of the FO server.
 */
public class FODateUtil {

	/**
	 * No zone and no milliseconds, so values are read and written in local time.
	 */
	public static final String TO_FO_DATETIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

}
