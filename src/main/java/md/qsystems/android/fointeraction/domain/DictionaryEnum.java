/*
 * Constants that each carry a fixed string. toString returns that string instead of the constant
 * name, so concatenation and String.valueOf yield it. The first six hold GUID-formatted strings
 * and the last two plain names.
 */
package md.qsystems.android.fointeraction.domain;

public enum DictionaryEnum {
	CITY ("90CE003D-1197-45DE-9FDB-12430680D9DA"),
	COUNTRY ("21A0B35C-967E-4181-9D7B-C6AF665D0A93"),
	DOCUMENT_TYPE ("A9181EF6-73AB-4EBE-9346-36F1D4B29F46"),
	LANGUAGE ("6A4D06DE-CAF6-4256-9B61-C17CF2618522"),
	SEX ("9AB059E3-CE8E-4D0E-97B9-888F80F4A914"),
	STATE ("50DF6D4A-1AD7-4FFF-A9CA-D0E334DCDF34"),
	
	CityList("HUB_WS_GetCitiesWihtStatesWihtCountries"),
	TestCityFullInfoList("TestCityList");
	
	private String description;

	// Constructor
	private DictionaryEnum(String description) {
		this.description = description;
	}

	@Override
	public String toString() {
		return description;
	}
}
