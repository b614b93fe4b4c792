/*
 * Pairs a source id with a name and flattens both into a Parcel so instances can travel inside a
 * Bundle; writeToParcel and the Parcel constructor form one round trip.
 */
package formal.bean;

import android.os.Parcel;
import android.os.Parcelable;

/** Second-level customer source type; Parcelable because a list of them goes into a Bundle. */
public class TwoLevelSourceType implements Parcelable {
    private String sourceId;
    private String sourceName;

    public TwoLevelSourceType() {
    }

    /**
     * Reads in the order writeToParcel writes, id then name; swapping either side would swap the
     * two values on arrival.
     */
    protected TwoLevelSourceType(Parcel in) {
        sourceId = in.readString();
        sourceName = in.readString();
    }

    /**
     * Android looks this field up by the name CREATOR to rebuild instances, so it must stay
     * public, static and named so.
     */
    public static final Creator<TwoLevelSourceType> CREATOR = new Creator<TwoLevelSourceType>() {
        @Override
        public TwoLevelSourceType createFromParcel(Parcel in) {
            return new TwoLevelSourceType(in);
        }

        @Override
        public TwoLevelSourceType[] newArray(int size) {
            return new TwoLevelSourceType[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sourceId);
        dest.writeString(sourceName);
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getSourceName() {
        return sourceName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }
}
