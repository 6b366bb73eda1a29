/*
 * Request and response in one object for the remote command that lists informational messages: it
 * sends the device locale and parses the reply into InformNotification objects. The constructor
 * sets response to this object, so the same instance builds the outgoing JSON and parses the
 * reply.
 */
package md.gov.mai.transport;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Locale;

import md.gov.mai.model.InformNotification;
import md.qsystems.android.fointeraction.domain.BaseTransportData;
import md.qsystems.android.fointeraction.domain.TransportResponse;
import md.qsystems.android.fointeraction.fo.domain.FOExecuteException;
import md.qsystems.android.fointeraction.services.transport.fo.FOTransportService;

public class InformNotificationsListRequest extends BaseTransportData implements TransportResponse {

    public InformNotificationsListRequest() {
        command = "foProxyHandler:GET_MESSAGE_LIST";
        response = this;
    }

    @Override
    protected JsonElement prepareJsonObject() {
        Locale deviceLocale = Locale.getDefault();
        String deviceLocaleString;
        // A locale is sent only when the device locale has a country
        if (!(deviceLocale.getCountry() == null || deviceLocale.getCountry().equals(""))) {
            // Sends the language and the country; for example, "ro" in "MD" gives
            // {"locale":"ro-MD"}.
            deviceLocaleString = "{\"locale\":\"" + deviceLocale.getLanguage() + "-" + deviceLocale.getCountry() + "\"}";
        } else {
            deviceLocaleString = "{}";
        }
        // The JSON is built as text and parsed with the transport's shared parser to give the
        // JsonElement this method returns.
        return FOTransportService.jsonParser.parse(deviceLocaleString);
    }

    @Override
    public <TResponse> TResponse initFromJson(JsonElement jsonElement) throws FOExecuteException {
        // Expects the reply to be an object whose "Item" member is an array; Gson turns each
        // element into an InformNotification.
        JsonArray jsonArray = jsonElement.getAsJsonObject().getAsJsonArray("Item");
        // The anonymous TypeToken subclass keeps the element type that erasure would lose, so Gson
        // builds InformNotification elements rather than generic maps.
        Type collectionType = new TypeToken<ArrayList<InformNotification>>(){}.getType();
        ArrayList<InformNotification> notifList = FOTransportService.gson.fromJson(jsonArray, collectionType);
        // The ArrayList is cast unchecked to the caller's type parameter, so callers must ask for
        // ArrayList<InformNotification>.
        return (TResponse) notifList;
    }


}
