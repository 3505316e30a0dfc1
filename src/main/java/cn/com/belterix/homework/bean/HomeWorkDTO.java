/*
 * Represents one row of a homework list, with identity, name, star and read flags, answer state
 * and counts. Two getters convert on read: content swaps newlines for HTML breaks, and the
 * dateline is scaled from seconds to milliseconds.
 */
package cn.com.belterix.homework.bean;

/**作业实体*/
public class HomeWorkDTO {
	
	private String id;				//作业标识	
	private String name;		    //作业名称
	private int star;				//是否标记
	private String content;			//作业内容
	private long dateline;			//作业创建日期（秒）
	private int readed;          //是否已读
	private int isAnswered;         //是否答复
	/**
	 * stdCount is a String while submitCount and correctedCount are ints, so working out a ratio
	 * needs parsing first.
	 */
	private String stdCount;        //学生人数
	private int submitCount;  	//提交人数
	private int correctedCount;     //已批改人数

	private String homeworkType;
	private int hasCorrected;
	
	public int getReaded() {
		return readed;
	}
	public void setReaded(int readed) {
		this.readed = readed;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getStar() {
		return star;
	}
	public void setStar(int star) {
		this.star = star;
	}
	/**
	 * Same conversion as HomeWorkContentDTO.getContent: "x\ny" reads as "x<br/>y", and null stays
	 * null.
	 */
	public String getContent() {
		if (content != null) {
			return content.replaceAll("\n", "<br/>");
		}
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	/**
	 * Multiplies the stored seconds by 1000, so 1500000000 reads as 1500000000000 ms. Feeding this
	 * result back into setDateline scales it twice.
	 */
	public long getDateline() {
		return dateline * 1000;
	}
	public void setDateline(long dateline) {
		this.dateline = dateline;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getStdCount() {
		return stdCount;
	}
	public void setStdCount(String stdCount) {
		this.stdCount = stdCount;
	}
	public int getSubmitCount() {
		return submitCount;
	}
	public void setSubmitCount(int submitCount) {
		this.submitCount = submitCount;
	}
	public int getCorrectedCount() {
		return correctedCount;
	}
	public void setCorrectedCount(int correctedCount) {
		this.correctedCount = correctedCount;
	}

	public String getHomeworkType() {
		return homeworkType;
	}

	public void setHomeworkType(String homeworkType) {
		this.homeworkType = homeworkType;
	}

	public int getHasCorrected() {
		return hasCorrected;
	}

	public void setHasCorrected(int hasCorrected) {
		this.hasCorrected = hasCorrected;
	}

	public int getIsAnswered() {
		return isAnswered;
	}

	public void setIsAnswered(int isAnswered) {
		this.isAnswered = isAnswered;
	}
}
