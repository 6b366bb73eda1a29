/*
 * Parcelable value with five string fields that can be passed between Android components.
 * writeToParcel and readFromParcel use one shared order, ID, NAME, DESCRIPTION, CNTR_GUID, SITY,
 * which differs from the declaration order. CREATOR rebuilds instances through the Parcel
 * constructor. Equality and hashing use ID alone, and toString shows NAME.
 */
package md.qsystems.android.fointeraction.fo.domain.response;

import android.os.Parcel;
import android.os.Parcelable;

public class Correspondent implements Parcelable{

    private String ID;
    private String NAME;
    private String CNTR_GUID;
    private String DESCRIPTION;
    private String SITY;

    public Correspondent() {
    }

    public Correspondent(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match readFromParcel exactly; reordering only one side would shift
        // values into the wrong fields on the receiving end.
        dest.writeString(ID);
        dest.writeString(NAME);
        dest.writeString(DESCRIPTION);
        dest.writeString(CNTR_GUID);
        dest.writeString(SITY);
    }

    public String getID() {return ID;}

    @Override
    public String toString() {return NAME;}

    /**
     * Android looks up this static CREATOR field to rebuild instances and arrays from a Parcel.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public Correspondent createFromParcel(Parcel in) {
            return new Correspondent(in);
        }
        @Override
        public Correspondent[] newArray(int size) {return new Correspondent[size];}
    };

    @Override
    public boolean equals(Object aThat) {
        if (this == aThat) return true;
        if (!(aThat instanceof Correspondent)) return false;
        Correspondent that = (Correspondent) aThat;
        // Two correspondents are equal when their IDs are equal; name and the other fields are
        // ignored.
        return this.getID().equals(that.getID());
    }

    @Override
    public int hashCode() {return ID != null ? ID.hashCode() : 0;}

    private void readFromParcel(Parcel in) {
        ID = in.readString();
        NAME = in.readString();
        DESCRIPTION = in.readString();
        CNTR_GUID = in.readString();
        SITY = in.readString();
    }
}
