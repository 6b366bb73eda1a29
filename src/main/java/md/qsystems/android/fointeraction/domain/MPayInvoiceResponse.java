/*
 * Reads the string in a reply's Item member and returns it as the invoice id.
 */
package md.qsystems.android.fointeraction.domain;

import com.google.gson.JsonElement;

import md.qsystems.android.fointeraction.fo.domain.FOExecuteException;

public class MPayInvoiceResponse implements TransportResponse {
	
	@Override
	public <TResponse> TResponse initFromJson(JsonElement jsonElement) throws FOExecuteException {
		// A missing Item gives null here and getAsString then throws NullPointerException.
		JsonElement itemJsonElement = jsonElement.getAsJsonObject().get("Item");
		String invoiceId = itemJsonElement.getAsString();
		return (TResponse) invoiceId;
	}

}
