/*
 * Request carrying one draft operation, with id, type and an optional JSON payload set through
 * setters and serialized by prepareJsonObject; its reply is parsed by DraftOperation into a list
 * of drafts.
 */
package md.qsystems.android.fointeraction.domain.draft;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import md.qsystems.android.fointeraction.domain.BaseTransportData;
import md.qsystems.android.fointeraction.services.transport.fo.FOTransportService;

public class DraftRequest extends BaseTransportData {

	private String operationId;
	private String operationType;
	private JsonElement operationPayload;

	public DraftRequest() {
		response = new DraftOperation();
	}

	public void setOperationId(String operationId) {
		this.operationId = operationId;
	}

	public void setOperationType(String operationType) {
		this.operationType = operationType;
	}

	public void setOperationPayload(JsonElement operationPayload) {
		this.operationPayload = operationPayload;
	}
	
	/**
	 * For id "7", type "pay" and payload {"a":1} the result is
	 * {"operation":{"id":"7","type":"pay","oldLastUpdate":0,"item":{"draft":{"a":1}}}}; without a
	 * payload item is {}, and a null id or type is sent as the string "null".
	 */
	@Override
	protected JsonElement prepareJsonObject() {
		final String draft = (operationPayload != null) ? "\"draft\":" + operationPayload.toString() : "";
		// id and type are written as escaped JSON string literals
		final String body = "{" +
			"\"operation\":{" +
				"\"id\":" + new JsonPrimitive(String.valueOf(operationId)) + "," +
				"\"type\":" + new JsonPrimitive(String.valueOf(operationType)) + "," +
				"\"oldLastUpdate\":0," +
				"\"item\":{" +
					draft +
				"}" +
			"}" +
		"}";
		return FOTransportService.jsonParser.parse(body);
	}
	
	/**
	 * Rebuilds the JSON body on each call.
	 */
	@Override
	public String toString() {
		return prepareJsonObject().toString();
	}
}
