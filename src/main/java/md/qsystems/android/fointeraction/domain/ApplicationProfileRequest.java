/*
 * Request for the application profile: sets its command and an ApplicationProfileResponse as
 * parser, and its body holds only CommandName.
 */
package md.qsystems.android.fointeraction.domain;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class ApplicationProfileRequest extends BaseTransportData {	
	
	public ApplicationProfileRequest() {
		command = "GetApplicationProfile";
		response = new ApplicationProfileResponse();
	}
	
	@Override
	protected JsonElement prepareJsonObject() {
		JsonObject outerBody = new JsonObject();
		outerBody.addProperty("CommandName", "GetApplicationProfile");
		return outerBody;
	}

}
