/*
 * Builds an ExecuteDocument request that saves a list of FacturaKey records for a device id. The
 * constructor sets the command and a TransferDetailHeader as the expected response.
 * prepareJsonObject serializes the keys with the shared Gson, splices them and the id into a fixed
 * document template, and parses the text back into a JsonElement.
 */
package md.qsystems.android.fointeraction.domain.factura;

import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import md.qsystems.android.fointeraction.domain.BaseTransportData;
import md.qsystems.android.fointeraction.domain.TransferDetailHeader;
import md.qsystems.android.fointeraction.services.transport.fo.FOTransportService;

public class KeyListSaveRequest extends BaseTransportData {
    private String gcmId;
    private ArrayList<FacturaKey> keyList;

    public KeyListSaveRequest(String gcmId, ArrayList<FacturaKey> keyList) {
        command = "ExecuteDocument";
        this.gcmId = gcmId;
        this.keyList = keyList;
        response = new TransferDetailHeader();
    }

    @Override
    protected JsonElement prepareJsonObject() {
        Type collectionType = new TypeToken<ArrayList<FacturaKey>>(){}.getType();
        // A null keyList serializes to the text null, which gives "Rows": null in the document.
        String invoiceCollectionStr = FOTransportService.gson.toJson(keyList, collectionType);
        // the id is serialized by Gson so that it is escaped as a JSON string
        String keyListSaveStr = "{\"Document\": {\"Body\": {\"MobileNumber\": {\"Number\": "+FOTransportService.gson.toJson(this.gcmId)+"},\"OwnerKeys\": {\"Rows\": "+invoiceCollectionStr+"}},\"Header\": {\"Action\": 6,\"DocumentType\": 433,\"ExternalSourceID\": 29,\"ID\": \"00000000-0000-0000-0000-000000000000\",\"Language\": \"EN\"}}}";

        // The template is assembled as text, so it is parsed here into the JsonElement this method
        // must return.
        return FOTransportService.jsonParser.parse(keyListSaveStr);

    }
}
