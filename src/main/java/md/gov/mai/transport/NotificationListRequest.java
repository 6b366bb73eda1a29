/*
 * Fetches the notifications for a registration id since a given time and parses the table in the
 * reply into NotificationData objects. The constructor stores both values and makes the object its
 * own response parser. prepareJsonObject puts them into a nested GetData command, and initFromJson
 * walks Item.Table.Rows.
 */
package md.gov.mai.transport;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Date;

import md.gov.mai.model.NotificationData;
import md.qsystems.android.fointeraction.domain.BaseTransportData;
import md.qsystems.android.fointeraction.domain.TransportResponse;
import md.qsystems.android.fointeraction.fo.domain.FOExecuteException;
import md.qsystems.android.fointeraction.services.transport.fo.FOTransportService;
import md.qsystems.android.fointeraction.util.DateUtil;

public class NotificationListRequest extends BaseTransportData implements TransportResponse {

    private String mobileNum;
    private String lastUpdate;

    public NotificationListRequest(String mobileNum, String lastupdate) {
        super();
        this.mobileNum = mobileNum;
        this.lastUpdate = lastupdate;
        command = "GetData";
        response = this;
    }

    @Override
    protected JsonElement prepareJsonObject() {
        // Builds the command as text: the inner Params carry reg_id and from as JSON strings. For
        // example, mobileNum "abc" and lastUpdate "X" give {"reg_id": "abc"},{"from": "X"}.
        String data = "{\"Params\": [{\"CommandName\": \"HUB_WS_getNotificationsFromDate\"},{\"DocumentTypeID\": -1},{\"Params\": [{\"reg_id\": " +
                "\"" + mobileNum + "\"},{\"from\": \"" + lastUpdate + "\"}]}]}";
        return FOTransportService.jsonParser.parse(data);
    }

    @Override
    public <TResponse> TResponse initFromJson(JsonElement jsonElement) throws FOExecuteException {
        JsonObject foapi_response = jsonElement.getAsJsonObject();
        JsonObject item = foapi_response.getAsJsonObject("Item");
        JsonObject table = item.getAsJsonObject("Table");
        JsonArray rows = table.getAsJsonArray("Rows");
        ArrayList<NotificationData> notifList = null;
        // An empty Rows array returns null rather than an empty list, so callers must check for
        // null.
        if (rows.size() == 0) {
            notifList = null;
        } else {
            notifList = new ArrayList<>();
            NotificationData notificationData = null;
            for (JsonElement notifJson : rows) {
                String notifDateFo = ((JsonObject) notifJson).get("NotificationDate").getAsString();
                // The notification text is an escaped JSON document; backslashes are stripped before parsing
                String notifMessage = ((JsonObject) notifJson).get("NotificationText").getAsString().replace("\\", "");
                notificationData = FOTransportService.gson.fromJson(notifMessage, NotificationData.class);
                // The row's NotificationDate column, parsed in the FO date format, replaces any
                // date that Gson read from the message text.
                Date notifDate = DateUtil.getDateTimeFromFOString(notifDateFo);
                notificationData.setNotificationDate(notifDate);
                notifList.add(notificationData);
            }
        }
        return (TResponse) notifList;
    }
}
