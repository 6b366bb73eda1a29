/*
 * City dictionary entry with state and country, filled by Gson from reply rows in
 * CitySearchResponse; getValue gives the city name, getCaption a region-and-country label and
 * compareTo orders entries by city code.
 */
package md.qsystems.android.fointeraction.domain.dictionaries;

import md.qsystems.android.fointeraction.fo.domain.response.dictionary.DictionaryValue;

public class CityFullInfo extends DictionaryValue{
	
	/**
	 * Names match each row's JSON keys, since Gson maps fields by name by default.
	 */
	private String CityCode;
	private String CityGUID;
	private String CityName;
	private String CountryCode;
	private String CountryGUID;
	private String CountryName;
	private String StateCode;
	private String StateGUID;
	private String StateName;
	private int number;
	
	public String getCityCode() {
		return CityCode;
	}
	public void setCityCode(String cityCode) {
		CityCode = cityCode;
	}
	public void setCityGUID(String cityGUID) {
		CityGUID = cityGUID;
	}
	public String getCityName() {
		return CityName;
	}
	public void setCityName(String cityName) {
		CityName = cityName;
	}
	public void setCountryCode(String countryCode) {
		CountryCode = countryCode;
	}
	public void setCountryGUID(String countryGUID) {
		CountryGUID = countryGUID;
	}
	public String getCountryName() {
		return CountryName;
	}
	public void setCountryName(String countryName) {
		CountryName = countryName;
	}
	public void setStateCode(String stateCode) {
		StateCode = stateCode;
	}
	public void setStateGUID(String stateGUID) {
		StateGUID = stateGUID;
	}
	public String getStateName() {
		return StateName;
	}
	public void setStateName(String stateName) {
		StateName = stateName;
	}
	public void setNumber(int number) {
		this.number = number;
	}
	@Override
	public String getValue() {
		return CityName;
	}
	/**
	 * Uses the state name if present, else the city name, then ", " and the country: state "S" and
	 * country "C" give "S, C"; if both are empty or null the result is "", and a null country
	 * shows as "null".
	 */
	@Override
	public String getCaption() {
		String caption;
		if(StateName != null && !StateName.isEmpty()) {
			caption = StateName;
		} else {
			caption = CityName;
		}
		if (caption != null && !caption.isEmpty()) {
			caption += ", " + CountryName;
		} else {
			caption = "";
		}
		return caption;
	}
	/**
	 * Returns -1 unless the other is a CityFullInfo and both codes are set; comparing the other's
	 * code with this one sorts codes descending, e.g. this "B" against "A" gives a negative
	 * result.
	 */
	@Override
	public int compareTo(DictionaryValue another) {
		int result = -1;
		if(another != null && another.getClass() == this.getClass()) {
			CityFullInfo tmp =  (CityFullInfo) another;
			if(CityCode != null &&  tmp.getCityCode() != null) {
				result = tmp.getCityCode().compareTo(CityCode);
			}
		}
		return result;
	}
	public String toString() {
		return CityName;
	};
	
}
