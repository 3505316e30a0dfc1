package com.tools;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.widget.TextView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.common.EmotionTagHelper;
import cn.com.belterix.clover.utils.EmotionUtils;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows text with emotions as pictures, and turns such text back into plain text for copying.
 *
 * Text from the server and the input boxes is HTML-ish (line breaks, font colours) with emotions
 * written as tags such as "[微笑]" (EmotionUtils.EMOTION_QQ_IMAGE_TAGS). EmotionTagHelper turns
 * the tags into the emotions' image names (EMOTION_QQ_IMAGE_NAMES), as img tags or as bare names;
 * this class renders either form, and any tag left, with the emotion's drawable
 * (EMOTION_QQ_IMAGE_IDS). Each emotion picture keeps the tag it stands for, so copied text gets
 * the tags back.
 */
public class ImageSpanUtils {

    private static final Pattern IMG_SRC = Pattern.compile("src\\s*=\\s*['\"]([^'\"]+)['\"]",
            Pattern.CASE_INSENSITIVE);

    /** Size of an emotion picture when there is no text view to match, in dp. */
    private static final int DEFAULT_EMOTION_DP = 20;

    /** Emotion index by every key that may name it: tag, image name, image source. */
    private static Map<String, Integer> emotionIndex;

    /** The literal keys to look for in rendered text, longest first. */
    private static String[] literalKeys;

