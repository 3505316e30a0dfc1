package cn.com.belterix.chat.bean;

import cn.com.belterix.clover.entity.MsgResult;

import java.util.List;

/**
 * The user's common phrases for the chat (reply of list, add, change and delete).
 */
public class PhraseModel extends MsgResult {

    private List<PhraseBean> list;

    /**
     * A common phrase.
     */
    public static class PhraseBean {
        private String id;
        private String msg;

        public String getId() {
            return id;
        }

        public String getMsg() {
            return msg;
        }
    }

    public List<PhraseBean> getList() {
        return list;
    }
}
