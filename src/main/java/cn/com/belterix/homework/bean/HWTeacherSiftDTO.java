package cn.com.belterix.homework.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A teacher the homework list can be filtered by. Two entries are equal when their uid is, so a
 * selection kept across reloads of the list still matches. Parcelable for the sift screen's result.
 */
public class HWTeacherSiftDTO implements Parcelable {

    private String uid;
    private String name;

    public HWTeacherSiftDTO() {
    }

    protected HWTeacherSiftDTO(Parcel in) {
        uid = in.readString();
        name = in.readString();
    }

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeString(name);
    }

    public static final Parcelable.Creator<HWTeacherSiftDTO> CREATOR = new Parcelable.Creator<HWTeacherSiftDTO>() {
        @Override
        public HWTeacherSiftDTO createFromParcel(Parcel in) {
            return new HWTeacherSiftDTO(in);
        }

        @Override
        public HWTeacherSiftDTO[] newArray(int size) {
            return new HWTeacherSiftDTO[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        HWTeacherSiftDTO other = (HWTeacherSiftDTO) o;
        return uid == null ? other.uid == null : uid.equals(other.uid);
    }

    @Override
    public int hashCode() {
        return uid == null ? 0 : uid.hashCode();
    }
}
