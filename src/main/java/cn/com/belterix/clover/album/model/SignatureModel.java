/*
 * Bean for a signature response: a success flag, a status, a decoration count and three credit
 * fields, all kept as strings except lbCount. Values are stored exactly as set, with no parsing or
 * validation.
 */
package cn.com.belterix.clover.album.model;

public class SignatureModel{
   
	private boolean success;
	private String decorationCount;
	/**
	 * A float, so it can carry fractional values, while decorationCount is a string.
	 */
	private float lbCount;
	private String status;
	private String creditGet;
	private String creditLevel;
	private String creditLast;
	public String getDecorationCount() {
		return decorationCount;
	}
	public void setDecorationCount(String decorationCount) {
		this.decorationCount = decorationCount;
	}
	public float getLbCount() {
		return lbCount;
	}
	public void setLbCount(float lbCount) {
		this.lbCount = lbCount;
	}
	public boolean isSuccess() {
		return success;
	}
	public void setSuccess(boolean success) {
		this.success = success;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getCreditGet() {
		return creditGet;
	}
	public void setCreditGet(String creditGet) {
		this.creditGet = creditGet;
	}
	public String getCreditLevel() {
		return creditLevel;
	}
	public void setCreditLevel(String creditLevel) {
		this.creditLevel = creditLevel;
	}
	public String getCreditLast() {
		return creditLast;
	}
	public void setCreditLast(String creditLast) {
		this.creditLast = creditLast;
	}
	
	
}
