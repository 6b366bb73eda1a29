/*
 * Holds one owner-key record (mobile number, organisation GUID, owner key, provider profile
 * reference) and turns a transport response into a collection of such records. initFromJson walks
 * Item, then Table, then Rows, and hands the Rows array to the shared Gson instance. A missing
 * level, a non-array Rows or an empty array yields an empty ArrayList instead. KeyListSaveRequest
 * serializes lists of these records as its OwnerKeys rows.
 */
package md.qsystems.android.fointeraction.domain.factura;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;

import md.qsystems.android.fointeraction.domain.TransportResponse;
import md.qsystems.android.fointeraction.fo.domain.FOExecuteException;
import md.qsystems.android.fointeraction.services.transport.fo.FOTransportService;

public class FacturaKey  implements TransportResponse {

    String MobileNum;
    String OrganisationGuid;
    String OwnerKey;
    String ProviderProfileReference;
    String OrgGUID;


    public void setMobileNum(String mobileNum) {
        MobileNum = mobileNum;
    }

    public void setOrganisationGuid(String organisationGuid) {
        OrganisationGuid = organisationGuid;
        // Setting the organisation GUID fills OrgGUID as well, so the record carries the same
        // value in both fields.
        OrgGUID = organisationGuid;
    }

    public void setOwnerKey(String ownerKey) {
        OwnerKey = ownerKey;
    }

    @Override
    public String toString() {
        return "FacturaKey [MobileNum=" + MobileNum + ", OrganisationGuid=" + OrganisationGuid + ", OwnerKey=" + OwnerKey + ", ProviderProfileReference=" + ProviderProfileReference + "]";
    }

    @Override
    public <TResponse> TResponse initFromJson(JsonElement jsonObject) throws FOExecuteException {
        if (jsonObject.getAsJsonObject().has("Item")) {
            // Item must be a JSON object; Gson's getAsJsonObject throws IllegalStateException if
            // it is, for example, an array.
            JsonObject itemObject = jsonObject.getAsJsonObject().get("Item").getAsJsonObject();
            if (itemObject.has("Table")) {
                JsonObject tableObject = itemObject.getAsJsonObject("Table");
                if (tableObject.has("Rows") && tableObject.get("Rows").isJsonArray()) {
                    JsonArray invoiceArray = tableObject.get("Rows").getAsJsonArray();
                    if (invoiceArray.size() > 0) {
                        // The anonymous TypeToken subclass keeps the generic element type, so Gson
                        // builds FacturaKey elements.
                        Type listType = new TypeToken<Collection<FacturaKey>>() {
                        }.getType();
                        return (TResponse) FOTransportService.gson.fromJson(invoiceArray, listType);
                    }
                }
            }
        }
        // Reached when any level is missing or Rows is not a non-empty array, e.g.
        // {"Item":{"Table":{"Rows":[]}}}.
        return (TResponse) new ArrayList<FacturaKey>();
    }
}
