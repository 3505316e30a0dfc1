package cn.com.belterix.xiaona.bean;

/**
 * One syllable of a word of an evaluation result: its text, phonetic symbol, frame positions,
 * read state (dp_message: 0 read, 16 missed, 32 added, 64 repeated, 128 replaced) and score.
 */
public class Syll {
    public String content;
    public String symbol;
    public int beg_pos;
    public int end_pos;
    public int time_len;
    public int dp_message;
    public float syll_score;
}
