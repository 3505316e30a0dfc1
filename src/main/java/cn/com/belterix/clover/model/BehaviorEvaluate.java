/*
 * Holds the result of a behavior evaluation: a success flag, a message, related comments and a
 * list of scored items. Three totals are worked out from that list when asked. Each total walks
 * the whole list again on every call and returns 0 when the list is null.
 */
package cn.com.belterix.clover.model;

import cn.com.belterix.clover.manager.dto.TweetCommentDTO;

import java.util.List;

public class BehaviorEvaluate{
    private boolean success;
    private List<TweetCommentDTO> comments;
    private List<BehaviorEvaluateItem> list;
    private String msg;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public List<TweetCommentDTO> getComments() {
        return comments;
    }

    public void setComments(List<TweetCommentDTO> comments) {
        this.comments = comments;
    }

    public List<BehaviorEvaluateItem> getList() {
        return list;
    }

    public void setList(List<BehaviorEvaluateItem> list) {
        this.list = list;
    }
    
    /**
     * Net score: adds each item's signed score, so item scores 5, -3 and 2 give 4.
     */
    public int getComputedScore() {
        int score = 0;
        if(list != null) {
            for(BehaviorEvaluateItem item : list) {
                score += item.getScore();
            }
        }
        return score;
    }
    
    /**
     * Sum of absolute scores, so 5, -3 and 2 give 10, the full span of positive and negative
     * points.
     */
    public int getTotalScore() {
        int score = 0;
        if(list != null) {
            for(BehaviorEvaluateItem item : list) {
                score += Math.abs(item.getScore());
            }
        }
        return score;
    }
    
    /**
     * Adds only the negative scores and returns their size, so 5, -3 and -2 give 5.
     */
    public int getLoseScore() {
        int score = 0;
        if(list != null) {
            for(BehaviorEvaluateItem item : list) {
                if(item.getScore() < 0) {
                    score += item.getScore();
                }
            }
        }
        return Math.abs(score);
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
