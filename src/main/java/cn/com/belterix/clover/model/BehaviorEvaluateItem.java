package cn.com.belterix.clover.model;

/**
 * One behaviour a student was praised (score above 0) or criticised (below 0) for, with the
 * picture of it.
 */
public class BehaviorEvaluateItem {

    private String bName;
    private int score;
    private String resName;
    private String resPath;
    private String resSuffix;

    public String getbName() {
        return bName;
    }

    public int getScore() {
        return score;
    }

    public String getResName() {
        return resName;
    }

    public String getResPath() {
        return resPath;
    }

    public String getResSuffix() {
        return resSuffix;
    }
}
