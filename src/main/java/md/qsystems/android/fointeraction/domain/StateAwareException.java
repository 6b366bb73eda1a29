/*
 * Exception that can carry a resulting DocumentState, the raw JSON response and the document
 * header taken from a request.
 */
package md.qsystems.android.fointeraction.domain;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class StateAwareException extends Exception {
	
	private DocumentState outState = null;
	private JsonObject docHeader;
	private JsonElement jsonElementResponse;
	
	public StateAwareException () {
		super();
		
	}
	
	public StateAwareException(String message) {
		super(message);
	}
	
	public void setDocHeader(JsonObject inRequest) {
		// Follows Body, then Document, then Header. A missing Body or Document gives null and the
		// next call throws NullPointerException, while a missing Header stores null.
		this.docHeader = inRequest.getAsJsonObject("Body")
				.getAsJsonObject("Document")
				.getAsJsonObject("Header");
	}

	public DocumentState getOutState() {
		return outState;
	}

	public void setOutState(DocumentState outState) {
		this.outState = outState;
	}

	public JsonElement getJsonElementResponse() {
		return jsonElementResponse;
	}

	public void setJsonElementResponse(JsonElement jsonElementResponse) {
		this.jsonElementResponse = jsonElementResponse;
	}
	
	

}
