/*
 * Carries a teacher's author name and id, and is Parcelable so Android can pass it between
 * components. The creator reads the two strings in the same order that writeToParcel writes them.
 */
package cn.com.belterix.clover.manager.dto;

import android.os.Parcel;
import android.os.Parcelable;

public class TeacherDTO implements Parcelable{
	private String authorName;
	private String teacherId;
	
	public String getAuthorName() {
		return authorName;
	}
	public void setAuthorName(String authorName) {
		this.authorName = authorName;
	}
	public String getTeacherId() {
		return teacherId;
	}
	public void setTeacherId(String teacherId) {
		this.teacherId = teacherId;
	}
	
	/**
	 * Reads authorName and then teacherId; this must stay in step with writeToParcel or the two
	 * values swap.
	 */
	public static final Parcelable.Creator<TeacherDTO> CREATOR = new Parcelable.Creator<TeacherDTO>() {
		
		@Override
		public TeacherDTO createFromParcel(Parcel source) {
			TeacherDTO teacherDTO = new TeacherDTO();
			teacherDTO.authorName = source.readString();
			teacherDTO.teacherId = source.readString();
			return teacherDTO;
		}

		@Override
		public TeacherDTO[] newArray(int size) {
			return new TeacherDTO[size];
		}
	};
	
	@Override
	public int describeContents() {
		// Returning 0 declares that the parcel holds no file descriptors.
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(authorName);
		dest.writeString(teacherId);
	}
	@Override
	public String toString() {
		// A null field prints as the text null.
		return "TeacherDTO [authorName=" + authorName + ", teacherId=" + teacherId + "]";
	}
	
	
}
