/*
 * Pairs a level id with its grade name, and toTrans copies them into a new SiftDTO with levelId as
 * id and levelGradeName as name.
 */
package cn.com.belterix.clover.manager.dto;

public class LevelSiftDTO {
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
	
	public SiftDTO toTrans(){
		SiftDTO s = new SiftDTO();
		s.setId(levelId);
		s.setName(levelGradeName);
		return s;
	}
}
