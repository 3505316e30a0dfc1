package cn.com.belterix.clover.entity;

/**
 * Both precent and percent are kept as separate fields, and each maps only its own key.
 */
public class ActivenessClassItem {

	private long classId;
	private String className;
	/**
	 * Boxed types stay null when a key is absent, so unboxing them directly can throw.
	 */
	private Boolean isManager;
	private Boolean isSupport;
	private Integer order;
	private Double precent;
	private long schoolId;
	private String weekStart;
	private Double percent;
	private Boolean success;
	private String msg;
	
	public long getClassId() {
		return classId;
	}
	public void setClassId(long classId) {
		this.classId = classId;
	}
	public String getClassName() {
		return className;
	}
	public void setClassName(String className) {
		this.className = className;
	}
	public Boolean getIsManager() {
		return isManager;
	}
	public void setIsManager(Boolean isManager) {
		this.isManager = isManager;
	}
	public Boolean getIsSupport() {
		return isSupport;
	}
	public void setIsSupport(Boolean isSupport) {
		this.isSupport = isSupport;
	}
	public Integer getOrder() {
		return order;
	}
	public void setOrder(Integer order) {
		this.order = order;
	}
	public Double getPrecent() {
		return precent;
	}
	public void setPrecent(Double precent) {
		this.precent = precent;
	}
	public long getSchoolId() {
		return schoolId;
	}
	public void setSchoolId(long schoolId) {
		this.schoolId = schoolId;
	}
	public String getWeekStart() {
		return weekStart;
	}
	public void setWeekStart(String weekStart) {
		this.weekStart = weekStart;
	}
	public Double getPercent() {
		return percent;
	}
	public void setPercent(Double percent) {
		this.percent = percent;
	}
	public Boolean getSuccess() {
		return success;
	}
	public void setSuccess(Boolean success) {
		this.success = success;
	}
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	
}
