/*
 * Holds one scored word: its text, positions, score, syllables, symbol, duration and two index
 * values.
 */
package cn.com.belterix.xiaona.bean;

import java.util.ArrayList;

public class Word {

    public String content;
    public int beg_pos;
    public int end_pos;
    public int dp_message;
    public float total_score;
    public ArrayList<Syll> sylls;
    public String symbol;
    public int time_len;
    public int index;
    public int global_index;
}
