/*
 * Builds dictionary requests for the FO transport service and turns its replies into
 * DictionaryValue lists. getDictionaryValues chooses a path by dictionary name: a city search
 * through getCitiesByCaption, a test city list, or a generic GetDictionary command. getDictionary
 * builds that command, and getDictionaryResponse parses its JSON reply into DictionaryEntry rows.
 * The name can be passed in, or stored with setDictionary for the two-argument overload. Each
 * server call goes through the FOTransportService singleton.
 */
package md.qsystems.racommon.dictionaries;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import md.qsystems.android.fointeraction.domain.DictionaryEnum;
import md.qsystems.android.fointeraction.domain.dictionaries.CityFullInfo;
import md.qsystems.android.fointeraction.domain.dictionaries.CitySearchRequest;
import md.qsystems.android.fointeraction.domain.dictionaries.CitySearchResponse;
import md.qsystems.android.fointeraction.fo.domain.FOConnectException;
import md.qsystems.android.fointeraction.fo.domain.FOExecuteException;
import md.qsystems.android.fointeraction.fo.domain.response.dictionary.DictionaryEntry;
import md.qsystems.android.fointeraction.fo.domain.response.dictionary.DictionaryResponse;
import md.qsystems.android.fointeraction.fo.domain.response.dictionary.DictionaryValue;
import md.qsystems.android.fointeraction.services.transport.fo.FOTransportService;
import md.qsystems.android.fointeraction.util.DictionaryUtil;
import md.qsystems.racommon.utils.TestUtils;

public class Dictionaries {
	protected String providerGUID;
	protected String dictionary;

	/**
	 * Caption of the placeholder row added by AddNotSetValue; it is static, so every instance
	 * shares it.
	 */
	protected static String NOT_SET = "Not set";

	
	public String getDictionary() {
		return dictionary;
	}

	public void setDictionary(String dictionary) {
		this.dictionary = dictionary;
	}

	public Dictionaries(String providerGUID, String foURL) {
		this.providerGUID = providerGUID;
	}

	public Dictionaries(String foURL) {
		this(null, foURL);
	}

	private List<DictionaryEntry> AddNotSetValue(List<DictionaryEntry> pureDictionaryList) {
		// Inserts a row carrying only the NOT_SET caption at index 0 of the given list, changing
		// that list in place, so it must accept add.
		DictionaryEntry dictionaryEntryEmpty = new DictionaryEntry();
		dictionaryEntryEmpty.setEntryCaption(NOT_SET);
		pureDictionaryList.add(0, dictionaryEntryEmpty);

		return pureDictionaryList;
	}

	private JsonArray getJsonArrayFromMap(Map<String, Object> map) {
		// Each map entry becomes its own one-key object in the map's iteration order, e.g.
		// GetAll=false and oldLastUpdate=0 become [{"GetAll":false},{"oldLastUpdate":0}]. Only
		// Integer, String, Character, Boolean and null values are converted.
		JsonArray jsonArray = new JsonArray();

		for (Map.Entry<String, Object> entry : map.entrySet()) {
			String key = entry.getKey();
			Object value = entry.getValue();

			JsonElement currentJsonElement = null;

			if (value instanceof Integer) {
				currentJsonElement = new JsonPrimitive((Number) value);
			} else if (value instanceof String) {
				currentJsonElement = new JsonPrimitive((String) value);
			} else if (value instanceof Character) {
				currentJsonElement = new JsonPrimitive((Character) value);
			} else if (value instanceof Boolean) {
				currentJsonElement = new JsonPrimitive((Boolean) value);
			} else if (value == null) {
				currentJsonElement = JsonNull.INSTANCE;
			} else {
				// unsupported value type: stop and return the parameters built so far
				return jsonArray;
			}

			JsonObject currentJsonObject = new JsonObject();
			currentJsonObject.add(key, currentJsonElement);

			jsonArray.add(currentJsonObject);
		}

		return jsonArray;
	}

	private DictionaryResponse getDictionaryResponse(JsonElement jsonElementResponse) {
		DictionaryResponse dictionaryResponse = new DictionaryResponse();

		// Expects Code, Text, Item.LastUpdate.Rows and Item.DictionaryEntries.Rows; a missing
		// member makes get return null and the following getAs call throws.
		JsonObject jsonObject = jsonElementResponse.getAsJsonObject();

		int code = jsonObject.get("Code").getAsInt();
		dictionaryResponse.setCode(code);

		String text = jsonObject.get("Text").getAsString();
		dictionaryResponse.setText(text);

		JsonObject itemObject = jsonObject.get("Item").getAsJsonObject();

		JsonObject lastUpdateObject = itemObject.get("LastUpdate").getAsJsonObject();

		JsonArray lastUpdateRowsArray = lastUpdateObject.get("Rows").getAsJsonArray();
		// Each row overwrites both update stamps, so the last row's values are kept; with no rows
		// they stay unset.
		for (int i = 0; i < lastUpdateRowsArray.size(); i++) {
			JsonObject currentRow = lastUpdateRowsArray.get(i).getAsJsonObject();

			int oldLastUpdate = currentRow.get("oldLastUpdate").getAsInt();
			dictionaryResponse.setOldLastUpdate(oldLastUpdate);

			int newLastUpdate = currentRow.get("newLastUpdate").getAsInt();
			dictionaryResponse.setNewLastUpdate(newLastUpdate);
		}

		JsonObject dictionaryEntriesObject = itemObject.get("DictionaryEntries").getAsJsonObject();

		JsonArray dictionaryEntriesRowsArray = dictionaryEntriesObject.get("Rows").getAsJsonArray();

		List<DictionaryEntry> dictionaryEntryList = new ArrayList<DictionaryEntry>();
		for (int i = 0; i < dictionaryEntriesRowsArray.size(); i++) {
			JsonObject currentEntryJsonObject = dictionaryEntriesRowsArray.get(i).getAsJsonObject();

			// Each row is mapped onto DictionaryEntry by the shared Gson instance.
			DictionaryEntry currentDictionaryEntry = FOTransportService.gson.fromJson(currentEntryJsonObject, DictionaryEntry.class);
			dictionaryEntryList.add(currentDictionaryEntry);
		}

		dictionaryResponse.setEntryList(dictionaryEntryList);

		return dictionaryResponse;
	}

