package cn.com.belterix.xiaona;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import cn.com.belterix.clover.AppTestBase;
import cn.com.belterix.xiaona.bean.Result;
import cn.com.belterix.xiaona.utils.XmlResultParser;

import com.iflytek.cloud.EvaluatorListener;
import com.iflytek.cloud.EvaluatorResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechEvaluator;

import org.junit.Test;

/**
 * XmlResultParser reads the evaluator's XML: the chapter score, the sentences and their words
 * for English (0-5) and Chinese (0-100) readings; text that is no result gives an empty Result.
 */
public class XmlResultParserTest extends AppTestBase {

    private String evaluate(String language, String category, String text) {
        SpeechEvaluator evaluator = SpeechEvaluator.createEvaluator(app(), null);
        evaluator.setParameter("language", language);
        evaluator.setParameter("category", category);
        final String[] xml = new String[1];
        evaluator.startEvaluating(text, null, new EvaluatorListener() {
            public void onVolumeChanged(int volume, byte[] data) { }
            public void onBeginOfSpeech() { }
            public void onEndOfSpeech() { }
            public void onResult(EvaluatorResult result, boolean isLast) {
                xml[0] = result.getResultString();
            }
            public void onError(SpeechError error) { }
            public void onEvent(int eventType, int arg1, int arg2, Bundle obj) { }
        });
        evaluator.stopEvaluating();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull("no result for " + text, xml[0]);
        return xml[0];
    }

    @Test
    public void englishChapterWithSentencesAndWords() {
        Result r = new XmlResultParser().parse(evaluate("en_us", "read_chapter", "Good morning. How are you?"));
        assertEquals(5f, r.total_score, 0.01f);
        assertFalse(r.is_rejected);
        assertEquals(2, r.sentences.size());
        assertEquals(2, r.sentences.get(0).words.size());
        assertEquals("good", r.sentences.get(0).words.get(0).content.toLowerCase());
        assertTrue(r.sentences.get(1).words.get(0).beg_pos > r.sentences.get(0).words.get(1).end_pos);
    }

    @Test
    public void chineseSentenceScoresOnAHundred() {
        Result r = new XmlResultParser().parse(evaluate("zh_cn", "read_sentence", "床前明月光"));
        assertEquals(100f, r.total_score, 0.01f);
        assertEquals("read_sentence", r.category);
        assertEquals(5, r.sentences.get(0).words.size());
    }

    @Test
    public void textThatIsNoResultGivesAnEmptyOne() {
        Result r = new XmlResultParser().parse("服务器繁忙");
        assertNotNull(r);
        assertEquals(0f, r.total_score, 0.01f);
        assertTrue(r.sentences == null || r.sentences.isEmpty());
    }
}
