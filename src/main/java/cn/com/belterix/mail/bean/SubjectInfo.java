package cn.com.belterix.mail.bean;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * A mail subject the user wrote, kept per account (uid) in the mail_subject table so the
 * subject box can offer it again.
 */
@Table(name = "mail_subject")
public class SubjectInfo {

    @Id
    private long id;
    private String content;
    private String uid;

    public SubjectInfo() {
    }

    public SubjectInfo(String content, String uid) {
        this.content = content;
        this.uid = uid;
    }

    public String getContent() {
        return content;
    }
}