	public DictionaryResponse getDictionary(Map<String, Object> paramsMap) throws FOExecuteException, FOConnectException {
		JsonElement header = FOTransportService.getInstance().createHeader("GetData", null);
		JsonObject body = new JsonObject();
		// The outer Params array holds, in order, CommandName, DocumentTypeID and one object
		// wrapping the inner Params array.
		JsonArray bodyOuterParams = new JsonArray();

		JsonElement commanName = FOTransportService.jsonParser.parse("{\"CommandName\":\"GetDictionary\"}");
		bodyOuterParams.add(commanName);

		JsonElement documentTypeId = FOTransportService.jsonParser.parse("{\"DocumentTypeID\":2147483647}");
		bodyOuterParams.add(documentTypeId);

		// Writes four keys into the caller's map, overwriting any of the same name, so the map
		// must be mutable.
		paramsMap.put("languageCode", FOTransportService.getInstance().getLanguage());
		paramsMap.put("languageCodeNat", FOTransportService.getInstance().getLanguage());
		paramsMap.put("oldLastUpdate", 0);
		paramsMap.put("GetAll", false);

		JsonArray bodyInnerParamsArray = getJsonArrayFromMap(paramsMap);

		JsonObject jsonInnerParamsObject = new JsonObject();
		jsonInnerParamsObject.add("Params", bodyInnerParamsArray);
		bodyOuterParams.add(jsonInnerParamsObject);

		body.add("Params", bodyOuterParams);

		JsonElement foGetDictionaryRequest = FOTransportService.createRequest(header, body);

		// FOExecuteException and FOConnectException pass straight up to the caller; nothing here
		// catches them.
		JsonElement foDictionaryResponse = FOTransportService.getInstance().executeCommand(foGetDictionaryRequest);

		DictionaryResponse dictionaryResponse = getDictionaryResponse(foDictionaryResponse);

		return dictionaryResponse;
	}

	public List<DictionaryValue> getDictionaryValues(String dictionaryEnum, String parentValue, boolean addNotSetValue) throws FOExecuteException,
			FOConnectException {
		List<DictionaryValue> list = new ArrayList<DictionaryValue>();

		// The name is compared ignoring case and must not be null; addNotSetValue is applied only
		// in the generic branch.
		if (dictionaryEnum.equalsIgnoreCase(DictionaryEnum.CityList.toString())) {
			list = getCitiesByCaption(parentValue);
		} else if (dictionaryEnum.equalsIgnoreCase(DictionaryEnum.TestCityFullInfoList.toString())) {
			list = TestUtils.GetCitiesList(parentValue);
		} else {

			// parentValue is handed to the request parameters, so it narrows the server's reply.
			Map<String, Object> paramsMap = DictionaryUtil.createParamMapForRequestDictionary(dictionaryEnum, parentValue, null);
			DictionaryResponse dictionaryResponse = getDictionary(paramsMap);
			List<DictionaryEntry> dictionaryList = dictionaryResponse.getEntryList();
			if (addNotSetValue)
				AddNotSetValue(dictionaryList);
			for (DictionaryEntry de : dictionaryList) {
				// DictionaryEntry rows are copied into a new list typed as DictionaryValue.
				list.add(de);
			}
		}

		return list;
	}
	public List<DictionaryValue> getDictionaryValues(String parentValue, boolean addNotSetValue) throws FOExecuteException,
	FOConnectException {
		// Uses the name stored by setDictionary, which must be set first.
		return getDictionaryValues(this.dictionary, parentValue, addNotSetValue);
	}

	public List<DictionaryValue> getCitiesByCaption(String caption) throws FOExecuteException, FOConnectException {
		// The caption is sent as a CitySearchRequest and the reply is cast to CitySearchResponse.
		List<CityFullInfo> cityList = ((CitySearchResponse) FOTransportService.getInstance().executeCommand(
				new CitySearchRequest(caption))).getList();

		List<DictionaryValue> list = new ArrayList<DictionaryValue>();
		for (CityFullInfo de : cityList) {
			// Each CityFullInfo is added unchanged, as a DictionaryValue, in the order the reply
			// lists them.
			list.add(de);
		}
		return list;
	}

}
