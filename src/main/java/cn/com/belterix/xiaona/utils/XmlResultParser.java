package cn.com.belterix.xiaona.utils;

import android.util.Xml;

import cn.com.belterix.xiaona.bean.FinalResult;
import cn.com.belterix.xiaona.bean.Result;
import cn.com.belterix.xiaona.bean.Sentence;
import cn.com.belterix.xiaona.bean.Syll;
import cn.com.belterix.xiaona.bean.Word;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.ArrayList;

/**
 * Reads the XML result of the iFlytek evaluator (EvaluatorResult.getResultString()) into a Result:
 *
 *   xml_result / read_xxx (lan, category as element name) / rec_paper / read_chapter (English; for
 *   Chinese the element is named after the category) with total_score, content, is_rejected,
 *   except_info... / sentence* / word* / syll*
 *
 * The "plain" form (FinalResult with ret and total_score elements carrying a value attribute)
 * gives a FinalResult. Text that is no such XML gives an empty Result (score 0, no sentences), so
 * the callers can always show a score.
 */
public class XmlResultParser {

    public Result parse(String xml) {
        Result result = null;
        Sentence sentence = null;
        Word word = null;
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            String category = null;
            String language = null;
            boolean inPaper = false;
            for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type == XmlPullParser.END_TAG) {
                    String name = parser.getName();
                    if ("rec_paper".equals(name)) {
                        inPaper = false;
                    } else if ("sentence".equals(name)) {
                        sentence = null;
                    } else if ("word".equals(name)) {
                        word = null;
                    }
                    continue;
                }
                if (type != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();
                if ("FinalResult".equals(name)) {
                    result = new FinalResult();
                } else if ("ret".equals(name) && result instanceof FinalResult) {
                    ((FinalResult) result).ret = intAttr(parser, "value");
                } else if ("total_score".equals(name) && result instanceof FinalResult) {
                    float score = floatAttr(parser, "value");
                    ((FinalResult) result).total_score = score;
                    result.total_score = score;
                } else if ("rec_paper".equals(name)) {
                    inPaper = true;
                } else if (!inPaper && name.startsWith("read_")) {
                    category = name;
                    language = parser.getAttributeValue(null, "lan");
                } else if (inPaper && result == null && (name.startsWith("read_") || name.equals(category))) {
                    result = new Result();
                    result.category = category;
                    result.language = language;
                    result.content = parser.getAttributeValue(null, "content");
                    result.beg_pos = intAttr(parser, "beg_pos");
                    result.end_pos = intAttr(parser, "end_pos");
                    result.time_len = intAttr(parser, "time_len");
                    result.total_score = floatAttr(parser, "total_score");
                    result.is_rejected = "true".equalsIgnoreCase(parser.getAttributeValue(null, "is_rejected"));
                    result.except_info = intAttr(parser, "except_info");
                    result.sentences = new ArrayList<Sentence>();
                } else if ("sentence".equals(name) && result != null && result.sentences != null) {
                    sentence = new Sentence();
                    sentence.content = parser.getAttributeValue(null, "content");
                    sentence.beg_pos = intAttr(parser, "beg_pos");
                    sentence.end_pos = intAttr(parser, "end_pos");
                    sentence.time_len = intAttr(parser, "time_len");
                    sentence.index = intAttr(parser, "index");
                    sentence.word_count = intAttr(parser, "word_count");
                    sentence.total_score = floatAttr(parser, "total_score");
                    sentence.words = new ArrayList<Word>();
                    result.sentences.add(sentence);
                } else if ("word".equals(name) && sentence != null) {
                    word = new Word();
                    word.content = parser.getAttributeValue(null, "content");
                    word.symbol = parser.getAttributeValue(null, "symbol");
                    word.beg_pos = intAttr(parser, "beg_pos");
                    word.end_pos = intAttr(parser, "end_pos");
                    word.time_len = intAttr(parser, "time_len");
                    word.dp_message = intAttr(parser, "dp_message");
                    word.index = intAttr(parser, "index");
                    word.global_index = intAttr(parser, "global_index");
                    word.total_score = floatAttr(parser, "total_score");
                    word.sylls = new ArrayList<Syll>();
                    sentence.words.add(word);
                } else if ("syll".equals(name) && word != null) {
                    Syll syll = new Syll();
                    syll.content = parser.getAttributeValue(null, "content");
                    syll.symbol = parser.getAttributeValue(null, "symbol");
                    syll.beg_pos = intAttr(parser, "beg_pos");
                    syll.end_pos = intAttr(parser, "end_pos");
                    syll.time_len = intAttr(parser, "time_len");
                    syll.dp_message = intAttr(parser, "dp_message");
                    syll.syll_score = floatAttr(parser, "syll_score");
                    word.sylls.add(syll);
                }
            }
        } catch (Exception e) {
            // Not an evaluator result: what was read so far, or an empty result.
        }
        if (result == null) {
            result = new Result();
        }
        if (result.sentences == null) {
            result.sentences = new ArrayList<Sentence>();
        }
        return result;
    }

    private static int intAttr(XmlPullParser parser, String name) {
        String value = parser.getAttributeValue(null, name);
        try {
            return value == null ? 0 : (int) Float.parseFloat(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static float floatAttr(XmlPullParser parser, String name) {
        String value = parser.getAttributeValue(null, name);
        try {
            return value == null ? 0f : Float.parseFloat(value);
        } catch (NumberFormatException e) {
            return 0f;
        }
    }
}
