/*
 * Carries a grade with its level name and level id, and lets Android pass it between components as
 * a Parcelable. writeToParcel writes the three strings, and CREATOR reads them back in the same
 * order to rebuild a fresh instance.
 */
package cn.com.belterix.clover.manager.dto;

import android.os.Parcel;
import android.os.Parcelable;

public class GradeDTO implements Parcelable{
    @Override
    public String toString() {
        // Debug text listing all three fields.
        return "GradeDTO [levelGradeName=" + levelGradeName + ", levelId="
                + levelId + ", grade=" + grade + "]";
    }


    private String levelGradeName;
    
    public String getLevelGradeName() {
        return levelGradeName;
    }

    public void setLevelGradeName(String levelGradeName) {
        this.levelGradeName = levelGradeName;
    }

    private String levelId;
    private String grade;
    
    public String getLevelId() {
        return levelId;
    }

    public void setLevelId(String levelId) {
        this.levelId = levelId;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }


    @Override
    public int describeContents() {
        // Zero, since no file descriptors are written.
        return 0;
    }

    /**
     * The order levelGradeName, levelId, grade must match createFromParcel; reordering either side
     * would put values into the wrong fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(levelGradeName);
        dest.writeString(levelId);
        dest.writeString(grade);
    }
    
    public static final Parcelable.Creator<GradeDTO> CREATOR = new Creator<GradeDTO>() {

        @Override
        public GradeDTO createFromParcel(Parcel source) {
            GradeDTO dto = new GradeDTO();
            dto.levelGradeName = source.readString();
            dto.levelId = source.readString();
            dto.grade = source.readString();
            return dto;
        }

        @Override
        public GradeDTO[] newArray(int size) {
            return new GradeDTO[size];
        }
    };

}
