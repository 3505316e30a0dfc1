package cn.com.belterix.mail.bean;

/**
 * Mail count of one mail folder ("inbox", "draftbox", "groupbox"...): how many are unread and
 * how many there are.
 */
public class FolderUnread {

    private String folder;
    private int unread;
    private int total;

    public String getFolder() {
        return folder;
    }

    public int getUnread() {
        return unread;
    }

    public int getTotal() {
        return total;
    }
}