    private static synchronized void initIndex() {
        if (emotionIndex != null) {
            return;
        }
        Map<String, Integer> index = new HashMap<String, Integer>();
        String[] tags = EmotionUtils.EMOTION_QQ_IMAGE_TAGS;
        String[] names = EmotionUtils.EMOTION_QQ_IMAGE_NAMES;
        int count = Math.min(tags.length, EmotionUtils.EMOTION_QQ_IMAGE_IDS.length);
        java.util.List<String> literals = new java.util.ArrayList<String>();
        for (int i = 0; i < count; i++) {
            index.put(tags[i], i);
            literals.add(tags[i]);
            if (names != null && i < names.length && names[i] != null) {
                String name = names[i];
                Matcher src = IMG_SRC.matcher(name);
                if (src.find()) {
                    index.put(src.group(1), i);
                    index.put(baseName(src.group(1)), i);
                } else if (name.indexOf('<') < 0) {
                    index.put(name, i);
                    index.put(baseName(name), i);
                    literals.add(name);
                }
            }
        }
        String[] keys = literals.toArray(new String[literals.size()]);
        Arrays.sort(keys, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return b.length() - a.length();
            }
        });
        literalKeys = keys;
        emotionIndex = index;
    }

    /** "face/em_1.gif" gives "em_1". */
    private static String baseName(String src) {
        String name = src.substring(src.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    private static Integer indexOf(String key) {
        initIndex();
        if (key == null) {
            return null;
        }
        Integer i = emotionIndex.get(key);
        return i != null ? i : emotionIndex.get(baseName(key));
    }

    private static Context appContext() {
        return AppContext.getInstance();
    }

    private static int defaultSize(Resources res) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_EMOTION_DP,
                res.getDisplayMetrics());
    }

    @SuppressWarnings("deprecation")
    private static Drawable emotionDrawable(Resources res, int index, int size) {
        Drawable drawable = res.getDrawable(EmotionUtils.EMOTION_QQ_IMAGE_IDS[index]);
        if (drawable != null) {
            drawable.setBounds(0, 0, size, size);
        }
        return drawable;
    }

    /**
     * The HTML-ish source as styled text with every emotion (img tag, image name or tag) shown as
     * its picture at the default size.
     */
    public Spanned getImageSpan(String source) {
        Context context = appContext();
        return render(source, context.getResources(), defaultSize(context.getResources()));
    }

    private Spanned render(String source, final Resources res, final int size) {
        if (source == null) {
            return new SpannableStringBuilder();
        }
        Html.ImageGetter getter = new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String src) {
                Integer index = indexOf(src);
                if (index != null) {
                    return emotionDrawable(res, index, size);
                }
                return null;
            }
        };
        Spanned html = Html.fromHtml(source, getter, null);
        SpannableStringBuilder builder = new SpannableStringBuilder(html);
        // The pictures Html made carry their src; give emotion pictures their tag instead.
        for (ImageSpan span : builder.getSpans(0, builder.length(), ImageSpan.class)) {
            Integer index = indexOf(span.getSource());
            if (index != null) {
                int start = builder.getSpanStart(span);
                int end = builder.getSpanEnd(span);
                builder.removeSpan(span);
                builder.setSpan(new ImageSpan(emotionDrawable(res, index, size),
                        EmotionUtils.EMOTION_QQ_IMAGE_TAGS[index], ImageSpan.ALIGN_BOTTOM),
                        start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        markLiteralEmotions(builder, res, size);
        return builder;
    }

    /** Puts a picture over every tag or bare image name left in the text. */
    private void markLiteralEmotions(SpannableStringBuilder builder, Resources res, int size) {
        initIndex();
        String text = builder.toString();
        boolean[] taken = new boolean[text.length()];
        for (ImageSpan span : builder.getSpans(0, builder.length(), ImageSpan.class)) {
            for (int i = builder.getSpanStart(span); i < builder.getSpanEnd(span); i++) {
                taken[i] = true;
            }
        }
        for (String key : literalKeys) {
            if (key.length() == 0) {
                continue;
            }
            int from = 0;
            int at;
            while ((at = text.indexOf(key, from)) >= 0) {
                int end = at + key.length();
                boolean free = true;
                for (int i = at; i < end; i++) {
                    if (taken[i]) {
                        free = false;
                        break;
                    }
                }
                if (free) {
                    int index = emotionIndex.get(key);
                    builder.setSpan(new ImageSpan(emotionDrawable(res, index, size),
                            EmotionUtils.EMOTION_QQ_IMAGE_TAGS[index], ImageSpan.ALIGN_BOTTOM),
                            at, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    for (int i = at; i < end; i++) {
                        taken[i] = true;
                    }
                }
                from = end;
            }
        }
    }

    /**
     * Shows the text in the view: line breaks kept, HTML styling applied, emotions as pictures
     * sized to the view's text. Null or empty text clears the view.
     */
    public void setImgTextView(TextView textView, String text) {
        if (textView == null) {
            return;
        }
        if (text == null || text.length() == 0) {
            textView.setText("");
            return;
        }
        String source = EmotionTagHelper.replaceEmotionTag(text.replace("\n", "<br/>"));
        Resources res = textView.getResources();
        int size = Math.max(defaultSize(res), Math.round(textView.getTextSize() * 1.3f));
        textView.setText(render(source, res, size));
    }

    /**
     * The view's text as plain text with each emotion picture written as its tag, for copying.
     * With isTransmit the leading "name: " of a forwarded tweet's line is left out.
     */
    public String getImageSpan(TextView textView, boolean isTransmit) {
        if (textView == null || textView.getText() == null) {
            return "";
        }
        return toPlainText(textView.getText(), isTransmit);
    }

    /**
     * The HTML-ish content as plain text with its emotions written as tags, for copying. With
     * isTransmit the leading "name: " of a forwarded tweet's line is left out.
     */
    public String getImageSpan(String content, boolean isTransmit) {
        if (content == null) {
            return "";
        }
        Context context = appContext();
        String source = content.replace("\n", "<br/>");
        return toPlainText(render(source, context.getResources(), defaultSize(context.getResources())), isTransmit);
    }

    private String toPlainText(CharSequence text, boolean isTransmit) {
        StringBuilder out = new StringBuilder(text);
        if (text instanceof Spanned) {
            final Spanned spanned = (Spanned) text;
            ImageSpan[] spans = spanned.getSpans(0, spanned.length(), ImageSpan.class);
            // Replace from the end so the offsets of the earlier pictures stay valid.
            Arrays.sort(spans, new Comparator<ImageSpan>() {
                @Override
                public int compare(ImageSpan a, ImageSpan b) {
                    return spanned.getSpanStart(b) - spanned.getSpanStart(a);
                }
            });
            for (ImageSpan span : spans) {
                int start = spanned.getSpanStart(span);
                int end = spanned.getSpanEnd(span);
                if (start < 0 || end > out.length() || span.getSource() == null) {
                    // A picture without a source (the input box's emotions) covers its tag.
                    continue;
                }
                Integer index = indexOf(span.getSource());
                // Any other picture of the HTML has no text to stand for it.
                out.replace(start, end, index != null ? EmotionUtils.EMOTION_QQ_IMAGE_TAGS[index] : "");
            }
        }
        String plain = out.toString();
        if (isTransmit) {
            int colon = plain.indexOf(": ");
            if (colon >= 0) {
                plain = plain.substring(colon + 2);
            }
        }
        return plain;
    }
}
