package md.qsystems.android.fointeraction.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Shared Gson instances: gson writes JSON as is, gsonFO also reads and writes dates in the FO
 * format.
 */
public class JSONUtil {

	/**
	 * serializeNulls writes null fields as JSON null instead of leaving out the key.
	 */
	public static final Gson gson = new GsonBuilder().serializeNulls().create();

	public static final Gson gsonFO = new GsonBuilder().serializeNulls()
			.setDateFormat(FODateUtil.TO_FO_DATETIME_FORMAT).create();

}
