/*
 * Declares the announcement service: category lists, paged announcement lists, the column tree
 * with unread data, detail, read statistics, comment fetching, replying and praising, plus
 * building a file download URL. Each network call may throw HttpException, while
 * buildFileDownloadUrl only builds a string.
 */
package cn.com.belterix.announ.api;

import cn.com.belterix.announ.bean.AnnouncementComment;
import cn.com.belterix.announ.bean.AnnouncementDetail;
import cn.com.belterix.announ.bean.AnnouncementOneClassify;
import cn.com.belterix.announ.bean.AnnouncementStatistics;
import cn.com.belterix.announ.bean.ClassifyWithNoread;
import cn.com.belterix.clover.bean.SchoolAnnouncement;
import cn.com.belterix.exception.HttpException;

import java.util.List;

public interface AnnouncementApi {

	public List<AnnouncementOneClassify> getAnnouncementClassify(boolean isCloud) throws HttpException;
	public List<SchoolAnnouncement> getSchoolAnnouncement(String code, String columnId, String start, String pageSize) throws HttpException;
	public ClassifyWithNoread getAnnouncementColumn(String code) throws HttpException;
	public AnnouncementDetail getAnnouncementDetail(String id) throws HttpException;
	public AnnouncementStatistics getAnnouncementStatistics(String id) throws HttpException;
	public AnnouncementComment getAnnouncementComment(String id) throws HttpException;
	/**
	 * Returns the raw response text rather than a parsed object, leaving the caller to read the
	 * outcome.
	 */
	public String replyAnnouncementComment(String id, String parentId, String content) throws HttpException;
	/**
	 * Also returns the unparsed response text.
	 */
	public String praiseAnnouncementComment(String id) throws HttpException;
	/**构建一个文件下载的url
	 * @param filePath
	 *            :文件url
	 * @return :生成的路径*/
	public String buildFileDownloadUrl(String filePath);
}
