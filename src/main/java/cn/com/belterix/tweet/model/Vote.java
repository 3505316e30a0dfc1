package cn.com.belterix.tweet.model;

import java.io.Serializable;
import java.util.List;

/**
 * A vote attached to a feed item or notice: its title, kind (type 0 single choice, 1 multiple
 * choice, up to answerLimit answers, -1 for no limit), the options with their counts, the total
 * number of votes (count) and whether the counts are shown (showResult).
 */
public class Vote implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String title;
    private int type;
    private int answerLimit;
    private int count;
    private boolean showResult;
    private List<VoteItem> answerList;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public int getAnswerLimit() {
        return answerLimit;
    }

    public int getCount() {
        return count;
    }

    public boolean isShowResult() {
        return showResult;
    }

    public List<VoteItem> getAnswerList() {
        return answerList;
    }

    /**
     * One option of a vote and how many chose it.
     */
    public static class VoteItem implements Serializable {

        private static final long serialVersionUID = 1L;

        private String id;
        private String title;
        private int count;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public int getCount() {
            return count;
        }
    }
}
