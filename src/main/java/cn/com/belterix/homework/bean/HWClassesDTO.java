package cn.com.belterix.homework.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A class a homework can be sent to; selected marks it as chosen on the receiver screen.
 * Parcelable, so the chosen classes travel back in the result Intent.
 */
public class HWClassesDTO implements Parcelable {

    private String id;
    private String name;
    private boolean selected;

    public HWClassesDTO() {
    }

    protected HWClassesDTO(Parcel in) {
        id = in.readString();
        name = in.readString();
        selected = in.readByte() != 0;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    public static final Parcelable.Creator<HWClassesDTO> CREATOR = new Parcelable.Creator<HWClassesDTO>() {
        @Override
        public HWClassesDTO createFromParcel(Parcel in) {
            return new HWClassesDTO(in);
        }

        @Override
        public HWClassesDTO[] newArray(int size) {
            return new HWClassesDTO[size];
        }
    };
}
