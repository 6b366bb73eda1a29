package md.qsystems.racommon.controls;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.Date;
import java.util.List;

import md.qsystems.android.fointeraction.domain.date.DateFilter;
import md.qsystems.android.fointeraction.domain.date.DateType;
import md.qsystems.android.fointeraction.util.DateUtil;
import md.qsystems.android.fointeraction.util.EqualsUtil;
import md.qsystems.racommon.R;

/**
 * Adapter pentru spinner-ul de (in) "ultimul mes/an"
 *
 */
public class DateArrayAdapter extends ArrayAdapter<DateFilter> {

	private static final String TAG = DateArrayAdapter.class.getName();

	private Activity context;
	private List<DateFilter> dateFilterList;
	private int date_adapterResourceId;
	private String titlePrefix;

	/**
	 * Metoda utilitara pentru afisarea textului de la plural/singular pentru
	 * "zile", "saptamani", "luni", "ani"
	 * 
	 * @param amount
	 * @param plural
	 * @param single
	 * @return
	 */
	private String getName(int amount, int plural, int single) {
		// An amount of 1 gives the singular word with no number in front, for example "day" rather
		// than "1 day".
		return amount > 1 ? amount + " " + context.getString(plural) : context.getString(single);
	}

	/**
	 * Construieste textul pentru "ultima zi/saptamana/luna/an"
	 * 
	 * @param dateFilter
	 * @return
	 */
	private String getFilterName(DateFilter dateFilter) {
		String label = null;

		DateType dateType = dateFilter.getDateType();
		// getAmount() is stored zero-based, so 0 shows as "one day" and 4 as "5 days".
		int amount = dateFilter.getAmount() + 1;

		if (EqualsUtil.areEqual(dateType, DateType.DAY)) {
			label = getName(amount, R.string.days, R.string.day); //label = ultimele dd zile; ultima zi;

		} else if (EqualsUtil.areEqual(dateType, DateType.WEEK)) {
			label = getName(amount, R.string.weeks, R.string.week);

		} else if (EqualsUtil.areEqual(dateType, DateType.MONTH)) {
			label = getName(amount, R.string.months, R.string.month);

		} else if (EqualsUtil.areEqual(dateType, DateType.YEAR)) {
			label = getName(amount, R.string.years, R.string.year);
		}

		// Stays null for any DateType other than DAY, WEEK, MONTH or YEAR, and the TextView then
		// shows nothing.
		return label;
	}

	/**
	 * Metoda utilitara pentru citirea layout-ului
	 * 
	 * @param convertView
	 * @param parent
	 * @return
	 */
	private View inflate(View convertView, ViewGroup parent) {
		LayoutInflater inflater = context.getLayoutInflater();
		// convertView is never reused, so every call inflates a new row. The false flag lets the
		// list attach the row itself.
		View row = inflater.inflate(date_adapterResourceId, parent, false);

		return row;
	}

	/**
	 * Returneaza "in ultimele" pentru zile/saptamini/luni/ani, "in aceste" pentru ziua curenta,
	 * "in acest an" pentru anul curent
	 * 
	 * @param dateFilter
	 * @return
	 */
	private String getSuffix(DateFilter dateFilter) {
		String suffix;

		int amount = dateFilter.getAmount();

		// This uses the raw zero-based amount: 0 means the current period and anything above 0
		// means the last N periods.
		if (amount > 0) {
			suffix = context.getString(R.string.in_the_last);
		} else {
			//amount = 0, deci e ziua curenta sau anul curent
			suffix = context.getString(R.string.in_this);

			// YEAR with amount 0 gets its own "this year" text in place of the generic "in this".
			if (EqualsUtil.areEqual(dateFilter.getDateType(), DateType.YEAR)) {
				suffix = context.getString(R.string.in_this_year);
			}
		}

		return suffix;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = inflate(convertView, parent);

		DateFilter dateFilter = dateFilterList.get(position);

		TextView textViewTitle = (TextView) row.findViewById(R.id.textViewTitle);
		String titleSuffix = getSuffix(dateFilter);
		// The title row is shown only in the closed spinner; getDropDownView hides containerTitle.
		String title = titlePrefix + " " + titleSuffix;
		textViewTitle.setText(title);

		TextView textViewSubtitle = (TextView) row.findViewById(R.id.textViewSubtitle);
		String subtitle = getFilterName(dateFilter);
		textViewSubtitle.setText(subtitle);

		return row;
	}

