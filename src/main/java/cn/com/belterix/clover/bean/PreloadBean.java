package cn.com.belterix.clover.bean;

import cn.com.belterix.appstore.bean.AppMsg;
import cn.com.belterix.clover.entity.MsgResult;
import cn.com.belterix.clover.model.NativeSetting;
import cn.com.belterix.contact.bean.ForumDTO;

import java.util.List;

/**
 * Reply of the start-up preload: the sections asked for (ads, groups, notice settings, the
 * notice center, pinned chats).
 */
public class PreloadBean extends MsgResult {

    private NativeSetting noticeConfig;
    private List<ForumDTO> forumList;
    private NoticeCenterBean noticeCenterMap;
    private List<ChatTopBean> chatTopList;
    private List<Advertisement> adsList;

    /**
     * The notice center: the token and hosts of the school and district services, and the
     * newest message of the app message center.
     */
    public static class NoticeCenterBean {
        private String token;
        private String schoolhost;
        private String districthost;
        private AppMsg message;

        public String getToken() {
            return token;
        }

        public String getSchoolhost() {
            return schoolhost;
        }

        public String getDistricthost() {
            return districthost;
        }

        public AppMsg getMessage() {
            return message;
        }
    }

    /**
     * A chat the user pinned to the top: a person ("person") or a group, by id.
     */
    public static class ChatTopBean {
        public String id;
        public String chat_type;

        public String getId() {
            return id;
        }
    }

    public NativeSetting getNoticeConfig() {
        return noticeConfig;
    }

    public List<ForumDTO> getForumList() {
        return forumList;
    }

    public NoticeCenterBean getNoticeCenterMap() {
        return noticeCenterMap;
    }

    public List<ChatTopBean> getChatTopList() {
        return chatTopList;
    }

    public List<Advertisement> getAdsList() {
        return adsList;
    }
}
