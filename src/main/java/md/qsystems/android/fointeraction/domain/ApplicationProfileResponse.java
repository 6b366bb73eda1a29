/*
 * Application profile settings read from a reply; initFromJson parses into a new instance and
 * leaves the receiver unchanged.
 */
package md.qsystems.android.fointeraction.domain;

import com.google.gson.JsonElement;

import java.io.Serializable;

import md.qsystems.android.fointeraction.fo.domain.FOExecuteException;
import md.qsystems.android.fointeraction.services.transport.fo.FOTransportService;

public class ApplicationProfileResponse implements Serializable, TransportResponse {
	
	private Integer timeOut;
	private String apiEndpoint;
	private String foEndpoint;
	private Boolean useCompression;
	private Integer avatarHeight;
	private Integer avatarWidth;
	
	public ApplicationProfileResponse() {
	}
	
	@Override
	public <TResponse> TResponse initFromJson(JsonElement jsonElement) throws FOExecuteException {
		// Turns the element back into a string and parses it with FOTransportService.gson; the
		// cast to TResponse is unchecked, so a caller asking for another type fails at its own
		// assignment.
		return (TResponse) FOTransportService.gson.fromJson(jsonElement.toString(), ApplicationProfileResponse.class);
	}

	public Integer getTimeOut() {
		return timeOut;
	}
	public Boolean getUseCompression() {
		return useCompression;
	}
	public String getApiEndpoint() {
		// Joins the two values as strings: foEndpoint "a/" and apiEndpoint "b" give "a/b"; a null
		// part appears as the text null.
		return foEndpoint + apiEndpoint;
	}

	@Override
	public String toString() {
		return "ApplicationProfileResponse [timeOut=" + timeOut
				+ ", foEndpoint=" + foEndpoint + ", useCompression="
				+ useCompression + ", avatarHeight=" + avatarHeight
				+ ", avatarWidth=" + avatarWidth + "]";
	}
	
}
