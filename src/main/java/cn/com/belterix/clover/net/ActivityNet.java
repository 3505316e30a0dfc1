/*
 * Declares the network calls for activities, their opus uploads and results, comments and replies,
 * sign-in and attendance. Every method returns void. Callers that pass an android.os.Handler
 * therefore get outcomes through it rather than a return value. The upload methods take a file
 * path or a ClassFilePathDTO and no handler at all.
 */
package cn.com.belterix.clover.net;

import android.os.Handler;

import cn.com.belterix.clover.manager.dto.ClassFilePathDTO;

import java.io.File;
import java.util.Map;

public interface ActivityNet {

	void requestActivityList(Map<String, Object> map, Handler handler);

	void requestAttendsList(Map<String, Object> map, Handler handler);

	void requestCommentList(Map<String, Object> map, Handler handler);

	/**
	 * Unlike uploadOpusPicture, the picture location here is a String named url rather than
	 * filePath.
	 */
	void uploadOpusResultPicture(Map<String, Object> map, String url);

	void uploadOpusResultVideo(Map<String, Object> map,
			ClassFilePathDTO filePath);

	/**
	 * Takes the user id directly instead of inside a parameter map.
	 */
	void requestOpusResultList(String appUserId, Handler handler);

	void uploadOpusPicture(Map<String, Object> map, String filePath);

	void uploadOpusVideo(Map<String, Object> map, ClassFilePathDTO filePath);

	void uploadOpusResult(Map<String, Object> map, ClassFilePathDTO filePath);

	void requestOpusList(Map<String, Object> map, Handler handler);

	void praiseOpus(String opusId, String appUserId, Handler handler);

	void deleteOpusResult(String appUserId, String opusResultId,
			Handler handler);

	void deleteOpus(String appUserId, String opusId, Handler handler);

	void signIn(String activityId, Handler handler);

	void deleteComment(Map<String, Object> map, Handler handler);
	
	void deleteReply(Map<String, Object> map, Handler handler);

	/**
	 * Request fields go in map and attachments in files, keyed by name. editActivity takes the
	 * same pair plus the id of the activity to change.
	 */
	void publishActivity(Map<String, Object> map, Map<String, File> files,
			Handler handler);

	void editActivity(Map<String, Object> map, Map<String, File> files,
			String activityId, Handler handler);

	void deleteActivity(Map<String, Object> map, Handler handler);

	void attendActivity(Map<String, Object> map, Handler handler);

	void uploadOpus(Map<String, Object> map, ClassFilePathDTO filePath);

	/**
	 * Comments and replies can carry file attachments, the same way activities do.
	 */
	void publishComment(Map<String, Object> map, Map<String, File> files, Handler handler);

	void requesReplyList(Map<String, Object> map, Handler handler);

	void replyComment(Map<String, Object> map, Map<String, File> files, Handler handler);
}
