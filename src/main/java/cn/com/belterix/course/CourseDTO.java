/*
 * Course data holder that Android can write into and rebuild from a Parcel, with plain getters and
 * setters. writeToParcel and CREATOR.createFromParcel must handle the same fields in the same
 * order and types, because a Parcel stores values by position only. Any field added to the class
 * must be added to both, in matching positions.
 */
package cn.com.belterix.course;

import android.os.Parcel;
import android.os.Parcelable;

public class CourseDTO implements Parcelable {
	
	private long courseId;
	private int examCount;
	private int resourceCount;
	private int microCount;
	private String courseName;
	private String resourceId;
	private String subjectName;
	private String createCourseUName;
	
	@Override
	public int describeContents() {
		// 0 means the parcel carries no file descriptors or other special objects.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write order is one long, three ints and then four strings; createFromParcel reads back
		// in exactly this sequence.
		dest.writeLong(courseId);
		dest.writeInt(examCount);
		dest.writeInt(resourceCount);
		dest.writeInt(microCount);
		dest.writeString(courseName);
		dest.writeString(resourceId);
		dest.writeString(subjectName);
		dest.writeString(createCourseUName);
	}
	
	/**
	 * Android looks up this static field by the name CREATOR to rebuild instances from a Parcel.
	 */
	public static final Parcelable.Creator<CourseDTO> CREATOR=
			new Parcelable.Creator<CourseDTO>(){
 
        @Override
        public CourseDTO[] newArray(int size) {
              return new CourseDTO[size];
        }
 
        @Override
        public CourseDTO createFromParcel(Parcel source) {
              // Uses the implicit no-argument constructor and assigns private fields directly.
              // Swapping two reads of the same type would silently swap their values instead of
              // failing.
              CourseDTO course = new CourseDTO();
              course.courseId = source.readLong();
              course.examCount = source.readInt();
              course.resourceCount = source.readInt();
              course.microCount = source.readInt();
              course.courseName = source.readString();
              course.resourceId = source.readString();
              course.subjectName = source.readString();
              course.createCourseUName = source.readString();
              return course;

	}
	};
	

	public int getExamCount() {
		return examCount;
	}

	public void setExamCount(int examCount) {
		this.examCount = examCount;
	}

	public int getResourceCount() {
		return resourceCount;
	}

	public void setResourceCount(int resourceCount) {
		this.resourceCount = resourceCount;
	}

	public int getMicroCount() {
		return microCount;
	}

	public void setMicroCount(int microCount) {
		this.microCount = microCount;
	}

	public String getCourseName() {
		return courseName;
	}

	public void setCourseName(String courseName) {
		this.courseName = courseName;
	}

	public String getResourceId() {
		return resourceId;
	}

	public void setResourceId(String resourceId) {
		this.resourceId = resourceId;
	}

	public String getSubjectName() {
		return subjectName;
	}

	public void setSubjectName(String subjectName) {
		this.subjectName = subjectName;
	}

	public String getCreateCourseUName() {
		return createCourseUName;
	}

	public void setCreateCourseUName(String createCourseUName) {
		this.createCourseUName = createCourseUName;
	}

	/**
	 * The course id is kept as a long, unlike the int counts, and is written first with writeLong.
	 */
	public long getCourseId() {
		return courseId;
	}

	public void setCourseId(long courseId) {
		this.courseId = courseId;
	}

}
