/*
 * Carries one lesson record. Gson fills its private fields from JSON by matching each key to a
 * field name, and Parcelable lets the record move between Android components. The parcel form is a
 * fixed sequence of values, so writeToParcel and CREATOR.createFromParcel must keep the same
 * order, field for field. Equality looks only at id and resourceId, so two instances with the same
 * pair are equal whatever their other fields hold.
 */
package cn.com.belterix.weike.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class WeiKeDTO implements Parcelable{
	private String transfilePath;
	private String id; //微课id
	private String courseId;
	
	private String resourceModuleId;
	private String logId;
	private String isShare;
	private String schoolId;
	private String schoolName;
	private String moduleTypeId;
	private String moduleType;
	private String dateline;
	/**
	 * Counts such as clicks and likeCount are text fields; Gson fills a String field from a JSON
	 * number with its digits, so 12 becomes "12".
	 */
	private String clicks;
	private String likeCount;
	private String description;
	private String uid;
	private String name;
	private String resourceName; //微课名称
	private String fileType;
	private String resourceId;
	private String notificationId;
	private String filepath;
	private String transpicPath;
	private String resourceContent;
	/**
	 * The primitive fields needPay, isVip, seconds and views are false or 0 when the JSON lacks
	 * the key, while the String fields stay null.
	 */
	private boolean needPay;
	private int isVip;
	private int seconds;
	private int views;
	
	private String startDateline;
	private String love;
	private String suffix;
	private String commentCount;
	private String size;
	public String getResourceModuleId()
	{
		return resourceModuleId;
	}
	public void setResourceModuleId(String resourceModuleId)
	{
		this.resourceModuleId = resourceModuleId;
	}
	public String getType()
	{
		return type;
	}
	public void setType(String type)
	{
		this.type = type;
	}
	/**
	 * type and playUrl sit below the accessors but are ordinary fields to Gson, which reads every
	 * non-static, non-transient field wherever it is declared.
	 */
	private String type;
	private String playUrl;
	public String getStartDateline() {
		return startDateline;
	}
	public void setStartDateline(String startDateline) {
		this.startDateline = startDateline;
	}
	public int getSeconds() {
		return seconds;
	}
	public void setSeconds(int seconds) {
		this.seconds = seconds;
	}
	public String getPlayUrl() {
		return playUrl;
	}
	public void setPlayUrl(String playUrl) {
		this.playUrl = playUrl;
	}
	public String getSchoolName() {
		return schoolName;
	}
	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}
	public int getViews() {
		return views;
	}
	public void setViews(int views) {
		this.views = views;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getResourceName() {
		return resourceName;
	}
	public void setResourceName(String resourceName) {
		this.resourceName = resourceName;
	}
	public String getResourceId() {
		return resourceId;
	}
	public void setResourceId(String resourceId) {
		this.resourceId = resourceId;
	}
	public String getModuleType() {
		return moduleType;
	}
	public void setModuleType(String moduleType) {
		this.moduleType = moduleType;
	}
	public String getModuleTypeId() {
		return moduleTypeId;
	}
	public void setModuleTypeId(String moduleTypeId) {
		this.moduleTypeId = moduleTypeId;
	}
	public String getSchoolId() {
		return schoolId;
	}
	public void setSchoolId(String schoolId) {
		this.schoolId = schoolId;
	}
	public String getDateline() {
		return dateline;
	}
	public void setDateline(String dateline) {
		this.dateline = dateline;
	}
	public String getClicks() {
		return clicks;
	}
	public void setClicks(String clicks) {
		this.clicks = clicks;
	}
	public String getLikeCount() {
		return likeCount;
	}
	public void setLikeCount(String likeCount) {
		this.likeCount = likeCount;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getCourseId() {
		return courseId;
	}
	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}
	public String getLogId() {
		return logId;
	}
	public void setLogId(String logId) {
		this.logId = logId;
	}
	public String getIsShare() {
		return isShare;
	}
	public void setIsShare(String isShare) {
		this.isShare = isShare;
	}
	public String getNotificationId() {
		return notificationId;
	}
	public void setNotificationId(String notificationId) {
		this.notificationId = notificationId;
	}
	public String getFilepath() {
		return filepath;
	}
	public void setFilepath(String filepath) {
		this.filepath = filepath;
	}
	public String getResourceContent() {
		return resourceContent;
	}
	public void setResourceContent(String resourceContent) {
		this.resourceContent = resourceContent;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getSuffix() {
		return suffix;
	}
	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getLove() {
		return love;
	}
	public void setLove(String love) {
		this.love = love;
	}
	public String getCommentCount() {
		return commentCount;
	}
	public void setCommentCount(String commentCount) {
		this.commentCount = commentCount;
	}
	public String getSize() {
		return size;
	}
	public void setSize(String size) {
		this.size = size;
	}
	public String getTransfilePath() {
		return transfilePath;
	}
	public void setTransfilePath(String transfilePath) {
		this.transfilePath = transfilePath;
	}
	public String getTranspicPath() {
		return transpicPath;
	}
	public void setTranspicPath(String transpicPath) {
		this.transpicPath = transpicPath;
	}
	public String getFileType() {
		return fileType;
	}
	public void setFileType(String fileType) {
		this.fileType = fileType;
	}
	public int getIsVip() {
        return isVip;
    }

    public void setIsVip(int isVip) {
        this.isVip = isVip;
    }

    public boolean isNeedPay() {
        return needPay;
    }

    public void setNeedPay(boolean needPay) {
        this.needPay = needPay;
    }
	
	/**
	 * Returns 0 because the parcel holds only strings and ints, with no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}
	/**
	 * Rebuilds a record by reading values in exactly the order writeToParcel writes them; one read
	 * out of place shifts every later value into the wrong field. schoolName, seconds,
	 * startDateline and type are not in the parcel, so a rebuilt copy holds null or 0 for them.
	 */
	public static final Parcelable.Creator<WeiKeDTO> CREATOR = new Parcelable.Creator<WeiKeDTO>()
	{
		@Override
		public WeiKeDTO createFromParcel(Parcel source)
		{
			WeiKeDTO weiKeDTO = new WeiKeDTO();
			weiKeDTO.id=source.readString();
			weiKeDTO.resourceName = source.readString();
			weiKeDTO.resourceId = source.readString();
			weiKeDTO.moduleType = source.readString();
			weiKeDTO.moduleTypeId = source.readString();
			weiKeDTO.schoolId = source.readString();
			weiKeDTO.dateline = source.readString();
			weiKeDTO.clicks = source.readString();
			weiKeDTO.likeCount = source.readString();
			weiKeDTO.description = source.readString();
			weiKeDTO.courseId = source.readString();
			weiKeDTO.logId = source.readString();
			weiKeDTO.isShare = source.readString();
			weiKeDTO.notificationId = source.readString();
			weiKeDTO.filepath = source.readString();
			weiKeDTO.resourceContent = source.readString();
			weiKeDTO.uid = source.readString();
			weiKeDTO.suffix = source.readString();
			weiKeDTO.name = source.readString();
			weiKeDTO.love = source.readString();
			weiKeDTO.commentCount = source.readString();
			weiKeDTO.size = source.readString();
			weiKeDTO.transfilePath = source.readString();
			weiKeDTO.transpicPath = source.readString();
			weiKeDTO.fileType = source.readString();
			weiKeDTO.views=source.readInt();
			weiKeDTO.playUrl = source.readString();
			weiKeDTO.isVip = source.readInt();
			// needPay travels as an int, and only 1 decodes to true.
			weiKeDTO.needPay = source.readInt() == 1;
			weiKeDTO.resourceModuleId = source.readString();
			return weiKeDTO;
		}

		// Lets the platform allocate a typed array when a parcel holds several WeiKeDTO records.
		@Override
		public WeiKeDTO[] newArray(int size)
		{
			return new WeiKeDTO[size];
		}
	};
	/**
	 * Writes the fields as a flat sequence with no keys, so a new field must go in at the same
	 * position here and in CREATOR. For example, views is the 26th value and is written with
	 * writeInt, so the reader must call readInt at that same step.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(resourceName);
		dest.writeString(resourceId);
		dest.writeString(moduleType);
		dest.writeString(moduleTypeId);
		dest.writeString(schoolId);
		dest.writeString(dateline);
		dest.writeString(clicks);
		dest.writeString(likeCount);
		dest.writeString(description);
		dest.writeString(courseId);
		dest.writeString(logId);
		dest.writeString(isShare);
		dest.writeString(notificationId);
		dest.writeString(filepath);
		dest.writeString(resourceContent);
		dest.writeString(uid);
		dest.writeString(suffix);
		dest.writeString(name);
		dest.writeString(love);
		dest.writeString(commentCount);
		dest.writeString(size);
		dest.writeString(transfilePath);
		dest.writeString(transpicPath);
		dest.writeString(fileType);
		dest.writeInt(views);
		dest.writeString(playUrl);
		dest.writeInt(isVip);
		// The boolean is written as 1 or 0 with writeInt, matching the read in CREATOR.
		dest.writeInt(needPay?1:0);
		dest.writeString(resourceModuleId);
	}
	
	 /**
	  * True only for another WeiKeDTO whose id and resourceId both match; any other object, null
	  * included, gives false. This object's id and resourceId must be non-null, because equals is
	  * called on them. The other record's values may be null, which simply fails the match.
	  * ArrayList.contains and indexOf on WeiKeDTO lists use this test.
	  */
	 @Override
	    public boolean equals(Object o) {
		 boolean flag = false;
	    	if(o instanceof WeiKeDTO){
	    		WeiKeDTO weike = (WeiKeDTO) o;
	    		if(this.id.equals(weike.getId()) && this.resourceId.equals(weike.getResourceId())){
	        		return true;
	        	}
	    	}
	    	return flag;
	    		
	    }

}
