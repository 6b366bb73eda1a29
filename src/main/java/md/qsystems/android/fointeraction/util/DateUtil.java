package md.qsystems.android.fointeraction.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import md.qsystems.android.fointeraction.domain.date.DateDirection;
import md.qsystems.android.fointeraction.domain.date.DateFilter;
import md.qsystems.android.fointeraction.domain.date.DateType;

/**
 * Date conversions: the FO date-time format both ways, and plain dates as "dd.MM.yyyy".
 */
public class DateUtil {

	private static final String DATE_FORMAT = "dd.MM.yyyy";

	/**
	 * A null date gives null.
	 */
	public static String getDateAsString(Date date, String pattern) {
		// A new SimpleDateFormat on each call, because one instance is not safe to share between
		// threads.
		return date == null ? null : new SimpleDateFormat(pattern).format(date);
	}

	public static String getDateAsString(Date date) {
		return getDateAsString(date, DATE_FORMAT);
	}

	private static Date parse(String dateAsString, SimpleDateFormat format) {
		try {
			// A null input and unparsable text both give null, so a caller cannot tell them apart.
			return dateAsString == null ? null : format.parse(dateAsString);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * Text that does not start with a "dd.MM.yyyy" date gives null.
	 */
	public static Date getDateFromString(String dateAsString) {
		return parse(dateAsString, new SimpleDateFormat(DATE_FORMAT));
	}

	public static String getDateTimeAsFOString(Date date) {
		// Locale.US keeps the digits and separators the server expects, whatever the device locale
		// is.
		return date == null ? null : new SimpleDateFormat(FODateUtil.TO_FO_DATETIME_FORMAT, Locale.US).format(date);
	}

	/**
	 * Text that is not in the FO format gives null.
	 */
	public static Date getDateTimeFromFOString(String dateAsString) {
		return parse(dateAsString, new SimpleDateFormat(FODateUtil.TO_FO_DATETIME_FORMAT, Locale.US));
	}

	/**
	 * Indexed by DateType ordinal, so the order must stay hour, day, week, month, year, as in the
	 * DateType constants.
	 */
	private static final int[] UNIT_FIELDS = {Calendar.HOUR_OF_DAY, Calendar.DAY_OF_MONTH,
			Calendar.WEEK_OF_YEAR, Calendar.MONTH, Calendar.YEAR};

	/**
	 * Start of the current unit (hour, day, week, month or year).
	 */
	private static Calendar getUnitStart(DateType dateType) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.MILLISECOND, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MINUTE, 0);
		if (dateType != DateType.HOUR) {
			calendar.set(Calendar.HOUR_OF_DAY, 0);
		}
		if (dateType == DateType.WEEK) {
			// Going back to the first day of the week may cross into the previous month or year.
			calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
		} else if (dateType == DateType.MONTH) {
			calendar.set(Calendar.DAY_OF_MONTH, 1);
		} else if (dateType == DateType.YEAR) {
			calendar.set(Calendar.DAY_OF_YEAR, 1);
		}
		return calendar;
	}

	/**
	 * The {begin, end} of a filter, amount counted zero-based: LAST runs from the start of the
	 * unit amount units back to today, NEXT from today to the end of the unit amount units ahead.
	 * DAY with amount 0 gives today twice.
	 */
	public static Date[] getPeriod4DateArrayAdapter(DateFilter dateFilter) {
		DateType dateType = dateFilter.getDateType();
		int field = UNIT_FIELDS[dateType.ordinal()];
		int dayField = dateType == DateType.HOUR ? Calendar.HOUR_OF_DAY : Calendar.DAY_OF_MONTH;
		// The start of the current hour for HOUR, otherwise midnight of the current day.
		Date today = getUnitStart(dateType == DateType.HOUR ? DateType.HOUR : DateType.DAY).getTime();
		Calendar other = getUnitStart(dateType);
		if (dateFilter.getDateDirection() == DateDirection.NEXT) {
			// For example, MONTH with amount 0 on 15 March: the start is 1 March, plus one month
			// gives 1 April, and minus one day gives 31 March.
			other.add(field, dateFilter.getAmount() + 1);
			other.add(dayField, -1);
			return new Date[] {today, other.getTime()};
		}
		// For example, WEEK with amount 2 starts at the first day of the week two weeks before
		// this one.
		other.add(field, -dateFilter.getAmount());
		return new Date[] {other.getTime(), today};
	}
}
