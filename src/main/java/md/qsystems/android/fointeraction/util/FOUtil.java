package md.qsystems.android.fointeraction.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Reads and updates the parts of FO requests and replies:
 * {"Header":{"Command","Ticket",...},"Body":{...}} and {"Code":0,"Text":"Success","Item":...}.
 */
public class FOUtil {

	private static JsonObject getHeader(JsonElement request) {
		// A non-object request, or a missing or non-object Header, gives null.
		if (request == null || !request.isJsonObject()) {
			return null;
		}
		JsonElement header = request.getAsJsonObject().get("Header");
		return header != null && header.isJsonObject() ? header.getAsJsonObject() : null;
	}

	/**
	 * True when the reply's Code is 0.
	 */
	public static boolean isSuccessResponse(JsonElement response) {
		if (response == null || !response.isJsonObject()) {
			return false;
		}
		JsonElement code = response.getAsJsonObject().get("Code");
		try {
			// A string "0" also counts as success; text that is not a number, or a boolean, makes
			// getAsInt throw and gives false.
			return code != null && code.isJsonPrimitive() && code.getAsInt() == 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * True when the request's Header.Command is LOGINOPEN.
	 */
	public static boolean isLoginRequest(JsonElement request) {
		JsonObject header = getHeader(request);
		if (header == null) {
			return false;
		}
		JsonElement command = header.get("Command");
		return command != null && command.isJsonPrimitive() && "LOGINOPEN".equals(command.getAsString());
	}

	/**
	 * Puts the ticket into the request's Header; false when the request has no Header.
	 */
	public static boolean updateTicketOnRequest(JsonElement request, String ticket) {
		JsonObject header = getHeader(request);
		if (header == null) {
			return false;
		}
		// Replaces any existing Ticket, and a null ticket is written as JSON null.
		header.addProperty("Ticket", ticket);
		return true;
	}

	/**
	 * The ticket of a login reply, read from Item.Ticket; null when there is none.
	 */
	public static String getTicket(JsonObject loginResponse) {
		// loginResponse must not be null.
		JsonElement item = loginResponse.get("Item");
		if (item == null || !item.isJsonObject()) {
			return null;
		}
		JsonElement ticket = item.getAsJsonObject().get("Ticket");
		// A numeric ticket comes back as its text.
		return ticket == null || ticket.isJsonNull() ? null : ticket.getAsString();
	}
}
