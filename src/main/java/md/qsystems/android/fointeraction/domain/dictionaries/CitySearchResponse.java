/*
 * Parses a city search reply: when Code is 0, each row under Item.Table.Rows becomes a
 * CityFullInfo through Gson and is kept in a list.
 */
package md.qsystems.android.fointeraction.domain.dictionaries;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import md.qsystems.android.fointeraction.domain.TransportResponse;
import md.qsystems.android.fointeraction.util.FODateUtil;

public class CitySearchResponse implements TransportResponse {
   
	private List<CityFullInfo> list;

	/**
	 * Returns this object cast to the caller's type, so callers must expect CitySearchResponse. A
	 * nonzero Code, or a missing Item, Table or Rows, leaves list unchanged, so getList gives null
	 * on a fresh instance; a missing Code throws NullPointerException.
	 */
	@Override
	public <TResponse> TResponse initFromJson(JsonElement jsonElement) {
		Gson gson = new GsonBuilder().setDateFormat(FODateUtil.TO_FO_DATETIME_FORMAT).create();
		JsonObject jsonObjectMain = jsonElement.getAsJsonObject();
		if(jsonObjectMain.getAsJsonPrimitive("Code").getAsInt() == 0) {
			JsonObject jsonObject = jsonObjectMain.getAsJsonObject("Item");
			if(jsonObject != null) {
				JsonObject jsonObjectTable = jsonObject.getAsJsonObject("Table");
				if(jsonObjectTable != null) {
					JsonArray jsonArray = jsonObjectTable.getAsJsonArray("Rows");
						if(jsonArray != null) {
							list = new ArrayList<CityFullInfo>();
							for(int i=0; i < jsonArray.size(); i++) {
								CityFullInfo cityFullInfo = gson.fromJson(jsonArray.get(i), CityFullInfo.class);
								list.add(cityFullInfo);
							}
						}
					}
				}
			}
		return (TResponse) this;
	}

	public List<CityFullInfo> getList() {
		return list;
	}
	
}
