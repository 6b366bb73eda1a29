/*
 * Draft operation record that Android can pass between components as a Parcelable and that also
 * parses a draft list reply. initFromJson turns the reply's Item array into DraftOperation objects
 * with the shared Gson of FOTransportService, while readFromParcel and writeToParcel carry every
 * field as a string in one fixed order.
 */
package md.qsystems.android.fointeraction.domain.draft;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;

import md.qsystems.android.fointeraction.domain.TransportResponse;
import md.qsystems.android.fointeraction.fo.domain.FOExecuteException;
import md.qsystems.android.fointeraction.services.transport.fo.FOTransportService;
import md.qsystems.android.fointeraction.util.DateUtil;

public class DraftOperation implements Parcelable, TransportResponse {

	private String id;
	private Date date;
	private String description;
	private int type;
	private String agentName;
	private String resumeData;
	private String provider;
	private JsonElement item;

	public static final Parcelable.Creator<DraftOperation> CREATOR = new Parcelable.Creator<DraftOperation>() {
		@Override
		public DraftOperation createFromParcel(Parcel in) {
			return new DraftOperation(in);
		}

		@Override
		public DraftOperation[] newArray(int size) {
			return new DraftOperation[size];
		}
	};
	/**
	 * Ascending by date; a null date on either side throws NullPointerException.
	 */
	public static final Comparator<DraftOperation> DATE_COMPARATOR = new Comparator<DraftOperation>() {
		@Override
		public int compare(DraftOperation lhs, DraftOperation rhs) {
			final Date dateLHS = lhs.getDate();
			final Date dateRHS = rhs.getDate();
			return dateLHS.compareTo(dateRHS);
		}
	};

	public String getId() {
		return id;
	}
	
	public Date getDate() {
		return date;
	}
	
	public String toString() {
		return "DraftOperation [id = "+ id + ", documentType="+type+", documentDate="+date+", draftDescription="+description+
				", agentName="+agentName+", resumeData="+resumeData+", item="+item+"]";
	};


	/**
	 * Returns an ArrayList<DraftOperation>, not this object: an absent Item gives an empty list,
	 * otherwise Gson builds the list from the Collection type token, which it fills as an
	 * ArrayList by default.
	 */
	@Override
	public <TResponse> TResponse initFromJson(JsonElement jsonElement) throws FOExecuteException {
		final JsonElement item = jsonElement.getAsJsonObject().get("Item");
		ArrayList<DraftOperation> drafts;
		if (item == null) {
			drafts = new ArrayList<DraftOperation>();
		} else {
			Type draftCollection = new TypeToken<Collection<DraftOperation>>() {
			}.getType();
			drafts = FOTransportService.gson.fromJson(item, draftCollection);
		}
		return (TResponse) drafts;
	}

	public DraftOperation() {}
	
	public DraftOperation(Parcel in) {
		readFromParcel(in);
	}

	/**
	 * Reads in exactly the order writeToParcel writes; changing one without the other shifts every
	 * field. type comes back through Integer.valueOf and item is reparsed from its JSON text.
	 */
	private void readFromParcel(Parcel in) {
		type = Integer.valueOf(in.readString());
		date = DateUtil.getDateFromString(in.readString());
		description = in.readString();
		id = in.readString();
		agentName = in.readString();
		resumeData = in.readString();
		provider = in.readString();
		item = new JsonParser().parse(in.readString());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// type travels as text, e.g. 3 becomes "3"; item must be non-null here, since its JSON
		// text is written.
		dest.writeString(Integer.toString(type));
		dest.writeString(DateUtil.getDateAsString(date));
		dest.writeString(description);
		dest.writeString(id);
		dest.writeString(agentName);
		dest.writeString(resumeData);
		dest.writeString(provider);
		dest.writeString(item.toString());
	}
}
