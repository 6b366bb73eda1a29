/*
 * Non-generic auto-complete picker for plain DictionaryValue items, handing all setup to the
 * generic base.
 */
package md.qsystems.racommon.controls.Spinners;

import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import java.util.List;

import md.qsystems.android.fointeraction.fo.domain.response.dictionary.DictionaryValue;

public class RADictionaryValueAutoCompleteTextView extends RAAutoCompleteTextView<DictionaryValue> {

	/**
	 * Short form: no dictionary name and doAlwaysCall false, so the adapter receives null and
	 * false.
	 */
	public RADictionaryValueAutoCompleteTextView(AutoCompleteTextView spinner, List<DictionaryValue> list,
			TextView textView, boolean isLast) {
		super(spinner, list, textView, isLast, null, false);
	}

	public RADictionaryValueAutoCompleteTextView(AutoCompleteTextView spinner, List<DictionaryValue> list,
			TextView textView, boolean isLast, String dictionaryStr, boolean doAlwaysCall) {
		super(spinner, list, textView, isLast, dictionaryStr, doAlwaysCall);
	}

}
