package cn.com.belterix.exam.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An exam of a course as listed for the user: its name, who published it (name), when (dateline,
 * in seconds), how many students took it (stdCount), in how many classes it has been marked
 * (complete) and the user's answering status (0 not answered, 1 answering,
 * 2 answered). Parcelable, as the exam screens pass it on in Bundles.
 */
public class ExamDTO implements Parcelable {

    private long id;
    private String examName;
    private String name;
    private int complete;
    private long dateline;
    private int status;
    private int stdCount;

    public ExamDTO() {
    }

    protected ExamDTO(Parcel in) {
        id = in.readLong();
        examName = in.readString();
        name = in.readString();
        complete = in.readInt();
        dateline = in.readLong();
        status = in.readInt();
        stdCount = in.readInt();
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getExamName() {
        return examName;
    }

    public void setExamName(String examName) {
        this.examName = examName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getComplete() {
        return complete;
    }

    public void setComplete(int complete) {
        this.complete = complete;
    }

    public long getDateline() {
        return dateline;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStdCount() {
        return stdCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(examName);
        dest.writeString(name);
        dest.writeInt(complete);
        dest.writeLong(dateline);
        dest.writeInt(status);
        dest.writeInt(stdCount);
    }

    public static final Parcelable.Creator<ExamDTO> CREATOR = new Parcelable.Creator<ExamDTO>() {
        @Override
        public ExamDTO createFromParcel(Parcel in) {
            return new ExamDTO(in);
        }

        @Override
        public ExamDTO[] newArray(int size) {
            return new ExamDTO[size];
        }
    };
}
