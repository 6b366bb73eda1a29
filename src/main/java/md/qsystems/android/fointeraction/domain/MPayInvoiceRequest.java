/*
 * Asks for a document's invoice id: command foProxyHandler, body naming GET_INVOICE_ID with docId
 * under docID, reply parsed by MPayInvoiceResponse.
 */
package md.qsystems.android.fointeraction.domain;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class MPayInvoiceRequest extends BaseTransportData {
	
	private String docId;
	
	public MPayInvoiceRequest(String docId) {
		this.command = "foProxyHandler";
		this.response = new MPayInvoiceResponse();
		this.docId = docId;
	}
	
	@Override
	protected JsonElement prepareJsonObject() {
		JsonObject outerBody = new JsonObject();
		outerBody.addProperty("CommandName", "GET_INVOICE_ID");
		outerBody.addProperty("docID", docId);
		return outerBody;
	}
}
