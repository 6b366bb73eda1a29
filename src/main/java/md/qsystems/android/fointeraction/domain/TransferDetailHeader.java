package md.qsystems.android.fointeraction.domain;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.Serializable;
import java.util.Date;

import md.qsystems.android.fointeraction.services.transport.fo.FOTransportService;
import md.qsystems.android.fointeraction.util.FODateUtil;
import md.qsystems.android.fointeraction.util.SkipOnSerialize;

/**
 * Class that represents the header part of the detail transfer form. Used for request/response 
 * FO.
 *  
 */
public class TransferDetailHeader implements Serializable, TransportResponse {
	private Integer Action;
	private Date CreateDate;
	/**
	 * Integer that initFromJson turns into state by ordinal.
	 */
	private Integer DocumentState_2;
	@SkipOnSerialize private DocumentState state;
	/**
	 * Gson builds this class through its no-argument constructor, so DocumentType, ID and Language
	 * keep these defaults when the JSON lacks them.
	 */
	private Integer DocumentType = 51;
	private Date ExecuteDate;
	private Integer ExternalSourceID;	
	private String ID = "00000000-0000-0000-0000-000000000000";
	private String Ownerkey; //sender
	private String Reference;
	/**
	 * Read from the FOTransportService singleton each time an instance is created.
	 */
	private String Language = FOTransportService.getInstance().getLanguage();

	/**
	 * @return the createDate
	 */
	public Date getCreateDate() {
		return CreateDate;
	}

	@Override
	public String toString() {
		return "TransferDetailHeader [Action=" + Action + ", CreateDate="
				+ CreateDate + ", DocumentState=" + DocumentState_2
				+ ", DocumentType=" + DocumentType + ", ExecuteDate="
				+ ExecuteDate + ", ExternalSourceID=" + ExternalSourceID
				+ ", ID = "+ ID + ", Ownerkey= "+ Ownerkey + ", Reference = "+ Reference + ", Language="
				+ Language + "]";
	}

	/** (non-Javadoc)
	 * @see md.qsystems.android.fointeraction.domain.TransportResponse#initFromJson(com.google.gson.JsonElement)
	 */
	@Override
	public <TResponse> TResponse initFromJson(JsonElement jsonElement) {
		
		// Dates are parsed with FODateUtil.TO_FO_DATETIME_FORMAT, not with the shared
		// FOTransportService.gson.
		Gson gson = new GsonBuilder().setDateFormat(FODateUtil.TO_FO_DATETIME_FORMAT).create();
		// Expects Item.Header; a missing Item throws NullPointerException, and a missing Header
		// makes res null.
		JsonObject headerJsonObject = jsonElement.getAsJsonObject().getAsJsonObject("Item").getAsJsonObject("Header");
		TransferDetailHeader res = gson.fromJson(headerJsonObject, TransferDetailHeader.class);
		// Maps by position: 2 gives EXECUTED. A null value throws NullPointerException, and any
		// value outside 0 to 12 throws ArrayIndexOutOfBoundsException.
		res.state = DocumentState.values()[res.DocumentState_2];
		return (TResponse) res;
	}
}
