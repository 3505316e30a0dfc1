/*
 * Gson target for a reply whose name is zc, wrapping the single CaptureEquip record that the
 * detail screen displays.
 */
package cn.com.belterix.property;

public class CaptureResultZc {
	
	private String name;
	private CaptureEquip value;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public CaptureEquip getValue() {
		return value;
	}

	public void setValue(CaptureEquip value) {
		this.value = value;
	}
	
	
}
