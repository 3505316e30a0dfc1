/*
 * Holds request codes, intent extra keys and static shared state for the activity and comment
 * screens, plus two converters that copy media and attachment fields into the types other code
 * expects. The int codes are all distinct, so no two clash when compared. The static mutable
 * fields are process-wide and stay null or false until some caller sets them.
 */
package cn.com.belterix.clover.utils;

import cn.com.belterix.activity.bean.BriefReplyBean;
import cn.com.belterix.clover.manager.dto.AttachmentDTO;
import cn.com.belterix.clover.manager.dto.ClassFileDTO;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.tweet.entity.TweetItem;

import com.media.FoxAudio;
import com.media.FoxBitmap;

import java.util.List;

public class ActivityConstant {
    public static boolean publishActivitySucceed = false;
    public static boolean publishCommentSucceed = false;
    public static final int REQUSET_ACTIVITY_LIST = 0X00000001;
    public static final int PUBLISH_ACTIVITY = 0X00000002;
    public static final int REQUSET_COMMENT_LIST = 0X00000003;
    public static final int ATTEND_ACTIVITY = 0X00000004;
    public static final int PUBLISH_COMMENT = 0X00000005;
    public static final int REPLY_COMMENT = 0X00000006;
    public static final int REPLY_PAGER = 0X00000007;
    public static final int DELETE_ACTIVITY = 0x00000008;
    /**
     * The value is 9; the extra leading zero digit does not change it.
     */
    public static final int DELETE_COMMENT = 0x000000009;
    public static final int DELETE_REPLY = 10;
    public static final int OPUS_PRAISE = 15;
    public static final int SIGN_IN = 16;
    public static final int ATTENDS_LIST = 11;
    public static final int OPUS_LIST = 12;
    public static final int DELETE_OPUS = 13;
    public static final int EDIT_ACTIVITY = 14;
    public static final int INTERNET_ERROR = 999;
    public static final String REPLY_DETAIL_RESULT = "replyDetailResult";
    public static final String ACTIVITY_BEAN = "activity_bean_2";
    public static final String ACTIVITY_ID = "ativityId";
    public static final String DESC_BEAN = "desc_bean";
    public static final String ACTIVITY_INTENT_PARAM = "activity_bean";
    public static final String ACTIVITY_INTENT_PARAM_COMMENT_DETAIL = "activity_bean_comment_detail";
    /**
     * These are static, so any caller reads what the last caller stored; they are null until first
     * assigned.
     */
    public static TweetItem tempTweetItem ;
    public static List<BriefReplyBean> tempList ;
    public static final String OPUS_STATUS = "opus_status";
    
    /**
     * 从FoxBitmap转换为FoxAudio
     * @param fb
     * @return
     */
    public static FoxAudio toFoxAudio(FoxBitmap fb){
        // Fields are copied one to one, except that suffix and file name repeat the resource
        // suffix and name, and the file path comes from Constants.buildFilePath rather than from
        // the bitmap.
        FoxAudio audio = new FoxAudio();
        audio.setThumbSuffix(fb.getThumbSuffix());
        audio.setSize(fb.getSize());
        audio.setResSuffix(fb.getResSuffix());
        audio.setResName(fb.getResName());
        audio.setResPath(fb.getResPath());
        audio.setId(fb.getId());
        audio.setName(fb.getName());
        audio.setDuration(fb.getDuration());
        audio.setType(fb.getType());
        audio.setResModuleId(fb.getResModuleId());
        audio.setSuffix(fb.getResSuffix());
        audio.setFileName(fb.getResName());
        audio.setFilePath(Constants.buildFilePath());
        return audio;
    }
    
    /**
     * 附件转换为ClassFileDTO 对象
     * @param attachment
     * @return
     */
    public static ClassFileDTO attachment2ClassFile(AttachmentDTO attachment){
        ClassFileDTO file = new ClassFileDTO();
        file.setId(attachment.getId());
        file.setUid(attachment.getUid());
        file.setName(attachment.getName());
        file.setRid(attachment.getResModuleId());
        file.setResName(attachment.getName());
        String suffix = attachment.getResSuffix();
        // Every dot is removed, so ".pdf" becomes "pdf"; the suffix must be non-null or replace
        // throws.
        suffix = suffix.replace(".", "");
        file.setSuffix(suffix);
        
        // The size passes through a float and is truncated to a long, which drops any fraction.
        file.setSize((long)(attachment.getSize()*1f));
        file.setAuthorName(attachment.getAuthorName());
        file.setMicro(attachment.getMicro());
        file.setLoved(attachment.getLoved());
        file.setLovedCount(attachment.getLovedCount());
        return file;
    }
}
