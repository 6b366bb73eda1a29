package md.qsystems.android.fointeraction.domain.stub;

import java.io.Serializable;

/**
 * A service provider that keys are subscribed with; identified by its GUID.
 */
public class Provider implements Serializable {

	/**
	 * The field names are capitalised like the server's JSON keys; Gson maps fields by name, so
	 * renaming one changes the JSON.
	 */
	private String GUID;
	private String Title;
	private String Description;
	private String Hint;

	public String getGUID() {
		return GUID;
	}

	public void setGUID(String gUID) {
		GUID = gUID;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public String getDescription() {
		return Description;
	}

	public void setDescription(String description) {
		Description = description;
	}

	/**
	 * Hint for the key field, e.g. what kind of key the provider takes.
	 */
	public String getHint() {
		return Hint;
	}

	public void setHint(String hint) {
		Hint = hint;
	}
}
