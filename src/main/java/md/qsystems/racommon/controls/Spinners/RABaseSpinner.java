/*
 * Holds the state that the list-backed pickers share: the widget, its items, the current selection
 * and two callbacks. When a companion TextView is given, a default click handler copies the chosen
 * item's caption into it and a default text-change notification empties it, so the label follows
 * the selection. setSelectedValue goes through the subclass's setSelection for a matching list
 * item, or, with no list, stores the value and fires the click handler itself.
 */
package md.qsystems.racommon.controls.Spinners;

import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import md.qsystems.android.fointeraction.fo.domain.response.dictionary.DictionaryValue;
import md.qsystems.racommon.R;
import md.qsystems.racommon.application.ApplicationContext;
import md.qsystems.racommon.baseobjects.INotification;
import md.qsystems.racommon.dictionaries.Dictionaries;

public abstract class RABaseSpinner<TSpinner extends View, T extends DictionaryValue> {

	protected TextView textView;
	protected TSpinner spinner;
	protected List<T> list;
	protected T selectedValue;
	protected INotification notifyTextChanged;
	public OnRASpinnerItemClickListener<T> onRASpinnerItemClickListener;
	protected int threshold;

	protected Dictionaries dictionaries;

	/* constructor */
	public RABaseSpinner(TextView textView) {
		this.textView = textView;
		this.initBaseSpinner();

		// Built after initBaseSpinner, from the fo_url string resource.
		dictionaries = new Dictionaries(ApplicationContext.getStringResource(R.string.fo_url));
	}

	public void setThreshold(int threshold) {
		this.threshold = threshold;
	}

	/* set TextView */
	public void setTextView(TextView textView) {
		// Reinstalls the default handlers, replacing any listener or notification set earlier; a
		// null TextView leaves the current ones in place.
		this.textView = textView;
		this.initBaseSpinner();
	}

	/* INotification mechanism */
	public void setNotifyTextChanged(INotification notifyTextChanged) {
		this.notifyTextChanged = notifyTextChanged;
	}

	/* assign Event Handler */
	public void setOnRASpinnerItemClickListener(OnRASpinnerItemClickListener<T> onItemClickListener) {
		this.onRASpinnerItemClickListener = onItemClickListener;
	}

	/* return spinner */
	public TSpinner getSpinner() {
		return this.spinner;
	}

	public List<T> getList() {
		return this.list;
	}

	public void setSelectedValue(T value) {

		// With items, only the first one whose compareTo returns 0 is passed to setSelection; if
		// none matches, nothing changes, selectedValue included.
		if (this.list != null && this.list.size() > 0) {

			for (int i = 0; i < this.getList().size(); i++) {
				if (this.getList().get(i).compareTo(value) == 0) {
					setSelection(i);
					return;
				}
			}

		} else {
			// Without items the value is stored directly and the click handler gets a null view.
			selectedValue = value;
			if (onRASpinnerItemClickListener != null) {
				onRASpinnerItemClickListener.OnRASpinnerItemClick(null, value);
			}
		}
	}

	public T getSelectedValue(boolean useNotSet) {
		// The useNotSet flag is ignored; the field is returned as is, possibly null.
		return this.selectedValue;
	}

	/* constructor helper */
	public void initBaseSpinner() {
		if (textView != null) {
			/* initialize Event Handler */
			this.setOnRASpinnerItemClickListener(new OnRASpinnerItemClickListener<T>() {
				@Override
				public void OnRASpinnerItemClick(View aView, T object) {
					// A null pick leaves the label text unchanged.
					if (object != null) {
						textView.setText(object.getCaption());
					}
				}
			});

			/* Initial notification Mechanism */
			this.setNotifyTextChanged(new INotification() {
				@Override
				public void notifyEvent() {
					textView.setText("");
				}
			});
		}
	}

	/**
	 * Converteste un obiect de tip List<(base object)DictionaryValue> in
	 * List<T>
	 * 
	 * @param listBaseteObject
	 */
	@SuppressWarnings("unchecked")
	protected static <T extends DictionaryValue> List<T> transformToTList(List<DictionaryValue> listBaseteObject) {
		// Always returns a new list, empty for null input; the casts are unchecked, so element
		// types are not verified here.
		List<T> tmpList = new ArrayList<T>();
		if (listBaseteObject != null) {
			for (DictionaryValue base : listBaseteObject) {
				tmpList.add((T) base);
			}

			return tmpList;
		} else {
			return tmpList;
		}

	}

	protected abstract void setSelection(int pos);
}
