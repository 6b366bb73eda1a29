/*
 * Base for requests sent as JSON. Each subclass sets command and a response parser in its
 * constructor and builds the body in prepareJsonObject. transformToJsonObject wraps that body
 * together with a header from FOTransportService built from the command. getResponseFromJson
 * passes a reply to the parser that was set.
 */
package md.qsystems.android.fointeraction.domain;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.Serializable;

import md.qsystems.android.fointeraction.fo.domain.FOExecuteException;
import md.qsystems.android.fointeraction.services.transport.fo.FOTransportService;
import md.qsystems.android.fointeraction.util.SkipOnSerialize;

public abstract class BaseTransportData implements Serializable{

	@SkipOnSerialize protected String command;
	@SkipOnSerialize protected TransportResponse response;
	
	protected abstract JsonElement prepareJsonObject();
	public JsonElement transformToJsonObject() {
		// The header is built from getCommand(), so command must be set first; subclasses do this
		// in their constructors.
		JsonElement jsHeaderMain = FOTransportService.getInstance().createHeader(getCommand(), null);
		JsonObject jsMain = new JsonObject();
		// JsonObject keeps insertion order, so Body comes before Header in the output.
		jsMain.add("Body", this.prepareJsonObject());
		jsMain.add("Header", jsHeaderMain);
		return jsMain;
	}
	
	public <TResponse> TResponse getResponseFromJson(JsonElement jsonElement) throws FOExecuteException {
		// Returns null when no response parser has been set, and the cast to TResponse is
		// unchecked.
		return response != null?(TResponse)response.initFromJson(jsonElement):null;
	}
	public String getCommand() {
		return command;
	}
	
	public void setCommand(String command) {
		this.command = command;
	}
	
	public void setResponse(TransportResponse response) {
		this.response = response;
	}
	
	

}
