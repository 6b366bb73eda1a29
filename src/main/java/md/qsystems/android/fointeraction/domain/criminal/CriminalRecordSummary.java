/*
 * Serializable record of one criminal-record request, holding its identifiers, user, post office,
 * document state and execution date, with a comparator that orders such records by execution date.
 */
package md.qsystems.android.fointeraction.domain.criminal;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Date;

public class CriminalRecordSummary implements Serializable {
	
	/**
	 * Orders ascending by executeDate through Date.compareTo; a null executeDate on either side
	 * throws NullPointerException.
	 */
	public static final Comparator<CriminalRecordSummary> DATE_COMPARATOR = new Comparator<CriminalRecordSummary>() {
		@Override
		public int compare(CriminalRecordSummary lhs, CriminalRecordSummary rhs) {
			final Date executeDateLHS = lhs.getExecuteDate();
			final Date executeDateRHS = rhs.getExecuteDate();
			return executeDateLHS.compareTo(executeDateRHS);
		}
	};
	
	private String LANGUAGE;
	private String GUID;
	private Integer deliveryPoint;
	private String applicationID;
	private String IDNP;
	private Integer userID;
	private String postOffice;
	private String documentState;
	private Integer documentStateID;
	private String requestType;
	private String userName;
	private Date executeDate;

	public Date getExecuteDate() {
		return executeDate;
	}

	@Override
	public String toString() {
		// Starts with a newline so each record begins on its own line when a list of them is
		// printed.
		return "\nCriminalRecordSummary [" +
			"applicationID="
			+ applicationID + ", deliveryPoint=" + deliveryPoint
			+ ", documentState=" + documentState + ", documentStateID="
			+ documentStateID + ", executeDate=" + executeDate + ", GUID="
			+ GUID + ", IDNP=" + IDNP + ", LANGUAGE=" + LANGUAGE
			+ ", postOffice=" + postOffice + ", requestType="
			+ requestType + ", userID=" + userID + ", userName=" + userName
			+ "]";
	}
}
