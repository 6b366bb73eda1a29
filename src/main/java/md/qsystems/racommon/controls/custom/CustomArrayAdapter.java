/*
 * Feeds an autocomplete drop-down with city or dictionary rows and, when a dictionary name is
 * given, replaces the stock ArrayAdapter filtering with a server-backed one. MyFilter fetches
 * values through Dictionaries on the filter's worker thread, keeps them in values, narrows them by
 * prefix and hands the result to res in publishResults. getCount, getItem and getView then read
 * res instead of the base list. With no dictionary name, filter stays null and counting, items and
 * filtering fall back to ArrayAdapter.
 */
package md.qsystems.racommon.controls.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import md.qsystems.android.fointeraction.domain.dictionaries.CityFullInfo;
import md.qsystems.android.fointeraction.fo.domain.FOConnectException;
import md.qsystems.android.fointeraction.fo.domain.FOExecuteException;
import md.qsystems.android.fointeraction.fo.domain.response.dictionary.DictionaryEntry;
import md.qsystems.racommon.R;
import md.qsystems.racommon.application.ApplicationContext;
import md.qsystems.racommon.dictionaries.Dictionaries;
import md.qsystems.racommon.utils.DataUtils;

public class CustomArrayAdapter<T> extends ArrayAdapter<T> {
	private final Context context;
	/**
	 * Holds the last list fetched from the server, or the constructor's objects until a fetch
	 * succeeds; it is written on the filter's worker thread.
	 */
	private List<T> values;
	protected Dictionaries dictionaries;
	private String dictionary;
	/**
	 * The rows currently on show while the filter is active; it may be empty while values is not.
	 */
	protected List<T> res;
	protected MyFilter filter;
	protected int thresShold;
	protected boolean doAlwaysCall;

	public void setThreshold(int threshold) {
		thresShold = threshold;
		// Rebuilds the filter only if the dictionary name differs; the same name keeps the old
		// filter, which takes the new threshold.
		initDictionary(this.dictionary);
		if (filter != null) {
			filter.threshold = threshold;
		}
	}

	public List<T> getValues() {
		// An empty res falls back to values, so getView can read values even though getCount still
		// reports the size of res.
		return res.size() > 0 ? res : values;
	}

	public void setValues(List<T> values) {
		this.values = values;
	}

	public CustomArrayAdapter(Context context, List<T> objects, String dictionary, int threshold, boolean doAlwaysCall) {
		super(context, R.layout.row_layout, objects);
		this.context = context;
		this.setValues(objects);
		this.dictionary = dictionary;
		// res starts as the same list object passed to the base adapter; filtering replaces it and
		// never changes that list.
		res = objects;
		thresShold = threshold;
		this.doAlwaysCall=doAlwaysCall;
		// Runs after thresShold is set, because the filter built here takes the threshold in its
		// constructor.
		initDictionary(this.dictionary);
	}

	private void initDictionary(String dictionary) {
		if (dictionary != null && !dictionary.isEmpty()) {
			// The Dictionaries client is created once per adapter and reused on later calls.
			if (dictionaries==null) {
				dictionaries = new Dictionaries(ApplicationContext.getStringResource(R.string.fo_url));
			}
			if(dictionary!=dictionaries.getDictionary()){
				dictionaries.setDictionary(dictionary);
				// A new filter starts with an empty lastSequence, so its first long-enough query
				// always reaches the server.
				filter = new MyFilter(thresShold);
			}
		} else {
			// A null or empty name turns the adapter back into a plain ArrayAdapter through the
			// null-filter checks below.
			dictionaries = null;
			filter = null;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.row_layout, parent, false);
		TextView textViewmainInfo = (TextView) rowView.findViewById(R.id.mainInfo);
		TextView textViewFullInfo = (TextView) rowView.findViewById(R.id.fullInfo);

		// Positions run up to getCount(), so with the filter active the row comes from res
		// whenever res is non-empty.
		textViewmainInfo.setText(getMainInfo(getValues().get(position)));
		textViewFullInfo.setText(getFullInfo(getValues().get(position)));

		return rowView;
	}

