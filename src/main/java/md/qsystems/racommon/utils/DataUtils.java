/*
 * Helpers that recast a list of dictionary values to a caller-chosen element type and test whether
 * a character sequence is null or empty.
 */
package md.qsystems.racommon.utils;

import java.util.ArrayList;
import java.util.List;

import md.qsystems.android.fointeraction.fo.domain.response.dictionary.DictionaryValue;

public class DataUtils {

	@SuppressWarnings("unchecked")
	public static <T> List<T> transformFromDictionaryValueList(List<DictionaryValue> incomeList){
			
		List<T> tmpList = new ArrayList<T>();
		
		if (incomeList != null) {
			
			for (DictionaryValue value : incomeList) {
				
				// The cast is unchecked, so a wrong T only surfaces as a ClassCastException where
				// elements are later read; a null input list yields a new empty list.
				tmpList.add((T) value);
				
			}
			
			return tmpList;
			
		} else {
			
			return tmpList;
			
		}
	}
	
	public static boolean isStringNullOrEmpty(CharSequence input, boolean triming) {
		
		String stringInput;
		
		Boolean result;
		
		if (input == null) {
			
			result = true;
			
		} else {
			
			stringInput = input.toString();
			
			// With triming true, whitespace-only input such as "  " counts as empty; with triming
			// false it does not.
			if (stringInput.isEmpty() || (triming && stringInput.trim().isEmpty())) {
				
				result = true;
				
			} else {
				
				result = false;
				
			}
			
		}
		
		return result;
		
	}
}
