/*
 * Two directions, LAST and NEXT, that a DateFilter reports through getDateDirection.
 */
package md.qsystems.android.fointeraction.domain.date;

public enum DateDirection {
	LAST, NEXT;
}
