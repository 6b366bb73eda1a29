/*
 * Configures an AutoCompleteTextView from custom XML attributes and hands dictionary lookup and
 * selection to an RADictionaryValueAutoCompleteTextView helper. Each constructor that receives
 * attributes reads them before calling initWidget, so the helper gets the dictionary name, isLast
 * and doAlwaysCall. In the layout editor neither step runs and raSpinner stays null.
 */
package md.qsystems.racommon.controls.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import java.util.List;

import md.qsystems.android.fointeraction.fo.domain.response.dictionary.DictionaryValue;
import md.qsystems.racommon.controls.Spinners.RADictionaryValueAutoCompleteTextView;

public class DictionaryAutoCompleteTextView extends AutoCompleteTextView {

	private RADictionaryValueAutoCompleteTextView raSpinner;
	protected TextView textView;
	protected boolean isLast;
	String dictionary;
	protected boolean doAlwaysCall;

	public void setTextView(TextView textView) {
		this.textView = textView;
		// The helper was built while textView was still null, so this call is how it receives the
		// view; initWidget must have run first.
		this.raSpinner.setTextView(textView);
	}

	public TextView getTextView() {
		return this.textView;
	}

	public <T> T getSelectedValue() {
		return (T) this.raSpinner.getSelectedValue(false);
	}

	public void setSelectedValue(DictionaryValue selectedValue) {
		this.setText(selectedValue.getValue());
		this.raSpinner.setSelectedValue(selectedValue);
		// Notifies the helper's item listener with a null view, so that listener must already be
		// set.
		this.raSpinner.onRASpinnerItemClickListener.OnRASpinnerItemClick(null, selectedValue);
	}

	public DictionaryAutoCompleteTextView(Context context) {
		super(context);
		if (!isInEditMode()) {
			initWidget();
		}
	}

	public DictionaryAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode()) {
			readAttributes(context, attrs);
			initWidget();
		}
	}

	public DictionaryAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (!isInEditMode()) {
			readAttributes(context, attrs);
			initWidget();
		}
	}

	private void readAttributes(Context context, AttributeSet attrs) {

		if (attrs != null) {
			int count = attrs.getAttributeCount();
			for (int i = 0; i < count; i++) {
				String name = attrs.getAttributeName(i);
				// Only attributes in the custom namespace are read; others return null and are
				// skipped. Boolean values are true only for "true", ignoring case.
				String value = attrs.getAttributeValue("http://www.qsystems.md/mobile/search-view/", name);// search in my controls by namespace
				if (value != null) {
					if (name.equals("autoTextViewHint")) {
						setHint(value);
					}
					if (name.equals("useDictionary")) {
						this.dictionary = value;
					}
					if (name.equals("isLast")) {
						this.isLast = Boolean.parseBoolean(value);
					}
					if (name.equals("doAlwaysCall")) {
						this.doAlwaysCall = Boolean.parseBoolean(value);
					}
				}
			}
		}
	}

	private void initWidget() {
		this.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		// The textView field is still null here, because no setter can run before construction
		// ends.
		this.raSpinner = new RADictionaryValueAutoCompleteTextView(this, null, textView, this.isLast, this.dictionary,
				this.doAlwaysCall);
		// The threshold is copied once; later changes to this view's threshold are not passed to
		// the helper.
		this.raSpinner.setThreshold(this.getThreshold());
		setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				if (arg1) {
					AutoCompleteTextView autoCompleteTextView = (AutoCompleteTextView) arg0;
					// Example: with threshold 2, gaining focus with text "ab" opens the drop-down
					// at once.
					if (autoCompleteTextView.getText().length() >= autoCompleteTextView.getThreshold())
						autoCompleteTextView.showDropDown();
				}
			}
		});
	}

	public void setListForTest(List<DictionaryValue> list) {
		// Replaces the helper with a list-backed one; the dictionary name and doAlwaysCall are not
		// passed, and no threshold is set on it.
		this.raSpinner = new RADictionaryValueAutoCompleteTextView(this, list, textView, isLast);
	}
}
