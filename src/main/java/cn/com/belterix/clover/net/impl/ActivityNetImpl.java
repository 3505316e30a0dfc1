/*
 * Sends the activity feature's requests to the server and hands back the parsed replies. Each
 * request method queues a task on the application's executor. The task builds a URL from the
 * mHttpUtils host plus a path containing uid, runs a GET or POST, parses the JSON reply with Gson
 * and posts the bean to the caller's Handler in a Message whose what code names the operation. An
 * HttpException reaches the handler as the empty message 999. The upload methods instead run on
 * the caller's thread and pass a ClassFileDTO, describing the file, target URL and form fields, to
 * the application's remote manager. uid is read once in the constructor and shared by every
 * request built afterwards.
 */
package cn.com.belterix.clover.net.impl;

import android.os.Handler;
import android.os.Message;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.activity.bean.ActivityListBean;
import cn.com.belterix.activity.bean.AttendListBean;
import cn.com.belterix.activity.bean.BriefReplyBean;
import cn.com.belterix.activity.bean.CheckSucceedBean;
import cn.com.belterix.activity.bean.CommentListBean;
import cn.com.belterix.activity.bean.EditActivityBean;
import cn.com.belterix.activity.bean.OpusListBean;
import cn.com.belterix.activity.bean.OpusPraise;
import cn.com.belterix.activity.bean.ReplyBackBean;
import cn.com.belterix.clover.entity.MsgResult;
import cn.com.belterix.clover.manager.dto.ClassFileDTO;
import cn.com.belterix.clover.manager.dto.ClassFilePathDTO;
import cn.com.belterix.clover.net.ActivityNet;
import cn.com.belterix.exception.HttpException;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tools.HttpUtils;
import com.tools.FileUtils;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ActivityNetImpl implements ActivityNet {
	/**
	 * Supplies the host prefix, formatUrl and the GET/POST helpers, and is shared by all tasks
	 * that may run concurrently on the executor.
	 */
	private HttpUtils mHttpUtils;
	/**
	 * Gives access to the executor the tasks run on and to the host whose id becomes uid, and is
	 * passed into each HTTP call.
	 */
	private AppContext mApplication;
	/**
	 * Copied from the host once, at construction, and placed in URL paths and most parameter maps;
	 * a later change to the host's id is not seen by this instance.
	 */
	private String uid;

	/**
	 * Both fields are assigned before initId runs because initId reads mApplication; getHost()
	 * must already return a non-null host here.
	 */
	public ActivityNetImpl(AppContext application, HttpUtils mHttpUtils) {
		this.mApplication = application;
		this.mHttpUtils = mHttpUtils;
		initId();
	}

	private void initId() {
		uid = mApplication.getHost().getId();
	}

	/**
	 * <p>Title: 获得请求的map数据.</p>   
	 * <p>Description: 公共参数的存储</p>
	 */
	private Map<String, Object> initMap() {
		// A new map on every call, so concurrent tasks never share or see each other's parameters.
		Map<String, Object> paraMap = new HashMap<String, Object>();
		return paraMap;
	}

	/**
	 * Fetches the activity list with a GET on .../activity/{uid}/list, sending uid plus the
	 * caller's params as query data; the reply is parsed as ActivityListBean and sent as what=1.
	 */
	@Override
	public void requestActivityList(final Map<String, Object> params,
			final Handler handler) {
		// The work is queued on the executor, so this method returns at once and the result
		// arrives later through handler on that handler's own thread.
		mApplication.getExecutor().execute(new Runnable() {

			@Override
			public void run() {
				String url = new StringBuilder(String.valueOf(mHttpUtils.getHost()))
						.append("services/lexin/activity/").append(uid)
						.append("/list").toString();
				Map<String, Object> paraMap = initMap();
				// uid goes in first, so a uid entry in params replaces it during putAll.
				paraMap.put("uid", uid);
				if (params != null) {
					paraMap.putAll(params);
				}
				// The merged map is passed to formatUrl, and the returned string is the URL that
				// gets requested.
				url = mHttpUtils.formatUrl(url, paraMap);
				try {
					// This call blocks the executor thread; an HttpException thrown here skips
					// parsing and goes to the 999 branch.
					String result = mHttpUtils.httpGetForString(mApplication,
							url);
					Gson gson = new Gson();
					ActivityListBean ent = gson.fromJson(result,
							ActivityListBean.class);
					// Message.obtain reuses a pooled Message; the handler can tell results apart
					// only by what, so code 1 must match the caller's handling.
					Message msg = Message.obtain();
					msg.what = 1;
					msg.obj = ent;
					handler.sendMessage(msg);
				} catch (HttpException e) {
					// An HttpException becomes the empty message 999 with no payload; this code is
					// the same for every request in this class.
					handler.sendEmptyMessage(999);
				} catch (Exception e) {
					// Any other exception, such as Gson rejecting the reply, is only printed, and
					// the handler receives no message for this request.
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Posts to .../activity/{uid}/save with the merged map as form fields and the files map as
	 * attachments; the reply is parsed as ActivityListBean and sent as what=2.
	 */
	@Override
	public void publishActivity(final Map<String, Object> params,
			final Map<String, File> files, final Handler handler) {
		mApplication.getExecutor().execute(new Runnable() {

			@Override
			public void run() {
				String url = new StringBuilder(String.valueOf(mHttpUtils.getHost()))
						.append("services/lexin/activity/").append(uid)
						.append("/save").toString();
				Map<String, Object> paraMap = initMap();
				paraMap.put("uid", uid);
				if (params != null) {
					paraMap.putAll(params);
				}
				try {
					String result = mHttpUtils.httpPostForString(mApplication,
							url, paraMap, files);
					Gson gson = new Gson();
					ActivityListBean ent = gson.fromJson(result,
							ActivityListBean.class);
					Message msg = Message.obtain();
					msg.what = 2;
					msg.obj = ent;
					handler.sendMessage(msg);
				} catch (HttpException e) {
					handler.sendEmptyMessage(999);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Follows the same flow as publishActivity, but id is put into the path .../edit/{id}, the
	 * reply is parsed as EditActivityBean and the code is 14.
	 */
	@Override
	public void editActivity(final Map<String, Object> params,
			final Map<String, File> files, final String id,
			final Handler handler) {
		mApplication.getExecutor().execute(new Runnable() {

			@Override
			public void run() {
				String url = new StringBuilder(String.valueOf(mHttpUtils.getHost()))
						.append("services/lexin/activity/").append(uid)
						.append("/edit/").append(id).toString();
				Map<String, Object> paraMap = initMap();
				paraMap.put("uid", uid);
				if (params != null) {
					paraMap.putAll(params);
				}
				try {
					String result = mHttpUtils.httpPostForString(mApplication,
							url, paraMap, files);
					Gson gson = new Gson();
					EditActivityBean ent = gson.fromJson(result,
							EditActivityBean.class);
					Message msg = Message.obtain();
					msg.what = 14;
					msg.obj = ent;
					handler.sendMessage(msg);
				} catch (HttpException e) {
					handler.sendEmptyMessage(999);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Lists an activity's discussion. params' id fills the path .../discuss/{id}/list and is also
	 * sent as query data; a missing id puts the text null in the path. The reply is parsed as
	 * CommentListBean and sent as what=3.
	 */
	@Override
	public void requestCommentList(final Map<String, Object> params,
			final Handler handler) {
		mApplication.getExecutor().execute(new Runnable() {

			@Override
			public void run() {
				String url = new StringBuilder(String.valueOf(mHttpUtils.getHost()))
						.append("services/lexin/activity/").append(uid)
						.append("/discuss/").append(params.get("id"))
						.append("/list").toString();
				Map<String, Object> paraMap = initMap();
				paraMap.put("uid", uid);
				// noHtml=1 is added before putAll, so a noHtml entry in params overrides it.
				paraMap.put("noHtml", 1);
				if (params != null) {
					paraMap.putAll(params);
				}
				url = mHttpUtils.formatUrl(url, paraMap);
				try {
					String result = mHttpUtils.httpGetForString(mApplication,
							url);
					Gson gson = new Gson();
					CommentListBean ent = gson.fromJson(result,
							CommentListBean.class);
					Message msg = Message.obtain();
					msg.what = 3;
					msg.obj = ent;
					handler.sendMessage(msg);
				} catch (HttpException e) {
					handler.sendEmptyMessage(999);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Sends a GET to .../attend/{id} with uid and params as query data; the reply is parsed as
	 * ActivityListBean and sent as what=4.
	 */
	@Override
	public void attendActivity(final Map<String, Object> params,
			final Handler handler) {
		mApplication.getExecutor().execute(new Runnable() {

			@Override
			public void run() {
				String url = new StringBuilder(String.valueOf(mHttpUtils.getHost()))
						.append("services/lexin/activity/").append(uid)
						.append("/attend/").append(params.get("id")).toString();
				Map<String, Object> paraMap = initMap();
				paraMap.put("uid", uid);
				if (params != null) {
					paraMap.putAll(params);
				}
				url = mHttpUtils.formatUrl(url, paraMap);
				try {
					String result = mHttpUtils.httpGetForString(mApplication,
							url);
					Gson gson = new Gson();
					ActivityListBean ent = gson.fromJson(result,
							ActivityListBean.class);
					Message msg = Message.obtain();
					msg.what = 4;
					msg.obj = ent;
					handler.sendMessage(msg);
				} catch (HttpException e) {
					handler.sendEmptyMessage(999);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});
	}

	/**
	 * Posts a comment, with optional files, to .../discuss/{id}/save; the reply is parsed as
	 * ActivityListBean and sent as what=5.
	 */
	@Override
	public void publishComment(final Map<String, Object> params,
			final Map<String, File> files, final Handler handler) {
		mApplication.getExecutor().execute(new Runnable() {

			@Override
			public void run() {
				String url = new StringBuilder(String.valueOf(mHttpUtils.getHost()))
						.append("services/lexin/activity/").append(uid)
						.append("/discuss/").append(params.get("id"))
						.append("/save").toString();
				Map<String, Object> paraMap = initMap();
				paraMap.put("uid", uid);
				if (params != null) {
					paraMap.putAll(params);
				}
				try {
					String result = mHttpUtils.httpPostForString(mApplication,
							url, paraMap, files);
					Gson gson = new Gson();
					ActivityListBean ent = gson.fromJson(result,
							ActivityListBean.class);
					Message msg = Message.obtain();
					msg.what = 5;
					msg.obj = ent;
					handler.sendMessage(msg);
				} catch (HttpException e) {
					handler.sendEmptyMessage(999);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Uses a user route, .../user/{uid}/{moduleId}/feedcomment, with moduleId taken from params;
	 * the reply is parsed as ReplyBackBean and sent as what=6.
	 */
	@Override
	public void replyComment(final Map<String, Object> params,
			final Map<String, File> files, final Handler handler) {
		mApplication.getExecutor().execute(new Runnable() {

			@Override
			public void run() {
				String url = new StringBuilder(String.valueOf(mHttpUtils.getHost()))
						.append("services/lexin/user/").append(uid)
						.append("/").append(params.get("moduleId"))
						.append("/feedcomment").toString();
				Map<String, Object> paraMap = initMap();
				paraMap.put("uid", uid);
				if (params != null) {
					paraMap.putAll(params);
				}
				try {
					String result = mHttpUtils.httpPostForString(mApplication,
							url, paraMap, files);
					Gson gson = new Gson();
					ReplyBackBean ent = gson.fromJson(result,
							ReplyBackBean.class);
					Message msg = Message.obtain();
					msg.what = 6;
					msg.obj = ent;
					handler.sendMessage(msg);
				} catch (HttpException e) {
					handler.sendEmptyMessage(999);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Pages through forum comments; the path is built from params' id and page and contains no
	 * uid.
	 */
	@Override
	public void requesReplyList(final Map<String, Object> params,
			final Handler handler) {
		mApplication.getExecutor().execute(new Runnable() {

			@Override
			public void run() {
				String url = new StringBuilder(String.valueOf(mHttpUtils.getHost()))
						.append("services/lexin/activity_forum/")
						.append(params.get("id"))
						.append("/comments/").append(params.get("page"))
						.toString();
				// No uid entry is added here, so only the caller's params are sent as query data,
				// and they include id and page a second time.
				Map<String, Object> paraMap = initMap();
				if (params != null) {
					paraMap.putAll(params);
				}
				url = mHttpUtils.formatUrl(url, paraMap);
				try {
					String result = mHttpUtils.httpGetForString(mApplication,
							url);
					Gson gson = new Gson();
					// The TypeToken keeps the List<BriefReplyBean> element type that erasure would
					// drop, so Gson builds BriefReplyBean items rather than generic maps; the list
					// is sent as what=7.
					Type type = new TypeToken<List<BriefReplyBean>>() {
					}.getType();
					List<BriefReplyBean> ent = gson.fromJson(result, type);
					Message msg = Message.obtain();
					msg.what = 7;
					msg.obj = ent;
					handler.sendMessage(msg);
				} catch (HttpException e) {
					handler.sendEmptyMessage(999);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Deletes with a GET on .../activity/{uid}/{id}/delete; the reply is parsed as
	 * CheckSucceedBean and sent as what=8.
	 */
	@Override
	public void deleteActivity(final Map<String, Object> params,
			final Handler handler) {
		mApplication.getExecutor().execute(new Runnable() {

			@Override
			public void run() {
				String url = new StringBuilder(String.valueOf(mHttpUtils.getHost()))
						.append("services/lexin/activity/").append(uid)
						.append("/").append(params.get("id")).append("/delete")
						.toString();
				Map<String, Object> paraMap = initMap();
				paraMap.put("uid", uid);
				if (params != null) {
					paraMap.putAll(params);
				}
				url = mHttpUtils.formatUrl(url, paraMap);
				try {
					String result = mHttpUtils.httpGetForString(mApplication,
							url);
					Gson gson = new Gson();
					CheckSucceedBean ent = gson.fromJson(result,
							CheckSucceedBean.class);
					Message msg = Message.obtain();
					msg.what = 8;
					msg.obj = ent;
					handler.sendMessage(msg);
				} catch (HttpException e) {
					handler.sendEmptyMessage(999);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Needs both activityId and id in params. For example, uid 42, activityId 7 and id 31 give
	 * .../activity/42/7/discuss/31/delete. The reply is parsed as CheckSucceedBean and sent as
	 * what=9.
	 */
	@Override
	public void deleteComment(final Map<String, Object> params,
			final Handler handler) {
		mApplication.getExecutor().execute(new Runnable() {

			@Override
			public void run() {
				String url = new StringBuilder(String.valueOf(mHttpUtils.getHost()))
						.append("services/lexin/activity/").append(uid)
						.append("/").append(params.get("activityId"))
						.append("/discuss/").append(params.get("id"))
						.append("/delete").toString();
				Map<String, Object> paraMap = initMap();
				paraMap.put("uid", uid);
				if (params != null) {
					paraMap.putAll(params);
				}
				url = mHttpUtils.formatUrl(url, paraMap);
				try {
					String result = mHttpUtils.httpGetForString(mApplication,
							url);
					Gson gson = new Gson();
					CheckSucceedBean ent = gson.fromJson(result,
							CheckSucceedBean.class);
					Message msg = Message.obtain();
					msg.what = 9;
					msg.obj = ent;
					handler.sendMessage(msg);
				} catch (HttpException e) {
					handler.sendEmptyMessage(999);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Only params' commentId is used, in the path .../user/{uid}/comment/{commentId}/delete.
	 */
	@Override
	public void deleteReply(final Map<String, Object> params,
			final Handler handler) {
		mApplication.getExecutor().execute(new Runnable() {

			@Override
			public void run() {
				String url = new StringBuilder(String.valueOf(mHttpUtils.getHost()))
						.append("services/lexin/user/").append(uid)
						.append("/comment/").append(params.get("commentId"))
						.append("/delete").toString();
				// The map stays empty, so neither uid nor any other params entry reaches
				// formatUrl; the reply is sent as what=10.
				Map<String, Object> paraMap = initMap();
				url = mHttpUtils.formatUrl(url, paraMap);
				try {
					String result = mHttpUtils.httpGetForString(mApplication,
							url);
					Gson gson = new Gson();
					CheckSucceedBean ent = gson.fromJson(result,
							CheckSucceedBean.class);
					Message msg = Message.obtain();
					msg.what = 10;
					msg.obj = ent;
					handler.sendMessage(msg);
				} catch (HttpException e) {
					handler.sendEmptyMessage(999);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Sends a GET to .../attend/{id}/list; the reply is parsed as AttendListBean and sent as
	 * what=11.
	 */
	@Override
	public void requestAttendsList(final Map<String, Object> params,
			final Handler handler) {
		mApplication.getExecutor().execute(new Runnable() {

			@Override
			public void run() {
				String url = new StringBuilder(String.valueOf(mHttpUtils.getHost()))
						.append("services/lexin/activity/").append(uid)
						.append("/attend/").append(params.get("id"))
						.append("/list").toString();
				Map<String, Object> paraMap = initMap();
				paraMap.put("uid", uid);
				if (params != null) {
					paraMap.putAll(params);
				}
				url = mHttpUtils.formatUrl(url, paraMap);
				try {
					String result = mHttpUtils.httpGetForString(mApplication,
							url);
					Gson gson = new Gson();
					AttendListBean ent = gson.fromJson(result,
							AttendListBean.class);
					Message msg = Message.obtain();
					msg.what = 11;
					msg.obj = ent;
					handler.sendMessage(msg);
				} catch (HttpException e) {
					handler.sendEmptyMessage(999);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Sends a GET to .../result/{id}/list; the reply is parsed as OpusListBean and sent as
	 * what=12. requestOpusResultList sends the same code, so a handler serving both cannot tell
	 * them apart by what.
	 */
	@Override
	public void requestOpusList(final Map<String, Object> params,
			final Handler handler) {
		mApplication.getExecutor().execute(new Runnable() {

			@Override
			public void run() {
				String url = new StringBuilder(String.valueOf(mHttpUtils.getHost()))
						.append("services/lexin/activity/").append(uid)
						.append("/result/")
						.append(params.get("id"))
						.append("/list").toString();
				Map<String, Object> paraMap = initMap();
				paraMap.put("uid", uid);
				if (params != null) {
					paraMap.putAll(params);
				}
				url = mHttpUtils.formatUrl(url, paraMap);
				try {
					String result = mHttpUtils.httpGetForString(mApplication,
							url);
					Gson gson = new Gson();
					OpusListBean bean = gson.fromJson(result,
							OpusListBean.class);
					Message msg = Message.obtain();
					msg.what = 12;
					msg.obj = bean;
					handler.sendMessage(msg);
				} catch (HttpException e) {
					handler.sendEmptyMessage(999);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Runs on the caller's thread, makes no network call itself and reports to no handler: it
	 * fills a ClassFileDTO and passes it to the remote manager. params must be non-null because
	 * its id is read for the URL.
	 */
	@Override
	public void uploadOpus(final Map<String, Object> params,
			ClassFilePathDTO filePath) {
		String url = new StringBuilder(String.valueOf(mHttpUtils.getHost()))
				.append("services/lexin/activity/").append(uid)
				.append("/result/").append(params.get("id"))
				.append("/save").toString();
		Map<String, Object> paraMap = initMap();
		paraMap.put("uid", uid);
		if (params != null) {
			paraMap.putAll(params);
		}
		// 保存到网络
		ClassFileDTO remotes = new ClassFileDTO();
		// Model id 3 is set by all three .../result/{id}/save uploads; the .../achievement uploads
		// set 5.
		remotes.setModelId(3);
		remotes.setUrl(url);
		remotes.setFilePath(filePath.getPath());
		remotes.setAction("upload");
		remotes.setResName(filePath.getName());
		remotes.setSuffix(filePath.getSuffix());
		// A random UUID gives each upload descriptor its own id, even for repeated uploads of the
		// same file.
		UUID uuid = UUID.randomUUID();
		remotes.setId(uuid.toString());
		remotes.setSize(filePath.getSize());
		// File type 0 here; the picture variant sets 1 and the video variant sets 2, with the same
		// URL and fields.
		remotes.setFileType(0);
		remotes.setUid(uid);
		remotes.setParamas(paraMap);
		// The remote manager is reached through AppContext.getInstance(), not mApplication; the
		// DTO's URL already carries uid and the activity id.
		AppContext.getInstance().getRemoteManager().remoteLoad(remotes);
	}

	@Override
	public void uploadOpusPicture(final Map<String, Object> params,
			String filePath) {
		// Takes a plain path string instead of a ClassFilePathDTO, so the name, suffix and size
		// are worked out from the file here.
		String url = new StringBuilder(String.valueOf(mHttpUtils.getHost()))
				.append("services/lexin/activity/").append(uid)
				.append("/result/").append(params.get("id"))
				.append("/save").toString();
		Map<String, Object> paraMap = initMap();
		paraMap.put("uid", uid);
		if (params != null) {
			paraMap.putAll(params);
		}
		// 保存到网络
		ClassFileDTO remotes = new ClassFileDTO();
		remotes.setModelId(3);
		remotes.setUrl(url);
		remotes.setFilePath(filePath);
		remotes.setAction("upload");
		// For example, "/sdcard/img/photo.jpg" gives name "photo" and suffix "jpg". A file name
		// with no "." is taken whole.
		String name = FileUtils.getFileName(new File(filePath));
		remotes.setResName(name);
		remotes.setSuffix(filePath.substring(filePath.lastIndexOf(".") + 1));
		UUID uuid = UUID.randomUUID();
		remotes.setId(uuid.toString());
		File file = new File(filePath);
		// The size is set only when the file exists; for a missing path, setSize is never called.
		if (file.exists()) {
			remotes.setSize(file.length());
		}
		// File type 1 is set by both picture uploads.
		remotes.setFileType(1);
		remotes.setUid(uid);
		remotes.setParamas(paraMap);
		AppContext.getInstance().getRemoteManager().remoteLoad(remotes);
	}

	@Override
	public void uploadOpusVideo(final Map<String, Object> params,
			ClassFilePathDTO filePath) {
		// Identical to uploadOpus except for file type 2.
		String url = new StringBuilder(String.valueOf(mHttpUtils.getHost()))
				.append("services/lexin/activity/").append(uid)
				.append("/result/").append(params.get("id"))
				.append("/save").toString();
		Map<String, Object> paraMap = initMap();
		paraMap.put("uid", uid);
		if (params != null) {
			paraMap.putAll(params);
		}
		// 保存到网络
		ClassFileDTO remotes = new ClassFileDTO();
		remotes.setModelId(3);
		remotes.setUrl(url);
		remotes.setFilePath(filePath.getPath());
		remotes.setAction("upload");
		remotes.setResName(filePath.getName());
		remotes.setSuffix(filePath.getSuffix());
		UUID uuid = UUID.randomUUID();
		remotes.setId(uuid.toString());
		remotes.setSize(filePath.getSize());
		remotes.setFileType(2);
		remotes.setUid(uid);
		remotes.setParamas(paraMap);
		AppContext.getInstance().getRemoteManager().remoteLoad(remotes);
	}

	/**
	 * Takes the ids as strings, not a map: uid 42, activityId 7 and opusId 9 give
	 * .../activity/42/7/result/9/delete. No query data is added. The reply is parsed as
	 * CheckSucceedBean and sent as what=13.
	 */
	@Override
	public void deleteOpus(final String activityId, final String opusId,
			final Handler handler) {
		mApplication.getExecutor().execute(new Runnable() {

			@Override
			public void run() {
				String url = new StringBuilder(String.valueOf(mHttpUtils.getHost()))
						.append("services/lexin/activity/").append(uid)
						.append("/").append(activityId)
						.append("/result/").append(opusId).append("/delete")
						.toString();
				try {
					String result = mHttpUtils.httpGetForString(mApplication,
							url);
					Gson gson = new Gson();
					CheckSucceedBean ent = gson.fromJson(result,
							CheckSucceedBean.class);
					Message msg = Message.obtain();
					msg.what = 13;
					msg.obj = ent;
					handler.sendMessage(msg);
				} catch (HttpException e) {
					handler.sendEmptyMessage(999);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Sends a GET to .../achievement/{activityId} with no query data; the reply is parsed as
	 * OpusListBean under what=12, the same bean and code as requestOpusList.
	 */
	@Override
	public void requestOpusResultList(final String activityId,
			final Handler handler) {
		mApplication.getExecutor().execute(new Runnable() {

			@Override
			public void run() {
				String url = new StringBuilder(String.valueOf(mHttpUtils.getHost()))
						.append("services/lexin/activity/")
						.append(uid)
						.append("/achievement/").append(activityId).toString();
				try {
					String result = mHttpUtils.httpGetForString(mApplication,
							url);
					Gson gson = new Gson();
					OpusListBean bean = gson.fromJson(result,
							OpusListBean.class);
					Message msg = Message.obtain();
					msg.what = 12;
					msg.obj = bean;
					handler.sendMessage(msg);
				} catch (HttpException e) {
					handler.sendEmptyMessage(999);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Mirrors uploadOpus but targets .../achievement/{id}/save with model id 5; the file type is
	 * 0.
	 */
	@Override
	public void uploadOpusResult(final Map<String, Object> params,
			ClassFilePathDTO filePath) {
		String url = new StringBuilder(String.valueOf(mHttpUtils.getHost()))
				.append("services/lexin/activity/").append(uid)
				.append("/achievement/").append(params.get("id"))
				.append("/save").toString();
		Map<String, Object> paraMap = initMap();
		paraMap.put("uid", uid);
		if (params != null) {
			paraMap.putAll(params);
		}
		// 保存到网络
		ClassFileDTO remotes = new ClassFileDTO();
		remotes.setModelId(5);
		remotes.setUrl(url);
		remotes.setFilePath(filePath.getPath());
		remotes.setAction("upload");
		remotes.setResName(filePath.getName());
		remotes.setSuffix(filePath.getSuffix());
		UUID uuid = UUID.randomUUID();
		remotes.setId(uuid.toString());
		remotes.setSize(filePath.getSize());
		remotes.setFileType(0);
		remotes.setUid(uid);
		remotes.setParamas(paraMap);
		AppContext.getInstance().getRemoteManager().remoteLoad(remotes);
	}

	/**
	 * Mirrors uploadOpusPicture but targets .../achievement/{id}/save with model id 5.
	 */
	@Override
	public void uploadOpusResultPicture(final Map<String, Object> params,
			String filePath) {
		String url = new StringBuilder(String.valueOf(mHttpUtils.getHost()))
				.append("services/lexin/activity/").append(uid)
				.append("/achievement/").append(params.get("id"))
				.append("/save").toString();
		Map<String, Object> paraMap = initMap();
		paraMap.put("uid", uid);
		if (params != null) {
			paraMap.putAll(params);
		}
		// 保存到网络
		ClassFileDTO remotes = new ClassFileDTO();
		remotes.setModelId(5);
		remotes.setUrl(url);
		remotes.setFilePath(filePath);
		remotes.setAction("upload");
		String name = FileUtils.getFileName(new File(filePath));
		remotes.setResName(name);
		// The suffix is everything after the last dot: for /sdcard/a/b.png lastIndexOf gives 11,
		// so substring(12) yields png; with no dot, -1 + 1 = 0 and the whole path is kept.
		remotes.setSuffix(filePath.substring(filePath.lastIndexOf(".") + 1));
		UUID uuid = UUID.randomUUID();
		remotes.setId(uuid.toString());
		File file = new File(filePath);
		if (file.exists()) {
			remotes.setSize(file.length());
		}
		remotes.setFileType(1);
		remotes.setUid(uid);
		remotes.setParamas(paraMap);
		AppContext.getInstance().getRemoteManager().remoteLoad(remotes);
	}

	/**
	 * Mirrors uploadOpusVideo on the .../achievement route, with model id 5 and file type 2.
	 */
	@Override
	public void uploadOpusResultVideo(final Map<String, Object> params,
			ClassFilePathDTO filePath) {
		String url = new StringBuilder(String.valueOf(mHttpUtils.getHost()))
				.append("services/lexin/activity/").append(uid)
				.append("/achievement/").append(params.get("id"))
				.append("/save").toString();
		Map<String, Object> paraMap = initMap();
		paraMap.put("uid", uid);
		if (params != null) {
			paraMap.putAll(params);
		}
		// 保存到网络
		ClassFileDTO remotes = new ClassFileDTO();
		remotes.setModelId(5);
		remotes.setUrl(url);
		remotes.setFilePath(filePath.getPath());
		remotes.setAction("upload");
		remotes.setResName(filePath.getName());
		remotes.setSuffix(filePath.getSuffix());
		UUID uuid = UUID.randomUUID();
		remotes.setId(uuid.toString());
		remotes.setSize(filePath.getSize());
		remotes.setFileType(2);
		remotes.setUid(uid);
		remotes.setParamas(paraMap);
		AppContext.getInstance().getRemoteManager().remoteLoad(remotes);
	}

	/**
	 * Sends a GET to .../achievement/{activityId}/remove; the reply is parsed as CheckSucceedBean
	 * and sent as what=13, the code deleteOpus also uses.
	 */
	@Override
	public void deleteOpusResult(final String activityId,
			final String opusId, final Handler handler) {
		mApplication.getExecutor().execute(new Runnable() {

			@Override
			public void run() {
				String url = new StringBuilder(String.valueOf(mHttpUtils.getHost()))
						.append("services/lexin/activity/").append(uid)
						.append("/achievement/").append(activityId)
						.append("/remove").toString();
				try {
					String result = mHttpUtils.httpGetForString(mApplication,
							url);
					Gson gson = new Gson();
					CheckSucceedBean ent = gson.fromJson(result,
							CheckSucceedBean.class);
					Message msg = Message.obtain();
					msg.what = 13;
					msg.obj = ent;
					handler.sendMessage(msg);
				} catch (HttpException e) {
					handler.sendEmptyMessage(999);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Sends a GET to .../activity/{uid}/{opusId}/love; the reply is parsed as OpusPraise and sent
	 * as what=15.
	 */
	@Override
	public void praiseOpus(final String activityId, final String opusId,
			final Handler handler) {
		mApplication.getExecutor().execute(new Runnable() {

			@Override
			public void run() {
				String url = new StringBuilder(String.valueOf(mHttpUtils.getHost()))
						.append("services/lexin/activity/").append(uid)
						.append("/").append(opusId).append("/love").toString();
				try {
					String result = mHttpUtils.httpGetForString(mApplication,
							url);
					Gson gson = new Gson();
					OpusPraise ent = gson.fromJson(result,
							OpusPraise.class);
					Message msg = Message.obtain();
					msg.what = 15;
					msg.obj = ent;
					handler.sendMessage(msg);
				} catch (HttpException e) {
					handler.sendEmptyMessage(999);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Posts to .../career/{uid}/qiandao/{activityId}; the reply is parsed as MsgResult and sent as
	 * what=16.
	 */
	@Override
	public void signIn(final String activityId, final Handler handler) {
		mApplication.getExecutor().execute(new Runnable() {

			@Override
			public void run() {
				String url = new StringBuilder(String.valueOf(mHttpUtils.getHost()))
						.append("services/lexin/career/").append(uid)
						.append("/qiandao/").append(activityId).toString();
				try {
					// Uses the POST overload without a files argument and passes null as the field
					// map, so no form fields are sent.
					String result = mHttpUtils.httpPostForString(mApplication,
							url, null);
					Gson gson = new Gson();
					MsgResult ent = gson.fromJson(result, MsgResult.class);
					Message msg = Message.obtain();
					msg.what = 16;
					msg.obj = ent;
					handler.sendMessage(msg);
				} catch (Exception e) {
					handler.sendEmptyMessage(999);
				}
			}
		});
	}

}
