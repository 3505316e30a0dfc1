package cn.com.belterix.clover.album.api;

import cn.com.belterix.exception.HttpException;

/**
 * Homework correction endpoints. The teacher id is taken from the logged-in host, not from the
 * arguments.
 */
public interface HomeworkApi {
	
	/**
	 * @param HOST /course/homework/{tid}/correct/{sid}/{hwid}
     *		      tid			老师id
     *		      sid			学生id
     *		      homeworkId	作业id
     *		      path			语音文件路径		
     *		      score			分数
	 */
	public String correctHomework(String suid, String homeworkId, String path, String duration, String score) throws HttpException ;
	
	/**
	 * @param HOST /course/homework/{tuid}/uncorrect/next/{hwId}
     *		      tuid			老师id
     *		      homeworkId	作业id
	 */
	public String nextNncorrect(String homeworkId)throws HttpException;
}
