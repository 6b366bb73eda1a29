package md.qsystems.android.fointeraction.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds the parameters of a GetDictionary request.
 */
public class DictionaryUtil {

	/**
	 * The dictionary (a DictionaryEnum id), the parent value to look under and the provider; the
	 * map can take further parameters.
	 */
	public static Map<String, Object> createParamMapForRequestDictionary(String dictionaryGUID, String parentValue,
			String providerGUID) {
		// A LinkedHashMap keeps the parameters in insertion order; null values are still stored
		// under their keys.
		Map<String, Object> paramsMap = new LinkedHashMap<String, Object>();
		paramsMap.put("DictionaryGUID", dictionaryGUID);
		paramsMap.put("ParentValue", parentValue);
		paramsMap.put("ProviderGUID", providerGUID);
		return paramsMap;
	}
}
