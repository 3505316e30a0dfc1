/*
 * Wraps a remote personal file store behind the OnlineDiskApi methods: folder listing, search,
 * folder and file naming, received items, sharing, the recycle bin, space queries and uploads.
 * Nearly every method follows one path: append a fixed endpoint to baseUrl, fill a parameter map,
 * POST it with the shared token through httpUtils, and, when the reply passes StringUtils.isJson,
 * let Gson turn it into the method's result bean. A reply that fails that check leaves the freshly
 * constructed empty bean as the return value, and any exception raised inside the request or
 * parsing is rethrown wrapped in HttpConnectException. getDownloadURL and getImageThumb only build
 * strings, and uploadFiles hands a descriptor to the app's remote manager instead of posting
 * itself.
 */
package cn.com.belterix.onlinedisk.api;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.manager.dto.ClassFileDTO;
import cn.com.belterix.clover.manager.dto.ClassFilePathDTO;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.onlinedisk.bean.OnlineDiskFileBean;
import cn.com.belterix.onlinedisk.bean.OnlineDiskFileListResult;
import cn.com.belterix.onlinedisk.bean.OnlineDiskMsgResult;
import cn.com.belterix.onlinedisk.bean.OnlineDiskReceiveDetail;
import cn.com.belterix.onlinedisk.bean.OnlineDiskSpaceResult;
import cn.com.belterix.onlinedisk.bean.OnlinediskShareUrlResult;
import cn.com.belterix.util.StringUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tools.HttpUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class OnlineDiskApiImpl implements OnlineDiskApi {

	/**
	 * Endpoint prefix that every request URL starts with; copied from Constants.leXueHost once, in
	 * the constructor, so a later reassignment of that constant is not seen by an existing
	 * instance.
	 */
	private String baseUrl;
	/**
	 * Credential passed as the first argument of every httpPostForString call; like baseUrl it is
	 * read once from Constants at construction.
	 */
	private String token;

	/**
	 * Shared HTTP helper that performs every POST in this class; it is looked up from the bean
	 * factory rather than created here.
	 */
	private HttpUtils httpUtils;

	/**
	 * All three fields are filled up front, so BeanFactoryProxy must already hold a bean named
	 * httpUtils when this object is built; a bean of another type fails the cast with
	 * ClassCastException.
	 */
	public OnlineDiskApiImpl() {
		super();
		this.baseUrl = Constants.leXueHost;
		this.token = Constants.leXueToken;
		this.httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
	}

	/**
	 * Lists one page of a folder's contents; page and limit are passed through unchanged, with no
	 * range check here.
	 */
	@Override
	public OnlineDiskFileListResult getAllFileList(String parentId,
			int page, int limit) throws HttpConnectException {
		OnlineDiskFileListResult result = new OnlineDiskFileListResult();
		String url = baseUrl + "/resource/personal/folder/content.do";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("folderId", parentId);
		params.put("page", page);
		params.put("limit", limit);
		// mobile and orderBy are fixed values added to every folder listing, so callers cannot
		// change the sort key through this method.
		params.put("mobile", true);
		params.put("orderBy", "xgrq");

		try {
			// Posts with the current AppContext instance, so the app context must exist before any
			// call; every request method below uses this same call shape.
			String jsonString=httpUtils.httpPostForString(token,
	    			 AppContext.getInstance(), url, params);
			// A reply that fails the isJson check is not treated as an error: the method returns
			// the empty bean created above, so callers cannot tell it from an empty listing by the
			// return value alone.
			if (StringUtils.isJson(jsonString)) {
				Gson gson = new Gson();
				// The anonymous TypeToken hands Gson the target type; for a non-generic bean like
				// this one it has the same effect as passing the class.
				result = gson.fromJson(jsonString,
						new TypeToken<OnlineDiskFileListResult>() {
						}.getType());
			}
		} catch (Exception e) {
			// Wraps every exception from the request and from Gson parsing alike, so a malformed
			// JSON body surfaces as HttpConnectException just as a connection failure does.
			throw new HttpConnectException(e);
		}
		return result;
	}

	@Override
	public OnlineDiskFileListResult searchFileList(String searchParam, int page,
			int limit) throws HttpConnectException {
		OnlineDiskFileListResult result = new OnlineDiskFileListResult();
		// Searches the personal store as a whole rather than one folder, so no folder id is sent;
		// searchParam goes as given.
		String url = baseUrl + "/resource/personal/search.do";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("searchParam", searchParam);
		params.put("page", page);
		params.put("limit", limit);

		try {
			String jsonString=httpUtils.httpPostForString(token,
	    			 AppContext.getInstance(), url, params);
			
			if (StringUtils.isJson(jsonString)) {
				Gson gson = new Gson();
				result = gson.fromJson(jsonString,
						new TypeToken<OnlineDiskFileListResult>() {
						}.getType());
			}
		} catch (Exception e) {
			throw new HttpConnectException(e);
		}
		return result;
	}

	@Override
	public OnlineDiskFileListResult getFileListByType(String type, int page,
			int limit) throws HttpConnectException {
		OnlineDiskFileListResult result = new OnlineDiskFileListResult();
		// The type string becomes a path segment, e.g. type "doc" gives baseUrl +
		// "/resource/type/doc/file/list.do"; it is concatenated as given, so it must already be
		// fit for a URL path.
		String url = baseUrl + "/resource/type/" +type+"/file/list.do";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("page", page);
		params.put("limit", limit);

		try {
			String jsonString=httpUtils.httpPostForString(token,
	    			 AppContext.getInstance(), url, params);
			if (StringUtils.isJson(jsonString)) {
				Gson gson = new Gson();
				result = gson.fromJson(jsonString,
						new TypeToken<OnlineDiskFileListResult>() {
						}.getType());
			}
		} catch (Exception e) {
			throw new HttpConnectException(e);
		}
		return result;
	}

	@Override
	public OnlineDiskMsgResult newFolder(String parentId, String folderName)
			throws HttpConnectException {
		OnlineDiskMsgResult result = new OnlineDiskMsgResult();
		// The folder name is not checked here; any refusal comes back inside the returned
		// OnlineDiskMsgResult rather than as an exception.
		String url = baseUrl + "/resource/personal/client/uploadFolder.do";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("parentId", parentId);
		params.put("folderName", folderName);

		try {
			String jsonString=httpUtils.httpPostForString(token,
	    			 AppContext.getInstance(), url, params);
			if (StringUtils.isJson(jsonString)) {
				Gson gson = new Gson();
				result = gson.fromJson(jsonString,
						new TypeToken<OnlineDiskMsgResult>() {
						}.getType());
			}
		} catch (Exception e) {
			throw new HttpConnectException(e);
		}
		return result;
	}

	@Override
    public OnlineDiskMsgResult renameFolder(String folderId, String folderName) throws HttpConnectException {
        OnlineDiskMsgResult result = new OnlineDiskMsgResult();
        // Same request shape as renameFile below, but keyed by folderId and aimed at the folder
        // endpoint; the two are not interchangeable because the id travels under a different
        // parameter name.
        String url = baseUrl + "/resource/personal/client/renameFolder.do";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("folderId", folderId);
        params.put("folderName", folderName);

        try {
        	String jsonString=httpUtils.httpPostForString(token,
	    			 AppContext.getInstance(), url, params);
        	if (StringUtils.isJson(jsonString)) {
				Gson gson = new Gson();
				result = gson.fromJson(jsonString,
						new TypeToken<OnlineDiskMsgResult>() {
						}.getType());
			}
        } catch (Exception e) {
            throw new HttpConnectException(e);
        }
        return result;
    }

	@Override
	public OnlineDiskMsgResult renameFile(String fileId, String filename) throws HttpConnectException {
		OnlineDiskMsgResult result = new OnlineDiskMsgResult();
		String url = baseUrl + "/resource/personal/client/renameFile.do";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("fileId", fileId);
		// The parameter key is fileName with a capital N even though the Java argument is
		// filename.
		params.put("fileName", filename);

		try {
			String jsonString=httpUtils.httpPostForString(token,
	    			 AppContext.getInstance(), url, params);
			if (StringUtils.isJson(jsonString)) {
				Gson gson = new Gson();
				result = gson.fromJson(jsonString,
						new TypeToken<OnlineDiskMsgResult>() {
						}.getType());
			}
		} catch (Exception e) {
			throw new HttpConnectException(e);
		}
		return result;
	}

	@Override
	public OnlineDiskFileListResult getReceiveFileList(int page, int limit)
			throws HttpConnectException {
		OnlineDiskFileListResult result = new OnlineDiskFileListResult();
		// Paged like the other list calls; no folder or type is sent, only page and limit.
		String url = baseUrl + "/resource/rcvd/list.do";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("page", page);
		params.put("limit", limit);

		try {
			String jsonString=httpUtils.httpPostForString(token,
	    			 AppContext.getInstance(), url, params);
			if (StringUtils.isJson(jsonString)) {
				Gson gson = new Gson();
				result = gson.fromJson(jsonString,
						new TypeToken<OnlineDiskFileListResult>() {
						}.getType());
			}
		} catch (Exception e) {
			throw new HttpConnectException(e);
		}
		return result;
	}

	@Override
	public OnlineDiskReceiveDetail getReceiveDetail(String id,
			String fileType) throws HttpConnectException {
		OnlineDiskReceiveDetail result = new OnlineDiskReceiveDetail();
		String url = baseUrl + "/desktop/resource/getDesktopShareDetail.do";
		Map<String, Object> params = new HashMap<String, Object>();
		// The constant is the receiver of equals, so a null fileType is handled and falls into the
		// fileId branch; only an exact match with FILE_TYPE_FOLDER sends the id as folderId, and
		// exactly one of the two keys is ever sent.
		if (OnlineDiskFileBean.FILE_TYPE_FOLDER.equals(fileType)) {
			params.put("folderId", id);
		} else {
			params.put("fileId", id);
		}

		try {
			String jsonString=httpUtils.httpPostForString(token,
	    			 AppContext.getInstance(), url, params);
			if (StringUtils.isJson(jsonString)) {
				Gson gson = new Gson();
				result = gson.fromJson(jsonString,
						new TypeToken<OnlineDiskReceiveDetail>() {
						}.getType());
			}
		} catch (Exception e) {
			throw new HttpConnectException(e);
		}
		return result;
	}

	@Override
	public OnlineDiskMsgResult fileOperate(String operateType,
			String objectType, String srcId, String targetId)
			throws HttpConnectException {
		OnlineDiskMsgResult result = new OnlineDiskMsgResult();
		// objectType, srcId and targetId are forwarded as given, with nothing checked here.
		String url = baseUrl + "/resource/personal/client/fileOperate.do";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("operateType", "clip");
		params.put("objectType", objectType);
		
		params.put("srcId", srcId);
		params.put("targetId", targetId);

		try {
			String jsonString=httpUtils.httpPostForString(token,
	    			 AppContext.getInstance(), url, params);
			if (StringUtils.isJson(jsonString)) {
				Gson gson = new Gson();
				result = gson.fromJson(jsonString,
						new TypeToken<OnlineDiskMsgResult>() {
						}.getType());
			}
		} catch (Exception e) {
			throw new HttpConnectException(e);
		}
		return result;
	}

	@Override
	public OnlineDiskMsgResult saveFileToOnlineDisk(String fileIds,
			String folderIds, String folderId)
			throws HttpConnectException {
		OnlineDiskMsgResult result = new OnlineDiskMsgResult();
		String url = baseUrl + "/resource/shift.do";
		Map<String, Object> params = new HashMap<String, Object>();
		// Empty id lists are left out of the request instead of being sent blank, so a caller may
		// pass only files, only folders, or both.
		if (StringUtils.isNotEmpty(fileIds)) {
			params.put("fileIds", fileIds);
		}
		if (StringUtils.isNotEmpty(folderIds)) {
			params.put("folderIds", folderIds);
		}
		// The destination folderId is put even when null or empty; HashMap accepts a null value,
		// and how it is then sent is up to httpUtils.
		params.put("folderId", folderId);

		try {
			String jsonString=httpUtils.httpPostForString(token,
	    			 AppContext.getInstance(), url, params);
			if (StringUtils.isJson(jsonString)) {
				Gson gson = new Gson();
				result = gson.fromJson(jsonString,
						new TypeToken<OnlineDiskMsgResult>() {
						}.getType());
			}
		} catch (Exception e) {
			throw new HttpConnectException(e);
		}
		return result;
	}

	@Override
	public OnlineDiskMsgResult deleteFileFromMyReceive(String fileIds,
			String folderIds) throws HttpConnectException {
		OnlineDiskMsgResult result = new OnlineDiskMsgResult();
		String url = baseUrl + "/resource/rcvd/delete.do";
		Map<String, Object> params = new HashMap<String, Object>();
		// Same omission rule as saveFileToOnlineDisk: a blank id list is not sent, so passing both
		// blank posts a request with no parameters.
		if (StringUtils.isNotEmpty(folderIds)) {
			params.put("folderIds", folderIds);
		}
		if (StringUtils.isNotEmpty(fileIds)) {
			params.put("fileIds", fileIds);
		}

		try {
			String jsonString=httpUtils.httpPostForString(token,
	    			 AppContext.getInstance(), url, params);
			if (StringUtils.isJson(jsonString)) {
				Gson gson = new Gson();
				result = gson.fromJson(jsonString,
						new TypeToken<OnlineDiskMsgResult>() {
						}.getType());
			}
		} catch (Exception e) {
			throw new HttpConnectException(e);
		}
		return result;
	}

	@Override
	public String getDownloadURL(String fileId) {
		// Only builds a string: no request is made and the token is not attached. fileId is
		// appended as given, so it must already be URL-safe; e.g. fileId 42 yields baseUrl +
		// "/resource/file/download.do?type=downLoad&fileId=42".
		String url = baseUrl + "/resource/file/download.do?type=downLoad&fileId=" + fileId;
		return url;
	}

	@Override
	public OnlineDiskMsgResult shareFile(String fileIds, String folderIds, String shareUidJson, String remark)
			throws HttpConnectException {
		OnlineDiskMsgResult result = new OnlineDiskMsgResult();
		String url = baseUrl + "/resource/share.do";
		Map<String, Object> params = new HashMap<String, Object>();
		if (!StringUtils.isEmpty(fileIds)) {
			params.put("fileIds", fileIds);
		}
		if (!StringUtils.isEmpty(folderIds)) {
			params.put("folderIds", folderIds);
		}
		// uids is put unconditionally, unlike the id lists and remark, so a null shareUidJson
		// still produces the key; the value is sent as one string with no serialisation here.
		params.put("uids", shareUidJson);
		// remark is optional and omitted when empty.
		if (!StringUtils.isEmpty(remark)) {
			params.put("remark", remark);
		}

		try {
			String jsonString=httpUtils.httpPostForString(token,
	    			 AppContext.getInstance(), url, params);
			if (StringUtils.isJson(jsonString)) {
				Gson gson = new Gson();
				result = gson.fromJson(jsonString,
						new TypeToken<OnlineDiskMsgResult>() {
						}.getType());
			}
		} catch (Exception e) {
			throw new HttpConnectException(e);
		}
		return result;
	}

	@Override
	public OnlinediskShareUrlResult getShareUrl(String fileId,
			int encrypt) throws HttpConnectException {
		OnlinediskShareUrlResult result = new OnlinediskShareUrlResult();
		String url = baseUrl + "/resource/outer/share.do";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("fileId", fileId);
		// encrypt is sent as the int passed; this method does not restrict its range.
		params.put("encrypt", encrypt);

		try {
			String jsonString=httpUtils.httpPostForString(token,
	    			 AppContext.getInstance(), url, params);
			if (StringUtils.isJson(jsonString)) {
				Gson gson = new Gson();
				result = gson.fromJson(jsonString,
						new TypeToken<OnlinediskShareUrlResult>() {
						}.getType());
			}
		} catch (Exception e) {
			throw new HttpConnectException(e);
		}
		return result;
	}
	
	@Override
	public OnlinediskShareUrlResult getPreviewUrl(String fileId) throws HttpConnectException {
		OnlinediskShareUrlResult result = new OnlinediskShareUrlResult();
		// Parsed into the same bean type as getShareUrl, but from a different endpoint and with
		// only fileId sent.
		String url = baseUrl + "/resource/personal/trans/info.do";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("fileId", fileId);

		try {
			String jsonString=httpUtils.httpPostForString(token,
	    			 AppContext.getInstance(), url, params);
			if (StringUtils.isJson(jsonString)) {
				Gson gson = new Gson();
				result = gson.fromJson(jsonString,
						new TypeToken<OnlinediskShareUrlResult>() {
						}.getType());
			}
		} catch (Exception e) {
			throw new HttpConnectException(e);
		}
		return result;
	}
	
	/**
	 * Unlike the other operations this returns nothing and declares no checked exception: it only
	 * builds a ClassFileDTO and passes it to the remote manager, so the upload's outcome is not
	 * reported through this method. classFilePathDTO is dereferenced at once and must not be null.
	 */
	@Override
	public void uploadFiles(String folderId, int fileType,
			ClassFilePathDTO classFilePathDTO) {
		String url = baseUrl + "/resource/personal/client/doUploadFile.do";
		Map<String, Object> params = new HashMap<String, Object>();
		// folderId is optional here and left out of the map when empty.
		if (!StringUtils.isEmpty(folderId)) {
			params.put("folderId", folderId);
		}

		ClassFileDTO bean = new ClassFileDTO();
		bean.setModelId(14);
		// The endpoint URL and the params map travel inside the DTO; the request is then left to
		// remoteLoad rather than to httpUtils.
		bean.setUrl(url);
		bean.setFilePath(classFilePathDTO.getPath());
		bean.setAction("upload");
		bean.setResName(classFilePathDTO.getName());
		bean.setSuffix(classFilePathDTO.getSuffix());
		// A fresh random UUID per call gives each descriptor its own id, so uploading the same
		// path twice yields two distinct entries.
		UUID uuid = UUID.randomUUID();
		bean.setId(uuid.toString());
		bean.setSize(classFilePathDTO.getSize());
		bean.setFileType(fileType);
		// getHost() is dereferenced directly, so the context must already have a host set; any
		// exception here propagates, since no catch surrounds it.
		bean.setUid(AppContext.getInstance().getHost().getId());
		bean.setParamas(params);
		bean.setSavePath(classFilePathDTO.getUploadPath());
		
		AppContext.getInstance().getRemoteManager().remoteLoad(bean);

	}

	@Override
	public OnlineDiskMsgResult deleteFolders(String folderIds)
			throws HttpConnectException {
		OnlineDiskMsgResult result = new OnlineDiskMsgResult();
		String url = baseUrl + "/resource/personal/folder/delete.do";
		Map<String, Object> params = new HashMap<String, Object>();
		// A blank folderIds leaves the map empty, and the request is still sent.
		if (!StringUtils.isEmpty(folderIds)) {
			params.put("folderIds", folderIds);
		}

		try {
			String jsonString=httpUtils.httpPostForString(token,
	    			 AppContext.getInstance(), url, params);
			if (StringUtils.isJson(jsonString)) {
				Gson gson = new Gson();
				result = gson.fromJson(jsonString,
						new TypeToken<OnlineDiskMsgResult>() {
						}.getType());
			}
		} catch (Exception e) {
			throw new HttpConnectException(e);
		}
		return result;
	}

	@Override
	public OnlineDiskMsgResult deleteFiles(String fileIds, int direct)
			throws HttpConnectException {
		OnlineDiskMsgResult result = new OnlineDiskMsgResult();
		String url = baseUrl + "/resource/personal/file/delete.do";
		Map<String, Object> params = new HashMap<String, Object>();
		if (!StringUtils.isEmpty(fileIds)) {
			params.put("fileIds", fileIds);
		}
		// direct is always sent, even when fileIds was blank and therefore omitted.
		params.put("direct", direct);

		try {
			String jsonString=httpUtils.httpPostForString(token,
	    			 AppContext.getInstance(), url, params);
			if (StringUtils.isJson(jsonString)) {
				Gson gson = new Gson();
				result = gson.fromJson(jsonString,
						new TypeToken<OnlineDiskMsgResult>() {
						}.getType());
			}
		} catch (Exception e) {
			throw new HttpConnectException(e);
		}
		return result;
	}

	@Override
    public OnlineDiskFileListResult getShareFileList(int page, int limit) throws HttpConnectException {
        OnlineDiskFileListResult result = new OnlineDiskFileListResult();
        // Same paging as the received and recycle-bin lists, against the share list endpoint.
        String url = baseUrl + "/resource/share/list.do";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("page", page);
        params.put("limit", limit);

        try {
        	String jsonString=httpUtils.httpPostForString(token,
	    			 AppContext.getInstance(), url, params);
			if (StringUtils.isJson(jsonString)) {
				Gson gson = new Gson();
				result = gson.fromJson(jsonString,
						new TypeToken<OnlineDiskFileListResult>() {
						}.getType());
			}
        } catch (Exception e) {
            throw new HttpConnectException(e);
        }
        return result;
    }

    @Override
    public OnlineDiskMsgResult shareCancel(String fileIds, String folderIds) throws HttpConnectException {
        OnlineDiskMsgResult result = new OnlineDiskMsgResult();
        // Either id list may be omitted when blank, matching shareFile's handling of the same two
        // arguments.
        String url = baseUrl + "/resource/share/cancel.do";
        Map<String, Object> params = new HashMap<String, Object>();
        if (!StringUtils.isEmpty(fileIds)) {
            params.put("fileIds", fileIds);
        }
        if (!StringUtils.isEmpty(folderIds)) {
            params.put("folderIds", folderIds);
        }

        try {
        	String jsonString=httpUtils.httpPostForString(token,
	    			 AppContext.getInstance(), url, params);
			if (StringUtils.isJson(jsonString)) {
				Gson gson = new Gson();
				result = gson.fromJson(jsonString,
						new TypeToken<OnlineDiskMsgResult>() {
						}.getType());
			}
        } catch (Exception e) {
            throw new HttpConnectException(e);
        }
        return result;
    }

    @Override
    public OnlineDiskFileListResult getRecyclerFileList(int page, int limit) throws HttpConnectException {
        OnlineDiskFileListResult result = new OnlineDiskFileListResult();
        // Recycle-bin listing; page and limit are the only parameters.
        String url = baseUrl + "/resource/recycler/file/list.do";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("page", page);
        params.put("limit", limit);

        try {
        	String jsonString=httpUtils.httpPostForString(token,
	    			 AppContext.getInstance(), url, params);
			if (StringUtils.isJson(jsonString)) {
				Gson gson = new Gson();
				result = gson.fromJson(jsonString,
						new TypeToken<OnlineDiskFileListResult>() {
						}.getType());
			}
		} catch (Exception e) {
            throw new HttpConnectException(e);
        }
        return result;
    }

    @Override
    public OnlineDiskMsgResult clearRecycler() throws HttpConnectException {
        OnlineDiskMsgResult result = new OnlineDiskMsgResult();
        String url = baseUrl + "/resource/recycler/file/clear.do";
        // The map stays empty, so the request carries only the token.
        Map<String, Object> params = new HashMap<String, Object>();
        
        try {
			String jsonString=httpUtils.httpPostForString(token,
	    			 AppContext.getInstance(), url, params);
			if (StringUtils.isJson(jsonString)) {
				Gson gson = new Gson();
				result = gson.fromJson(jsonString,
						new TypeToken<OnlineDiskMsgResult>() {
						}.getType());
			}
		} catch (Exception e) {
            throw new HttpConnectException(e);
        }
        return result;
    }

    @Override
    public OnlineDiskMsgResult recoverRecyclerFile(String fileIds) throws HttpConnectException {
        OnlineDiskMsgResult result = new OnlineDiskMsgResult();
        String url = baseUrl + "/resource/recycler/file/recover.do";
        Map<String, Object> params = new HashMap<String, Object>();
        // fileIds is put unconditionally here, unlike the delete methods, so a null or empty value
        // is still sent under that key.
        params.put("fileIds", fileIds);

        try {
        	String jsonString=httpUtils.httpPostForString(token,
	    			 AppContext.getInstance(), url, params);
			if (StringUtils.isJson(jsonString)) {
				Gson gson = new Gson();
				result = gson.fromJson(jsonString,
						new TypeToken<OnlineDiskMsgResult>() {
						}.getType());
			}
		} catch (Exception e) {
            throw new HttpConnectException(e);
        }
        return result;
    }

    @Override
    public OnlineDiskMsgResult removeRecyclerFile(String fileIds) throws HttpConnectException {
        OnlineDiskMsgResult result = new OnlineDiskMsgResult();
        String url = baseUrl + "/resource/recycler/file/remove.do";
        Map<String, Object> params = new HashMap<String, Object>();
        // As in recoverRecyclerFile, fileIds is put without an emptiness check.
        params.put("fileIds", fileIds);

        try {
        	String jsonString=httpUtils.httpPostForString(token,
	    			 AppContext.getInstance(), url, params);
			if (StringUtils.isJson(jsonString)) {
				Gson gson = new Gson();
				result = gson.fromJson(jsonString,
						new TypeToken<OnlineDiskMsgResult>() {
						}.getType());
			}
		} catch (Exception e) {
            throw new HttpConnectException(e);
        }
        return result;
    }

    @Override
    public OnlineDiskSpaceResult getSpace() throws HttpConnectException {
        OnlineDiskSpaceResult result = new OnlineDiskSpaceResult();
        String url = baseUrl + "/resource/personal/client/getSpace.do";
        // No parameters are added; the token is the only input to the request.
        Map<String, Object> params = new HashMap<String, Object>();
        
        try {
        	String jsonString=httpUtils.httpPostForString(token,
	    			 AppContext.getInstance(), url, params);
			if (StringUtils.isJson(jsonString)) {
				Gson gson = new Gson();
				result = gson.fromJson(jsonString,
						new TypeToken<OnlineDiskSpaceResult>() {
						}.getType());
			}
		} catch (Exception e) {
            throw new HttpConnectException(e);
        }
        return result;
    }
    
    /**
     * Static, so it reads Constants.leXueHost directly rather than an instance's baseUrl, and
     * makes no request. Every occurrence of both segments is stripped from the host before the
     * thumbnail path is appended; e.g. a host ending in /lexueserver with fileId 42 and isCloud
     * false becomes the bare host + "/zy/pan/view/thumb.do?fileId=42". fileId is appended as
     * given.
     */
    public static String getImageThumb(boolean isCloud,String fileId){
    	String imageThumb;
    	if(isCloud){
    		// The order of the two replace calls does not change the result, because
    		// "/lexueserver" never occurs inside "/cloudlexueserver".
    		imageThumb = new StringBuffer().append(Constants.leXueHost.replace("/cloudlexueserver", "").replace("/lexueserver", "")).append("/cloudzy/pan/view/thumb.do?fileId=").append(fileId).toString();
    	}else{
    		imageThumb = new StringBuffer().append(Constants.leXueHost.replace("/cloudlexueserver", "").replace("/lexueserver", "")).append("/zy/pan/view/thumb.do?fileId=").append(fileId).toString();
    	}
    	return imageThumb;
    }

}
