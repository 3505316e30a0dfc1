/*
 * Carries a grade level's name and id and lets Android pass it between components as a Parcelable,
 * writing and reading the two strings in one fixed order.
 */
package cn.com.belterix.clover.manager.dto;

import android.os.Parcel;
import android.os.Parcelable;

public class PubWeiKeGradDTO implements Parcelable {

	private String levelGradeName;
	private String levelId;
	public String getLevelGradeName() {
		return levelGradeName;
	}
	public void setLevelGradeName(String levelGradeName) {
		this.levelGradeName = levelGradeName;
	}
	public String getLevelId() {
		return levelId;
	}
	public void setLevelId(String levelId) {
		this.levelId = levelId;
	}
	
	/**
	 * Rebuilds an object by reading the name and then the id, the same order writeToParcel writes
	 * them; changing one order without the other swaps the two fields.
	 */
	public static final Parcelable.Creator<PubWeiKeGradDTO> CREATOR = new Parcelable.Creator<PubWeiKeGradDTO>() {
		//将Parcel对象反序列化为PubWeiKeGradDTO
		@Override
		public PubWeiKeGradDTO createFromParcel(Parcel in) {
			PubWeiKeGradDTO pubWeiKeGradDTO = new PubWeiKeGradDTO();
			pubWeiKeGradDTO.levelGradeName = in.readString();
			pubWeiKeGradDTO.levelId = in.readString();
			return pubWeiKeGradDTO;
		}

		//创建指定长度的PubWeiKeGradDTO数组
		@Override
		public PubWeiKeGradDTO[] newArray(int size) {
			return new PubWeiKeGradDTO[size];
		}
	};
	
	
	@Override
	public int describeContents() {
		// Returning 0 declares that the parcel holds no file descriptors.
		return 0;
	}

	/**
	 * 将PubWeiKeGradDTO对象序列化为一个Parcel对象
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(levelGradeName);
		dest.writeString(levelId);
	}

	

}
