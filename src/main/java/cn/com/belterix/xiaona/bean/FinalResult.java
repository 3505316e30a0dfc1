/*
 * Holds an overall return code and total score, and toString prints both with Chinese labels.
 */
package cn.com.belterix.xiaona.bean;

public class FinalResult extends Result {
    public int ret;
    public float total_score;

    @Override
    public String toString() {
        return "返回值：" + ret + "，总分：" + total_score;
    }
}
