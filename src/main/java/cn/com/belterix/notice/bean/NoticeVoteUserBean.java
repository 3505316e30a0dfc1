package cn.com.belterix.notice.bean;

import cn.com.belterix.clover.entity.MsgResult;

import java.util.List;

/**
 * The users who chose one answer of a notice vote.
 */
public class NoticeVoteUserBean extends MsgResult {

    private List<UsersBean> users;

    /**
     * A user who voted.
     */
    public static class UsersBean {
        private long uid;
        private String name;
        private String role;

        public long getUid() {
            return uid;
        }

        public String getName() {
            return name;
        }

        public String getRole() {
            return role;
        }
    }

    public List<UsersBean> getUsers() {
        return users;
    }
}
