package cn.com.belterix.classcenter.api;

import cn.com.belterix.classcenter.active.ActivenessClassItem;
import cn.com.belterix.classcenter.active.ActivenessMyClassesResult;
import cn.com.belterix.classcenter.active.ActivenessPowerResult;
import cn.com.belterix.classcenter.active.ActivenessRankResult;
import cn.com.belterix.clover.album.HttpConnectException;

/**
 * Class "activeness" and support ("zan") calls for the current user. Failures of any kind surface
 * as HttpConnectException.
 */
public interface ActivenessApi {
	
	/**
	 * 获取当前用户所在班级的赞信息
	 * @return
	 * @throws HttpConnectException
	 */
	ActivenessMyClassesResult getMyClassActvnsInfo() throws HttpConnectException;
	
	/**
	 * 点赞动作
	 * @param classId
	 * @return
	 * @throws HttpConnectException 
	 */
	ActivenessClassItem powerClassActvns(String classId) throws HttpConnectException;
	
	/**
	 * 查看某班级某天的点赞情况
	 * @param classId
	 * @param dateTime	时间（秒）
	 * @return
	 * @throws HttpConnectException 
	 */
	ActivenessPowerResult getClassPowerDetail(long classId, long dateTime) throws HttpConnectException;
	
	/**
	 * 获取学校活跃度排行榜（默认排行榜）
	 * @param page
	 * @param limit
	 * @return
	 * @throws HttpConnectException
	 */
	ActivenessRankResult getActvnsRank(Integer page, Integer limit) throws HttpConnectException;
}
