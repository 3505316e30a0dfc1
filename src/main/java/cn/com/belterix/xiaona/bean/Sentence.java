/*
 * Holds one scored sentence: its text, begin and end positions, total score and the list of its
 * scored words.
 */
package cn.com.belterix.xiaona.bean;

import java.util.ArrayList;

public class Sentence {
    public String content;
    public int beg_pos;
    public int end_pos;
    public float total_score;
    public ArrayList<Word> words;
    public int time_len;    // 句子时长
    public int index;          // 句子序号
    public int word_count;  // 词个数

}
