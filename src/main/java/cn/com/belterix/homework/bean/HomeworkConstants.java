/*
 * Groups the int and string codes for the homework excellent flag, correction status, submission
 * status, homework type and star mark.
 */
package cn.com.belterix.homework.bean;

public class HomeworkConstants {

	 //是否精选 
	public static final int HOMEORK_EXCELLENT_FALSE = 0;//否
	
	public static final int HOMEORK_EXCELLENT_TRUE = 1;//是
	
	//作业纠正状态
	public static final int CORRECT_STATUS_NOT_CORRECT = 0;//未批改状态

	public static final int CORRECT_STATUS_CORRECTED = 1;//已批改状态
	
	/**
	 * Reject is 10, not 2, so status values aren't contiguous and can't be used as array indexes.
	 */
	public static final int CORRECT_STATUS_REJECT = 10;//打回状态

	/**  
	* 提交状态  
	*/ 
	
	public static final int SUBMIT_STATUS_NOT_SUBMIT = 0;
	
	public static final int SUBMIT_STATUS_HAS_SUBMITED = 1;

	public static final String HOMEWORK_TYPE_ORDINARY = "ordinary";

	public static final String HOMEWORK_TYPE_ENGLISH_READ = "english_read";
	/** 标记 */
	public final static int NO_STAR = 0;
	public final static int STAR =1;
}
