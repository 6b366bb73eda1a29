package md.gov.mai.model;

import java.io.Serializable;

import md.qsystems.android.fointeraction.util.EqualsUtil;

/**
 * An information message from the server (its GET_MESSAGE_LIST reply); identity is the id alone.
 */
public class InformNotification implements Serializable {

	private String id;
	private String header;
	private String message;
	private String url;

	public String getId() {
		return id;
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * Link to the details; null when there is none.
	 */
	public String getUrl() {
		return url;
	}

	@Override
	public boolean equals(Object aThat) {
		if (this == aThat) {
			return true;
		}
		if (!(aThat instanceof InformNotification)) {
			return false;
		}
		// Only the id counts: header, message and url may differ between equal messages, and two
		// messages with a null id are equal.
		return EqualsUtil.areEqual(this.id, ((InformNotification) aThat).id);
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}
}
