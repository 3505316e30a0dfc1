/*
 * Plain data holder for an outside resource's id, name, str and audio strings, each with a
 * matching getter and setter and null until set.
 */
package cn.com.belterix.clover.bean;

public class ReadResourceItem{
	
	private String outResourceId;
	
	private String outResourceName;
	
	private String outResourceStr;
	
	private String outResourceAudio;

	public String getOutResourceId() {
		return outResourceId;
	}

	public void setOutResourceId(String outResourceId) {
		this.outResourceId = outResourceId;
	}

	public String getOutResourceName() {
		return outResourceName;
	}

	public void setOutResourceName(String outResourceName) {
		this.outResourceName = outResourceName;
	}

	public String getOutResourceStr() {
		return outResourceStr;
	}

	public void setOutResourceStr(String outResourceStr) {
		this.outResourceStr = outResourceStr;
	}

	public String getOutResourceAudio() {
		return outResourceAudio;
	}

	public void setOutResourceAudio(String outResourceAudio) {
		this.outResourceAudio = outResourceAudio;
	}

	
	

}
