/*
 * Builds a city lookup request for a caption, sent with the GetData command and a nested Params
 * payload, and pairs it with a CitySearchResponse for the reply.
 */
package md.qsystems.android.fointeraction.domain.dictionaries;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import md.qsystems.android.fointeraction.domain.BaseTransportData;

public class CitySearchRequest extends BaseTransportData{

	String caption;
	
	/**
	 * Every request uses GetData and gets a fresh CitySearchResponse; caption starts as "" so the
	 * no-argument form searches with an empty caption.
	 */
	public CitySearchRequest() {
		setCommand("GetData");
		response = new CitySearchResponse();
		caption = "";
	};
	
	public CitySearchRequest(String caption) {
		this();
		this.caption = caption;
	}
	
	/**
	 * Result shape: {"Params":[{"CommandName":...},{"DocumentTypeID":-1},{"Params":[...]}]}, one
	 * single-key object per array element, in this order.
	 */
	@Override
	protected JsonElement prepareJsonObject() {
		JsonArray jsonArrayParams = new JsonArray();
		JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty("CommandName", "HUB_WS_GetCitiesWihtStatesWihtCountries");
		jsonArrayParams.add(jsonObject);
		JsonObject jsonObject1 = new JsonObject();
		jsonObject1.addProperty("DocumentTypeID", -1);
		jsonArrayParams.add(jsonObject1);
		JsonObject jsonObject2 = new JsonObject();
		jsonObject2.add("Params", getParams());
		jsonArrayParams.add(jsonObject2);
		JsonObject jsonObjectMain = new JsonObject();
		jsonObjectMain.add("Params", jsonArrayParams);
		return jsonObjectMain;
	}


	/**
	 * Five single-key objects: Caption, Lang fixed to en-US, Rows and Index as the strings "10"
	 * and "0", and oldLastUpdate as the number 0.
	 */
	private JsonElement getParams() {
		JsonArray jsonArrayParams = new JsonArray();
		JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty("Caption", caption);
		jsonArrayParams.add(jsonObject);
		JsonObject jsonObject1 = new JsonObject();
		jsonObject1.addProperty("Lang", "en-US");
		jsonArrayParams.add(jsonObject1);
		JsonObject jsonObject2 = new JsonObject();
		jsonObject2.addProperty("Rows", "10");
		jsonArrayParams.add(jsonObject2);
		JsonObject jsonObject3 = new JsonObject();
		jsonObject3.addProperty("Index", "0");
		jsonArrayParams.add(jsonObject3);
		JsonObject jsonObject4 = new JsonObject();
		jsonObject4.addProperty("oldLastUpdate", 0);
		jsonArrayParams.add(jsonObject4);
		return jsonArrayParams;
	}
}
