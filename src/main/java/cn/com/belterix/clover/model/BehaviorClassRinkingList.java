package cn.com.belterix.clover.model;

import cn.com.belterix.clover.entity.MsgResult;

import java.util.List;

/**
 * The class ranking of the behaviour evaluation on one day: the students by their score.
 */
public class BehaviorClassRinkingList extends MsgResult {

    private List<RankingItem> list;

    /**
     * A student of the ranking and the score of the day.
     */
    public static class RankingItem {
        private String uid;
        private String name;
        private int score;

        public String getUid() {
            return uid;
        }

        public String getName() {
            return name;
        }

        public int getScore() {
            return score;
        }
    }

    public List<RankingItem> getList() {
        return list;
    }
}
