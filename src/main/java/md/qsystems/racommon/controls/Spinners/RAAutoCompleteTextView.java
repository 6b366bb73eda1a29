/*
 * Binds a list of dictionary values to an AutoCompleteTextView through a CustomArrayAdapter and
 * keeps the selection in the base class state. A pick from the drop-down stores the item as the
 * selected value and passes it to the click listener. Any edit of the text clears the selection
 * and fires the text-changed notification.
 */
package md.qsystems.racommon.controls.Spinners;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import java.util.List;

import md.qsystems.android.fointeraction.fo.domain.response.dictionary.DictionaryValue;
import md.qsystems.racommon.controls.custom.CustomArrayAdapter;

public abstract class RAAutoCompleteTextView<T extends DictionaryValue> extends RABaseSpinner<AutoCompleteTextView, T> {

	private TextWatcher textWatcher;
	CustomArrayAdapter<T> adapter;
	protected boolean isLast;
	protected String lastSequence;
	protected boolean doAlwaysCall;
	protected String dictionaryString;

	/**
	 * super runs first and installs the default caption handlers; a null or empty dictionary name
	 * leaves dictionaryString null, and the adapter then receives that null.
	 */
	@SuppressWarnings("unchecked")
	public RAAutoCompleteTextView(AutoCompleteTextView spinner, List<DictionaryValue> list,
			TextView textView, boolean isLast, String dictionary, boolean doAlwaysCall) {
		super(textView);

		this.list = transformToTList(list);
		this.spinner = spinner;
		this.isLast = isLast;
		this.lastSequence = "";
		this.doAlwaysCall = doAlwaysCall;
		if (dictionary != null && !dictionary.isEmpty()) {
			this.dictionaryString = dictionary;
		}
		initSpinner();
	}

	@Override
	public void setThreshold(int newThreshold) {
		super.setThreshold(newThreshold);
		adapter.setThreshold(newThreshold);
	}

	protected void initSpinner() {
		// The adapter is built over the same list object that getList returns, together with the
		// dictionary name and the doAlwaysCall flag.
		adapter = new CustomArrayAdapter<T>(spinner.getContext(), this.getList(), dictionaryString, 1, doAlwaysCall);
		spinner.setAdapter(adapter);

		this.spinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				/* atribuie object selectat in spinner */
				selectedValue = (T) adapterView.getItemAtPosition(i);
				if (onRASpinnerItemClickListener != null) {
					/* Event Handler */
					onRASpinnerItemClickListener.OnRASpinnerItemClick(view, selectedValue);
				}
			}
		});

		// The guard keeps a repeated initSpinner call from adding a second watcher and focus
		// listener.
		if (textWatcher == null) {
			if (isLast) {
				spinner.setImeOptions(EditorInfo.IME_ACTION_DONE);
			} else {
				spinner.setImeOptions(EditorInfo.IME_ACTION_NEXT);
			}
			textWatcher = new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Every edit drops the current selection, so getSelectedValue returns null
					// until an item is picked again; with the default notification the linked
					// TextView is emptied too.
					selectedValue = null;
					if (notifyTextChanged != null) {
						notifyTextChanged.notifyEvent();
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			};
			spinner.addTextChangedListener(textWatcher);
			spinner.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View view, boolean hasFocus) {
					if (hasFocus) {
						AutoCompleteTextView edtView = (AutoCompleteTextView) view;
						// Uses the view's own threshold; with threshold 1, for example, an empty
						// field opens no list but one typed character does.
						if (edtView.getText().length() >= edtView.getThreshold()) {
							edtView.showDropDown();
						}
					}
				}
			});
		}
	}

	@Override
	protected void setSelection(int pos) {
		spinner.setSelection(pos);
	}

}