	/**
	 * Returneaza forma scurta a datei
	 * 
	 * @param datePattern
	 * @return
	 */
	private String getCustomerShortFormat(String datePattern) {
		// Tries "yyyy" first, because searching for "yy" first would match inside "yyyy" and leave
		// "yy" behind.
		String datePart = "yyyy";
		String datePatternShort = datePattern;
		int ind = datePattern.indexOf(datePart);
		// If neither year form is present, the pattern is kept as is but still has one character
		// trimmed below.
		if (ind == -1) {
			datePart = "yy";
			ind = datePattern.indexOf(datePart);
			if (ind == -1) {
				//nu gaseste pattern-ul
			} else {
				datePatternShort = datePattern.replace(datePart, "");
			}
		} else {
			datePatternShort = datePattern.replace(datePart, "");
		}

		// Drops the separator left next to the removed year. At index 0 it leads, for example
		// "yyyy.MM.dd" becomes ".MM.dd" and then "MM.dd". Otherwise it trails, for example
		// "dd.MM.yyyy" becomes "dd.MM." and then "dd.MM".
		if (ind == 0) { //atunci caud pt. prima data si se poate insera / pe prima pozitie. de ex. yyyy.MM.dd
			datePatternShort = datePatternShort.substring(1, datePatternShort.length());
		} else {
			datePatternShort = datePatternShort.substring(0, datePatternShort.length() - 1);
		}

		return datePatternShort;
	}

	/**
	 * Returneza un string cu perioada de timp
	 * 
	 * @param dateFilter
	 * @return
	 */
	private String getPeriodAsString(DateFilter dateFilter) {
		String value = "";
		Date[] period = DateUtil.getPeriod4DateArrayAdapter(dateFilter);

		String customerDateFormatPattern = md.qsystems.racommon.utils.DateUtil.getCustomerDateFormatPattern();
		String customerShortFormat = getCustomerShortFormat(customerDateFormatPattern);

		String dateFormat = customerShortFormat;
		// Only a span of past years shows the year on the start date; the end date always uses the
		// short form.
		if (EqualsUtil.areEqual(dateFilter.getDateType(), DateType.YEAR) && dateFilter.getAmount() > 0) {
			dateFormat = customerDateFormatPattern;
		}

		Date date4begin = period[0];
		Date date4end = period[1];

		// Equal dates give one date instead of a range, for example today for DAY with amount 0.
		if (date4begin.compareTo(date4end) != 0) {
			String dateAsString4begin = DateUtil.getDateAsString(date4begin, dateFormat);
			String dateAsString4end = DateUtil.getDateAsString(date4end, customerShortFormat);

			value = dateAsString4begin + " - " + dateAsString4end;
		} else {
			value = DateUtil.getDateAsString(date4begin, dateFormat);
		}

		return value;
	}

	/**
	 * Returneaza view-ul pentru lista de optiuni
	 * 
	 * @param position
	 * @param convertView
	 * @param parent
	 * @return
	 */
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		View row = inflate(convertView, parent);

		// The dropdown uses the same layout as the closed view but hides the title block and shows
		// the name and period fields.
		row.findViewById(R.id.containerTitle).setVisibility(View.GONE);

		DateFilter dateFilter = dateFilterList.get(position);

		TextView textViewFilterName = (TextView) row.findViewById(R.id.textViewFilterName);
		String filterName = getFilterName(dateFilter);
		textViewFilterName.setText(filterName);

		String value = getPeriodAsString(dateFilter);

		TextView textViewFilterValue = (TextView) row.findViewById(R.id.textViewFilterValue);
		textViewFilterValue.setText(value);

		return row;
	}

	protected DateArrayAdapter() {
		// Passes a null context and resource 0, and leaves the fields used by getView unset.
		super(null, 0);
	}
}
