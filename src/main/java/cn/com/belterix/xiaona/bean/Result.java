package cn.com.belterix.xiaona.bean;

import java.util.ArrayList;

/**
 * 评测结果: the result of one spoken-language evaluation (iFlytek ISE) as XmlResultParser reads
 * it: language ("en"/"cn"), category (read_word, read_sentence, read_chapter...), the text read,
 * the total score (0-5 for English, 0-100 for Chinese), whether the reading was rejected with its
 * exception code, and the sentences with their words and syllables.
 */
public class Result {
    public String language;
    public String category;
    public String content;
    public int beg_pos;
    public int end_pos;
    public int time_len;
    public float total_score;
    public boolean is_rejected;
    public int except_info;
    public ArrayList<Sentence> sentences;
}
