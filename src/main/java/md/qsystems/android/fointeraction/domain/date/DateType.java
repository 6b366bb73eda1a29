/*
 * Units, HOUR through YEAR, that a DateFilter reports through getDateType.
 */
package md.qsystems.android.fointeraction.domain.date;

public enum DateType {
	HOUR, DAY, WEEK, MONTH, YEAR;
}