	private String getMainInfo(T t) {
		String result = "";

		// The class must match exactly: a subclass of either type, or any other type, gets an
		// empty string.
		if (t.getClass() == CityFullInfo.class) {
			result = DataUtils.isStringNullOrEmpty(((CityFullInfo) t).getCityName(), true) ? "" : ((CityFullInfo) t).getCityName();
		} else if (t.getClass() == DictionaryEntry.class) {
			result = ((DictionaryEntry) t).getEntryCaption();
		}

		return result;
	}

	private String getFullInfo(T t) {
		String result = "";

		if (t.getClass() == CityFullInfo.class) {
			if (DataUtils.isStringNullOrEmpty(((CityFullInfo) t).getCityName(), true)) {
				result = "";
			} else {
				String fullString = ((CityFullInfo) t).getCountryName();
				if (((CityFullInfo) t).getStateName() != null && !((CityFullInfo) t).getStateName().isEmpty()) {
					// Example: state "Texas", country "USA" gives "Texas, USA"; with no state,
					// city "Lyon" and country "France" give "Lyon, France"; a null country is
					// printed as "null".
					result = String.format("%s, %s", ((CityFullInfo) t).getStateName(), fullString);
				} else {
					result = String.format("%s, %s", ((CityFullInfo) t).getCityName(), fullString);
				}
			}
		} else if (t.getClass() == DictionaryEntry.class) {
			result = ((DictionaryEntry) t).getEntryValue();
		}

		return result;
	}

	@Override
	public int getCount() {
		// While the filter is active, a null res counts as zero rows.
		return filter != null ? (res != null ? res.size() : 0) : super.getCount();
	}

	@Override
	public T getItem(int position) {
		return filter != null ? res.get(position) : super.getItem(position);
	}

	@Override
	public Filter getFilter() {
		return filter != null ? filter : super.getFilter();
	}

	private class MyFilter extends Filter {
		protected int threshold;
		protected String lastSequence = "";

		public MyFilter(int threshold) {
			this.threshold = threshold;
		}

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			// Nothing is searched or replaced for three characters or fewer, whatever the
			// threshold; a null constraint throws here before the null check below.
			if (constraint.length() > 3) {

				// Runs on the filter's worker thread, so the rows are built in a list of their own
				// that publishResults hands to res on the UI thread.
				List<T> found = new ArrayList<T>();
				// beginSearch records that a server call was attempted, endSearch that it returned
				// without an exception.
				boolean beginSearch = false;
				boolean endSearch = false;
				if (constraint != null && constraint.toString().length() >= threshold) {
					// query the server only when the text is not a refinement of the last searched sequence
					if ((!lastSequence.toUpperCase().contains(constraint.toString().toUpperCase())
							&& (lastSequence.isEmpty() || !constraint.toString().toUpperCase().contains(lastSequence.toUpperCase())))
							|| doAlwaysCall) {
						// Example: after "PARIS", typing "PARI" (contained in it) or "PARISIAN"
						// (containing it) makes no call and reuses the cached values; "LOND"
						// matches neither and is fetched.
						beginSearch = true;
						try {
							values = DataUtils.transformFromDictionaryValueList(dictionaries.getDictionaryValues(
									constraint.toString(), false));
							// lastSequence moves only after a successful fetch, so text whose
							// fetch failed is tried again on the next keystroke.
							lastSequence = constraint.toString();
							endSearch = true;
						} catch (FOExecuteException e) {
							e.printStackTrace();
						} catch (FOConnectException e) {
							e.printStackTrace();
						}
					}

					if (beginSearch && !endSearch) {
						// After a failed call the cache is emptied so results fetched for older
						// text do not appear.
						values = new ArrayList<T>();
					}

					for (int x = 0; x < values.size(); x++) {
						// Matching is a case-insensitive prefix test on each item's toString().
						if (values.get(x).toString().toUpperCase().startsWith(constraint.toString().toUpperCase())) {
							found.add(values.get(x));
						}
					}
				}
				// Text of four or more characters but shorter than threshold leaves found empty,
				// which clears the rows.
				results.values = found;
				results.count = found.size();
			}
			// For three characters or fewer results.values stays null, so publishResults keeps the
			// old res and only invalidates.
			return results;
		}

		@Override
		protected void publishResults(CharSequence arg0, FilterResults results) {
			if (results != null && results.values != null) {
				// Runs on the UI thread; the cast is unchecked and takes the list built in
				// performFiltering.
				res = (List<T>) results.values;
			}
			// Zero matches signals invalidation instead of a data change.
			if (results != null && results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}
	}
}
