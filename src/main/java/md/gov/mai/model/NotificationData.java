/*
 * Serializable notification record stored and read back as JSON through AnyPersistService. Two
 * records are equal when their document codes match, which lets the sync code replace an existing
 * entry by indexOf instead of adding a duplicate. The comparator orders records by notification
 * date.
 */
package md.gov.mai.model;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import md.qsystems.android.fointeraction.util.EqualsUtil;

public class NotificationData implements Serializable {
	/**
	 * Capitalised field names double as the JSON keys Gson reads and writes.
	 */
	private String DocumentCode;
	private Date notificationDate;
	private Date ViolationDate;
	private String VehicleVinCode;
	private String Location;
	private List<Article> Articles;

	private String SubscriberIdentifier;
	private String AdditionalMessage;

	/**
	 * Local read flag; sync resets it to false for every incoming record, and it is saved with the
	 * stored list.
	 */
	private boolean isRead;

	public String getDocumentCode() {
		return DocumentCode;
	}

	public Date getViolationDate() {
		return ViolationDate;
	}

	public String getVehicleVinCode() {
		return VehicleVinCode;
	}

	public String getLocation() {
		return Location;
	}

	public List<Article> getArticles() {
		return Articles;
	}

	public Date getNotificationDate() {
		return notificationDate;
	}

	public void setNotificationDate(Date notificationDate) {
		this.notificationDate = notificationDate;
	}

	public String getAdditionalMessage() {
		return AdditionalMessage;
	}

	public boolean isRead() {
		return isRead;
	}

	public void setRead(boolean isRead) {
		this.isRead = isRead;
	}

	@Override
	public String toString() {
		return "\nNotificationData [DocumentCode=" + DocumentCode
				+ ", notificationDate=" + notificationDate + ", ViolationDate="
				+ ViolationDate + ", VehicleVinCode=" + VehicleVinCode
				+ ", Location=" + Location + ", Articles=" + Articles
				+ ", SubscriberIdentifier=" + SubscriberIdentifier
				+ ", AdditionalMessage=" + AdditionalMessage + ", isRead : "
				+ isRead + "]";
	}

	/**
	 * Identity is the document code alone, so records with the same code but different dates or
	 * read flags compare equal; contains and indexOf on stored lists use this.
	 */
	@Override
	public boolean equals(Object aThat) {
		if (this == aThat) {
			return true;
		}
		if (!(aThat instanceof NotificationData)) {
			return false;
		}
		NotificationData that = (NotificationData) aThat;
		return EqualsUtil.areEqual(this.getDocumentCode(),
				that.getDocumentCode());
	}

	/**
	 * Sorts oldest first; both records must carry a notification date.
	 */
	public static final Comparator<NotificationData> NOTIFICATION_DATE_COMPARATOR = new Comparator<NotificationData>() {
		@Override
		public int compare(NotificationData lhs, NotificationData rhs) {
			Date x = lhs.getNotificationDate();
			Date y = rhs.getNotificationDate();
			return x.compareTo(y);
		}
	};
}
