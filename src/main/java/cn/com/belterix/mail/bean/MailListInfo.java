package cn.com.belterix.mail.bean;

import java.util.ArrayList;

/**
 * A page of a mail folder.
 */
public class MailListInfo {

    private ArrayList<MailInfo> mailList;

    public ArrayList<MailInfo> getMailList() {
        return mailList;
    }
}
