package cn.com.belterix.clover.manager.dto;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A subject offered as a filter when publishing a micro lesson. Parcelable for the filter
 * screen's result.
 */
public class PubWeiKeSubjectDTO implements Parcelable {

    private String subjectId;
    private String subjectName;

    public PubWeiKeSubjectDTO() {
    }

    protected PubWeiKeSubjectDTO(Parcel in) {
        subjectId = in.readString();
        subjectName = in.readString();
    }

    public String getSubjectId() {
        return subjectId;
    }

    public String getSubjectName() {
        return subjectName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(subjectId);
        dest.writeString(subjectName);
    }

    public static final Parcelable.Creator<PubWeiKeSubjectDTO> CREATOR = new Parcelable.Creator<PubWeiKeSubjectDTO>() {
        @Override
        public PubWeiKeSubjectDTO createFromParcel(Parcel in) {
            return new PubWeiKeSubjectDTO(in);
        }

        @Override
        public PubWeiKeSubjectDTO[] newArray(int size) {
            return new PubWeiKeSubjectDTO[size];
        }
    };
}
