package cn.com.belterix.clover.manager.dto;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A kind of micro lesson offered as a filter when publishing one. Parcelable for the filter
 * screen's result.
 */
public class PubWeiKeActionDTO implements Parcelable {

    private String id;
    private String tagName;

    public PubWeiKeActionDTO() {
    }

    protected PubWeiKeActionDTO(Parcel in) {
        id = in.readString();
        tagName = in.readString();
    }

    public String getId() {
        return id;
    }

    public String getTagName() {
        return tagName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(tagName);
    }

    public static final Parcelable.Creator<PubWeiKeActionDTO> CREATOR = new Parcelable.Creator<PubWeiKeActionDTO>() {
        @Override
        public PubWeiKeActionDTO createFromParcel(Parcel in) {
            return new PubWeiKeActionDTO(in);
        }

        @Override
        public PubWeiKeActionDTO[] newArray(int size) {
            return new PubWeiKeActionDTO[size];
        }
    };
}
