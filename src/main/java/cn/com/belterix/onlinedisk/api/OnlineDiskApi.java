/*
 * Declares the operations offered against the online disk service: paged file listing, search and
 * type filtering, space query, upload, file and folder create, rename, move or delete, sharing and
 * received shares, share, preview and download links, and the recycler. Every method except
 * uploadFiles and getDownloadURL declares HttpConnectException, so callers of the rest must handle
 * connection failure, while those two report neither a result nor a checked error through their
 * signatures.
 */
package cn.com.belterix.onlinedisk.api;

import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.manager.dto.ClassFilePathDTO;
import cn.com.belterix.onlinedisk.bean.OnlineDiskFileListResult;
import cn.com.belterix.onlinedisk.bean.OnlineDiskMsgResult;
import cn.com.belterix.onlinedisk.bean.OnlineDiskReceiveDetail;
import cn.com.belterix.onlinedisk.bean.OnlineDiskSpaceResult;
import cn.com.belterix.onlinedisk.bean.OnlinediskShareUrlResult;

public interface OnlineDiskApi {

    OnlineDiskFileListResult getAllFileList(String folderId, int p, int rp) throws HttpConnectException;

    OnlineDiskFileListResult searchFileList(String key, int p, int rp) throws HttpConnectException;

    OnlineDiskFileListResult getFileListByType(String type, int p, int rp) throws HttpConnectException;

    OnlineDiskSpaceResult getSpace() throws HttpConnectException;

    /**
     * Returns nothing and throws no checked exception, so success or failure of an upload cannot
     * be learned from this call.
     */
    void uploadFiles(String folderId, int type, ClassFilePathDTO file);
    //批量文件操作
    OnlineDiskMsgResult fileOperate(String action, String fileIds, String parentId, String folderIds) throws HttpConnectException;
    //重命名文件
    OnlineDiskMsgResult renameFile(String fileId, String name) throws HttpConnectException;
    //文件夹创建
    OnlineDiskMsgResult newFolder(String parentId, String name) throws HttpConnectException;
    //文件夹重命名
    OnlineDiskMsgResult renameFolder(String fileId, String name) throws HttpConnectException;
    //文件夹操作
    OnlineDiskMsgResult deleteFolders(String folderIds) throws HttpConnectException;

    /**
     * Folder ids, file ids and user ids each travel as one String, so several targets must be
     * packed into a single value by the caller.
     */
    OnlineDiskMsgResult shareFile(String folderIds, String fileIds, String remark, String uids) throws HttpConnectException;

    OnlineDiskMsgResult deleteFiles(String fileIds, int type) throws HttpConnectException;
    //分享取消
    OnlineDiskMsgResult shareCancel(String fileIds, String toId) throws HttpConnectException;

    OnlineDiskFileListResult getShareFileList(int p, int pageSize) throws HttpConnectException;

    OnlineDiskReceiveDetail getReceiveDetail(String shareId, String uid) throws HttpConnectException;

    OnlineDiskFileListResult getReceiveFileList(int p, int rp) throws HttpConnectException;

    OnlineDiskMsgResult saveFileToOnlineDisk(String fileId, String toFolder, String folderNames) throws HttpConnectException;

    OnlineDiskMsgResult deleteFileFromMyReceive(String shareId, String toFileId) throws HttpConnectException;

    /**
     * The validity int is passed through with the file id; its unit is not fixed by this
     * signature.
     */
    OnlinediskShareUrlResult getShareUrl(String fileId, int validity) throws HttpConnectException;

    OnlinediskShareUrlResult getPreviewUrl(String fileId) throws HttpConnectException;

    /**
     * Unlike the other lookups this returns a bare String and declares no exception, so building
     * the address does not use the checked-exception path.
     */
    String getDownloadURL(String fileId);

    OnlineDiskFileListResult getRecyclerFileList(int p, int rp) throws HttpConnectException;

    OnlineDiskMsgResult clearRecycler() throws HttpConnectException;

    OnlineDiskMsgResult recoverRecyclerFile(String fileId) throws HttpConnectException;

    OnlineDiskMsgResult removeRecyclerFile(String fileId) throws HttpConnectException;
}
