/*
 * Plain data holder for a growth-record response: five long counters (activity, micro, homework,
 * exam, essay) plus a success flag and a message. The counters start at zero and the flag at false
 * until the setters fill them in.
 */
package cn.com.belterix.clover.album.model;

public class GrowthRecordModel{

	private long activity;
	private long micro;
	private long homework;
	private long exam;
	private long essay;
	/**
	 * Message text that goes with the success flag; it stays null unless set.
	 */
	private String msg;
	private boolean success;
	public boolean isSuccess() {
		return success;
	}
	public void setSuccess(boolean success) {
		this.success = success;
	}
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public long getEssay() {
		return essay;
	}
	public void setEssay(long essay) {
		this.essay = essay;
	}
	public long getActivity() {
		return activity;
	}
	public void setActivity(long activity) {
		this.activity = activity;
	}
	public long getMicro() {
		return micro;
	}
	public void setMicro(long micro) {
		this.micro = micro;
	}
	public long getHomework() {
		return homework;
	}
	public void setHomework(long homework) {
		this.homework = homework;
	}
	public long getExam() {
		return exam;
	}
	public void setExam(long exam) {
		this.exam = exam;
	}

}
