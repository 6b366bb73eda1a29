/*
 * Builds a fixed in-memory list of five CityFullInfo dictionary values and filters it by a
 * case-insensitive prefix of each entry's toString(). Every call creates fresh objects and lists,
 * so callers may change what they get back without affecting later calls. Two entries are both
 * named Odessa in different countries, and three names begin with "Chi", so whether a prefix
 * matches one entry or several depends on what that toString returns.
 */
package md.qsystems.racommon.utils;

import java.util.ArrayList;
import java.util.List;

import md.qsystems.android.fointeraction.domain.dictionaries.CityFullInfo;
import md.qsystems.android.fointeraction.fo.domain.response.dictionary.DictionaryValue;

public class TestUtils {

	/**
	 * Numbers 1 to 5 follow list order; only the US and United Kingdom entries set state fields.
	 * Country codes mix three-letter, two-letter and full-name forms.
	 */
	public static List<DictionaryValue> GetFullCitiesList() {

        List<DictionaryValue> cityList = new ArrayList<DictionaryValue>();

        CityFullInfo city = new CityFullInfo();
        city.setCityCode("Chisinau");
        city.setCityGUID("ChisinauGUID");
        city.setCityName("Chisinau");
        city.setCountryCode("MDA");
        city.setCountryGUID("MoldovaGUID");
        city.setCountryName("Moldova");
        city.setNumber(1);

        cityList.add(city);

        CityFullInfo city1 = new CityFullInfo();
        city1.setCityCode("Chicago"); //Chicago
        city1.setCityGUID("ChicagoGUID");
        city1.setCityName("Chicago");
        city1.setCountryCode("USA"); //United States of America (the)
        city1.setCountryGUID("USAGUID");
        city1.setCountryName("USA");
        city1.setNumber(2);
        city1.setStateCode("IL"); //Illinois
        city1.setStateGUID("IllinoisGUID");
        city1.setStateName("Illinois");

        cityList.add(city1);

        CityFullInfo city2 = new CityFullInfo();
        city2.setCityCode("Chichester"); //Chichester
        city2.setCityGUID("ChichesterGUID");
        city2.setCityName("Chichester");
        city2.setCountryCode("United Kingdom"); //United Kingdom (the)
        city2.setCountryGUID("United KingdomGUID");
        city2.setCountryName("United Kingdom");
        city2.setNumber(3);
        city2.setStateCode("West Sussex"); //West Sussex
        city2.setStateGUID("West SussexGUID");
        city2.setStateName("West Sussex");

        cityList.add(city2);

        CityFullInfo city3 = new CityFullInfo();
        city3.setCityCode("Odessa");
        city3.setCityGUID("OdessaGUID");
        city3.setCityName("Odessa");
        city3.setCountryCode("UA");
        city3.setCountryGUID("UAGUID");
        city3.setCountryName("UA");
        city3.setNumber(4);

        cityList.add(city3);

        // Shares city code, name and GUID with the previous entry, so only the country and state
        // fields tell the two apart.
        CityFullInfo city4 = new CityFullInfo();
        city4.setCityCode("Odessa");
        city4.setCityGUID("OdessaGUID");
        city4.setCityName("Odessa");
        city4.setCountryCode("USA");
        city4.setCountryGUID("USAGUID");
        city4.setCountryName("USA");
        city4.setNumber(5);
        city4.setStateCode("TX");
        city4.setStateGUID("TexasGUID");
        city4.setStateName("Texas");

        cityList.add(city4);

        return cityList;

    }
	
    public static List<DictionaryValue> GetCitiesList(String constraint){
    	
    	// The full list is rebuilt on every call rather than kept between calls.
    	List<DictionaryValue> fullList = GetFullCitiesList();

        List<DictionaryValue> list = new ArrayList<DictionaryValue>();

        for (DictionaryValue dictionaryValue : fullList) {

            // Both sides are uppercased with the default locale; an empty constraint matches all
            // five entries, since every string starts with "", and a null constraint throws
            // NullPointerException. Matches keep the full list's order.
            if (dictionaryValue.toString().toUpperCase().startsWith(constraint.toString().toUpperCase())) {

                list.add(dictionaryValue);

            }

        }
    	
    	return list;
    	
    }
}
