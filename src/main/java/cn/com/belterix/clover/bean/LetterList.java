package cn.com.belterix.clover.bean;

import android.text.TextUtils;

import cn.com.belterix.chat.bean.SysType;
import cn.com.belterix.chat.bean.XmppMsg;
import cn.com.belterix.clover.entity.MsgResult;

import com.media.FoxBitmap;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A page of the user's letters (private messages of the school and district). The newest one
 * stands in the message list for the whole letter box.
 */
public class LetterList extends MsgResult {

    private List<LetterBean> list;

    /**
     * One letter.
     */
    public static class LetterBean {
        private String id;
        private String title;
        private String content;
        private String fromUid;
        private String fromName;
        private String sendTime;   // "yyyy-MM-dd HH:mm:ss"
        private int readed;   // 1 once read
        private List<Attachments> attachments;

        public List<Attachments> getAttachments() {
            return attachments;
        }

        /**
         * The letter as the row of the letter box in the message list: a system message of type
         * "new_letter" whose uuid is the letter id, so the same letter is stored only once.
         */
        public XmppMsg convert() {
            XmppMsg xMsg = new XmppMsg();
            xMsg.setUuid(id);
            xMsg.setSys(1);
            xMsg.setSysType(SysType.LETTER.getSysTypeValue());
            xMsg.setMessage(TextUtils.isEmpty(title) ? content : title);
            xMsg.setName(fromName);
            xMsg.setUserName(fromName);
            xMsg.setFromUid(fromUid);
            xMsg.setTranstime(parseTime(sendTime));
            xMsg.setIsread(readed == 1 ? 0 : 1);
            return xMsg;
        }
    }

    /**
     * A picture sent with a letter.
     */
    public static class Attachments {
        private String id;
        private String resName;
        private String resPath;
        private String thumbSuffix;

        public FoxBitmap convert() {
            FoxBitmap foxBitmap = new FoxBitmap();
            foxBitmap.setId(id);
            foxBitmap.setResName(resName);
            foxBitmap.setResPath(resPath);
            foxBitmap.setThumbSuffix(thumbSuffix);
            return foxBitmap;
        }
    }

    /**
     * Reads a server time ("yyyy-MM-dd HH:mm:ss"); now when it is missing or unreadable.
     */
    static Date parseTime(String time) {
        if (!TextUtils.isEmpty(time)) {
            try {
                return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(time);
            } catch (ParseException e) {
                // falls back to now
            }
        }
        return new Date();
    }

    public List<LetterBean> getList() {
        return list;
    }
}
