package com.iflytek.cloud;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Part of the iFlytek speech stand-in (no such class in the SDK): writes the ISE XML result that
 * SpeechEvaluator reports, for a reading of the given text in which every word was read in full.
 * English ("en_us", the default) scores are on the 0-5 scale with a read_chapter element under
 * rec_paper, as the service gives them; Chinese ("zh_cn") scores are on the 0-100 scale, one word
 * per character, with the category's own element under rec_paper. Positions are 10 ms frames.
 */
final class IseResultBuilder {

    private static final float EN_FULL = 5f;
    private static final float CN_FULL = 100f;
    /** Leading silence before the first word, in frames. */
    private static final int LEAD_FRAMES = 20;
    /** Pause after each word, in frames. */
    private static final int GAP_FRAMES = 5;

    private IseResultBuilder() {
    }

    private static class WordItem {
        String content;
        int index;
        int globalIndex;
        int beg;
        int end;
        float score;
    }

    private static class SentenceItem {
        String content;
        int index;
        int beg;
        int end;
        float score;
        List<WordItem> words = new ArrayList<WordItem>();
    }

    /** Returns the XML, or null when the text holds no word to read. */
    static String build(String text, String language, String category) {
        boolean chinese = language != null && language.toLowerCase(Locale.US).startsWith("zh");
        String cat = category == null || category.length() == 0 ? "read_sentence" : category;
        float full = chinese ? CN_FULL : EN_FULL;

        List<SentenceItem> sentences = split(text, chinese);
        if (sentences.isEmpty()) {
            return null;
        }
        int pos = LEAD_FRAMES;
        int global = 0;
        int wordCount = 0;
        int readCount = 0;
        float wordScoreSum = 0f;
        for (SentenceItem s : sentences) {
            s.beg = pos;
            float sum = 0f;
            for (WordItem w : s.words) {
                w.globalIndex = global++;
                w.beg = pos;
                w.end = pos + frames(w.content, chinese);
                pos = w.end + GAP_FRAMES;
                // Counted as read: nothing was recorded to judge it by.
                w.score = full;
                sum += w.score;
                readCount++;
            }
            s.end = pos - GAP_FRAMES;
            s.score = sum / s.words.size();
            wordCount += s.words.size();
            wordScoreSum += sum;
        }
        int endPos = pos - GAP_FRAMES;
        float accuracy = wordScoreSum / wordCount;
        float integrity = full * readCount / wordCount;
        float fluency = full * readCount / wordCount;
        float total = (accuracy + integrity + fluency) / 3f;

        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" ?>\n<xml_result>\n");
        sb.append("  <").append(cat).append(" lan=\"").append(chinese ? "cn" : "en")
                .append("\" type=\"study\" version=\"7,0,0,1024\">\n");
        sb.append("    <rec_paper>\n");
        String totalTag = chinese ? cat : "read_chapter";
        sb.append("      <").append(totalTag);
        if (!chinese) {
            attr(sb, "accuracy_score", accuracy);
        }
        attr(sb, "beg_pos", LEAD_FRAMES);
        attr(sb, "content", chapterContent(sentences, chinese));
        attr(sb, "end_pos", endPos);
        attr(sb, "except_info", 0);
        attr(sb, "fluency_score", fluency);
        attr(sb, "integrity_score", integrity);
        attr(sb, "is_rejected", "false");
        if (chinese) {
            attr(sb, "phone_score", accuracy);
            attr(sb, "time_len", endPos - LEAD_FRAMES);
            attr(sb, "tone_score", accuracy);
        } else {
            attr(sb, "standard_score", accuracy);
        }
        attr(sb, "total_score", total);
        attr(sb, "word_count", wordCount);
        sb.append(">\n");
        for (SentenceItem s : sentences) {
            sb.append("        <sentence");
            attr(sb, "beg_pos", s.beg);
            attr(sb, "content", s.content);
            attr(sb, "end_pos", s.end);
            attr(sb, "index", s.index);
            attr(sb, "time_len", s.end - s.beg);
            attr(sb, "total_score", s.score);
            attr(sb, "word_count", s.words.size());
            sb.append(">\n");
            for (WordItem w : s.words) {
                sb.append("          <word");
                attr(sb, "beg_pos", w.beg);
                attr(sb, "content", w.content);
                attr(sb, "dp_message", 0);
                attr(sb, "end_pos", w.end);
                attr(sb, "global_index", w.globalIndex);
                attr(sb, "index", w.index);
                attr(sb, "time_len", w.end - w.beg);
                attr(sb, "total_score", w.score);
                sb.append(">\n");
                sb.append("            <syll");
                attr(sb, "beg_pos", w.beg);
                attr(sb, "content", w.content);
                attr(sb, "dp_message", 0);
                attr(sb, "end_pos", w.end);
                attr(sb, "serr_msg", 0);
                attr(sb, "syll_score", w.score);
                attr(sb, "time_len", w.end - w.beg);
                sb.append(" />\n");
                sb.append("          </word>\n");
            }
            sb.append("        </sentence>\n");
        }
        sb.append("      </").append(totalTag).append(">\n");
        sb.append("    </rec_paper>\n");
        sb.append("  </").append(cat).append(">\n");
        sb.append("</xml_result>\n");
        return sb.toString();
    }

    /**
     * Sentences end at . ! ? ; (and their full-width forms) or a line break. English words are
     * runs of letters, digits and apostrophes, lower-cased; Chinese words are single characters
     * (CJK ideographs, or letter/digit runs).
     */
    private static List<SentenceItem> split(String text, boolean chinese) {
        List<SentenceItem> sentences = new ArrayList<SentenceItem>();
        if (text == null) {
            return sentences;
        }
        SentenceItem current = new SentenceItem();
        StringBuilder word = new StringBuilder();
        int n = text.length();
        for (int i = 0; i <= n; i++) {
            char c = i < n ? text.charAt(i) : '\n';
            boolean cjk = Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN;
            boolean wordChar = Character.isLetterOrDigit(c) && !cjk || c == '\'' && word.length() > 0;
            if (wordChar) {
                word.append(c);
                continue;
            }
            if (word.length() > 0) {
                addWord(current, trimApostrophes(word.toString()));
                word.setLength(0);
            }
            if (cjk && chinese) {
                addWord(current, String.valueOf(c));
            }
            if (".!?;\n\r。！？；".indexOf(c) >= 0 && !current.words.isEmpty()) {
                finishSentence(sentences, current, chinese);
                current = new SentenceItem();
            }
        }
        return sentences;
    }

    private static String trimApostrophes(String w) {
        int end = w.length();
        while (end > 0 && w.charAt(end - 1) == '\'') {
            end--;
        }
        return w.substring(0, end);
    }

    private static void addWord(SentenceItem sentence, String content) {
        if (content.length() == 0) {
            return;
        }
        WordItem w = new WordItem();
        w.content = content.toLowerCase(Locale.US);
        w.index = sentence.words.size();
        sentence.words.add(w);
    }

    private static void finishSentence(List<SentenceItem> sentences, SentenceItem s, boolean chinese) {
        StringBuilder sb = new StringBuilder();
        for (WordItem w : s.words) {
            if (sb.length() > 0 && !chinese) {
                sb.append(' ');
            }
            sb.append(w.content);
        }
        s.content = sb.toString();
        s.index = sentences.size();
        sentences.add(s);
    }

    private static String chapterContent(List<SentenceItem> sentences, boolean chinese) {
        StringBuilder sb = new StringBuilder();
        for (SentenceItem s : sentences) {
            if (sb.length() > 0 && !chinese) {
                sb.append(' ');
            }
            sb.append(s.content);
        }
        return sb.toString();
    }

    /** A spoken word's length in frames: longer words take longer to say. */
    private static int frames(String content, boolean chinese) {
        if (chinese) {
            return 30;
        }
        return 12 + 6 * content.length();
    }

    private static void attr(StringBuilder sb, String name, int value) {
        sb.append(' ').append(name).append("=\"").append(value).append('"');
    }

    private static void attr(StringBuilder sb, String name, float value) {
        sb.append(' ').append(name).append("=\"")
                .append(String.format(Locale.US, "%.6f", value)).append('"');
    }

    private static void attr(StringBuilder sb, String name, String value) {
        sb.append(' ').append(name).append("=\"");
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        sb.append('"');
    }
}
