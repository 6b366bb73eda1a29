/*
 * Date filter value made of a match flag, an amount, a DateType unit and a DateDirection; getters
 * expose amount, unit and direction, and equality compares all four fields.
 */
package md.qsystems.android.fointeraction.domain.date;

import md.qsystems.android.fointeraction.util.EqualsUtil;

public class DateFilter {
	
	private boolean matchDate;
	private int amount;
	private DateType dateType;
	private DateDirection dateDirection;

	public DateDirection getDateDirection() {
		return dateDirection;
	}
	
	public int getAmount() {
		return amount;
	}
	
	public DateType getDateType() {
		return dateType;
	}
	
	@Override
	public String toString() {
		return "\nDateFilter [" +
			"matchDate="
			+ matchDate + ", amount=" + amount + ", dateType=" + dateType
			+ ", dateDirection=" + dateDirection
			+ "]";
	}

	@Override
	public boolean equals(Object aThat) {
		boolean same;
		if (this == aThat) {
			same = true;
		} else if (!(aThat instanceof DateFilter)) {
			same = false;
		} else {
			DateFilter that = (DateFilter) aThat;
			
			// All four fields must match, including matchDate, which has no getter, so two filters
			// differing only in that flag are unequal.
			same = EqualsUtil.areEqual(this.matchDate, that.matchDate)
					&& EqualsUtil.areEqual(this.amount, that.amount)
					&& EqualsUtil.areEqual(this.dateType, that.dateType)
					&& EqualsUtil.areEqual(this.dateDirection, that.dateDirection);
		}
		return same;
	}
}
