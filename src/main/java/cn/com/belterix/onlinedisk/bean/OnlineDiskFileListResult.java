/*
 * Holds one page of a listing: the total number of pages plus separate lists of files and folders,
 * each read and written through its own accessor.
 */
package cn.com.belterix.onlinedisk.bean;

import java.util.List;

public class OnlineDiskFileListResult {

    private int totalPages;

    /**
     * The setters keep the list reference they are given and the getters return that same
     * reference, so the caller and this object share one list.
     */
    private List<OnlineDiskFileBean> files;

    private List<OnlineDiskFileBean> folders;

    public int getTotalPages() {
        return totalPages;
    }

    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }

    public List<OnlineDiskFileBean> getFiles() {
        return files;
    }

    public void setFiles(List<OnlineDiskFileBean> files) {
        this.files = files;
    }

    public List<OnlineDiskFileBean> getFolders() {
        return folders;
    }

    public void setFolders(List<OnlineDiskFileBean> folders) {
        this.folders = folders;
    }

}
