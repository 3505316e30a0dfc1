/*
 * Rewrites emotion tags in a string into image names. It walks the matches in order, copies the
 * text between them, and substitutes each tag found in the tag table.
 */
package cn.com.belterix.clover.common;

import cn.com.belterix.clover.utils.EmotionUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmotionTagHelper {

    /**
     * Brackets around one or more CJK ideographs, or the literal [NO] or [OK].
     */
    private static final String REGIX = "\\[([\u4e00-\u9fa5]+)]|\\[NO]|\\[OK]" ;

    public static String replaceEmotionTag(final String source){
        Pattern emotionPattern = Pattern.compile(REGIX);
        Matcher matcher = emotionPattern.matcher(source);
        StringBuilder  builder = new StringBuilder();
        int head = 0, len = 0;
        while (matcher.find()){
            builder.append(source.substring(head, matcher.start()));
            head = matcher.end();
            len = matcher.end();
            String emotion = matcher.group(0);
            if(emotion != null) {
                String resId = findEmotionResId(emotion);
                if(resId != null)
                    builder.append(resId);
                else
                    builder.append(emotion);
            }
        }
        // len is the end of the last match, or 0 when nothing matched, so this copies the
        // remaining tail.
        if(source.length() > len) builder.append(source.substring(len));
        return builder.length() > 1 ? builder.toString() : source;
    }

    private static String findEmotionResId(String emotion){
        int index = -1;
        for(int i = 0; i < EmotionUtils.EMOTION_QQ_IMAGE_TAGS.length; ++i){
            if(EmotionUtils.EMOTION_QQ_IMAGE_TAGS[i].equals(emotion)){
                index = i;
                break;
            }
        }
        // Relies on the two arrays being parallel: the name at the tag's index is returned, or
        // null for an unknown tag, which the caller then keeps as written.
        return index != -1 ? EmotionUtils.EMOTION_QQ_IMAGE_NAMES[index] : null;
    }
}
