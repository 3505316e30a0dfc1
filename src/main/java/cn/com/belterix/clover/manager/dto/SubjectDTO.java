package cn.com.belterix.clover.manager.dto;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A school subject offered as a filter. Parcelable, as the filter screens hand the chosen one
 * back in a Bundle.
 */
public class SubjectDTO implements Parcelable {

    private String subjectId;
    private String subjectName;

    public SubjectDTO() {
    }

    protected SubjectDTO(Parcel in) {
        subjectId = in.readString();
        subjectName = in.readString();
    }

    public String getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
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

    public static final Parcelable.Creator<SubjectDTO> CREATOR = new Parcelable.Creator<SubjectDTO>() {
        @Override
        public SubjectDTO createFromParcel(Parcel in) {
            return new SubjectDTO(in);
        }

        @Override
        public SubjectDTO[] newArray(int size) {
            return new SubjectDTO[size];
        }
    };
}
