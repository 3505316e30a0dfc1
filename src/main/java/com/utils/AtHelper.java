/*
 * Turns contact mentions in an EditText into inline image chips. A single typed "@" or "＠" makes
 * the input filter call goAt, which opens the picker with the ids still mentioned. The host passes
 * the picker's result Intent to doCallback, which stores id/name pairs, inserts "@name " at the
 * cursor and calls setAtImageSpan. setAtImageSpan rebuilds the text with a TextDrawable span over
 * each accumulated name, drawn by getNameBitmap, and goAt reads those spans back later.
 */
package com.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.widget.EditText;

import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.contact.group.GroupView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AtHelper {
    private static final int AT_COLOR = Color.parseColor("#2087F8");
    /**
     * Two dp in pixels: shrinks the chip text below the EditText's size and pads the bitmap top
     * and bottom.
     */
    private static final int OFFSET = UIhelper.dpToPx(2);

    private Activity context;
    private EditText mEditText;
    private Map<String, String> idNameMap = new HashMap<String, String>();

    private Paint paint;
    private Rect tempRect;

    private String selectedIds;
    private String lastName;
    /**
     * All names inserted so far, appended in order; setAtImageSpan re-spans every one of them on
     * each call.
     */
    private String nameStr;

    public AtHelper(Activity context, EditText edit) {
        this.mEditText = edit;
        this.context = context;

        // Replaces any existing filters. Returning source unchanged keeps the "@" in the text.
        // Only a one-character insertion triggers, so pasting "a@" does not.
        mEditText.setFilters(new InputFilter[]{
                new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source,
                                               int start, int end, Spanned dest, int dstart, int dend) {
                        if (source.toString().equalsIgnoreCase("@") || source.toString().equalsIgnoreCase("＠")) {
                            goAt();
                        }
                        return source;
                    }
                }
        });
    }

    public AtHelper(Activity context, EditText edit, InputFilter filter) {
        this.mEditText = edit;
        this.context = context;

        mEditText.setFilters(new InputFilter[]{
                new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source,
                                               int start, int end, Spanned dest, int dstart, int dend) {
                        if (source.toString().equalsIgnoreCase("@") || source.toString().equalsIgnoreCase("＠")) {
                            goAt();
                        }
                        return source;
                    }
                },
                filter
        });
    }

    /**
     * Only names that still have a span count, so deleted chips drop out. Matching ids are joined
     * with spaces plus a trailing space, e.g. "7 9 ", and request code 2 marks this picker's
     * result.
     */
    public void goAt() {
        StringBuilder tmp = new StringBuilder();
        CharSequence content = mEditText.getText();
        List<String> nameList = new ArrayList<>();
        if (!TextUtils.isEmpty(content)) {
            Spannable s = (Spannable) content;
            TextDrawable[] spans = s.getSpans(0, content.length(), TextDrawable.class);
            if (spans != null) {
                for (TextDrawable span : spans) {
                    nameList.add(span.text);
                }
            }
        }

        for (Map.Entry<String, String> entry : idNameMap.entrySet()) {
            if (nameList.contains(entry.getValue())) {
                tmp.append(entry.getKey()).append(" ");
            }
        }

        Intent intent = new Intent(context, GroupView.class);
        intent.putExtra("selected", tmp.toString());
        context.startActivityForResult(intent, 2);
    }

    public void doCallback(Intent data) {
        String tmpCidStr = data.getStringExtra("key_contact_id");
        if (!TextUtils.isEmpty(tmpCidStr)) {
            String tmpNameStr = "@" + data.getStringExtra("key_contact_name") + " ";
            String[] tmpCids = tmpCidStr.split(" ");
            String[] tmpNames = tmpNameStr.split(" ");
            if (tmpCids.length > 0) {
                for (int i = 0; i < tmpCids.length; i++) {
                    if (tmpNames.length > i) {
                        idNameMap.put(tmpCids[i], tmpNames[i]);
                    }
                }
            }

            if (selectedIds == null) {
                selectedIds = tmpCidStr;
            } else {
                selectedIds = selectedIds + tmpCidStr;
            }

            if (nameStr == null) {
                nameStr = tmpNameStr;
            } else {
                nameStr = nameStr + tmpNameStr;
            }
            lastName = tmpNameStr;

            int curIndex = mEditText.getSelectionStart();
            mEditText.getText().insert(curIndex, lastName);
            boolean isAtAction = data.getBooleanExtra("isAtAction", false);
            // Unless isAtAction is true, the character before the old cursor is removed; when the
            // cursor sat right after it, this is the "@" that opened the picker.
            if (curIndex >= 1 && !isAtAction) {
                mEditText.getText().replace(curIndex - 1, curIndex, "");
            }
            setAtImageSpan(nameStr);
        }
    }

    /**
     * Builds a fresh SpannableString, so spans are recreated from nameStr each time. A trailing
     * "@" or "＠" is dropped first, and each name covers only its first occurrence found by
     * indexOf. setTextKeepState keeps the cursor where it was.
     */
    private void setAtImageSpan(String nameStr) {
        String tmp, content;
        content = String.valueOf(mEditText.getText());
        if (content.endsWith("@") || content.endsWith("＠")) {
            content = content.substring(0, content.length() - 1);
        }
        tmp = content;
        SpannableString ss = new SpannableString(tmp);
        if (nameStr != null) {
            String[] names = nameStr.split(" ");
            if (names.length > 0) {
                for (String name : names) {
                    if (name != null && name.trim().length() > 0) {
                        Bitmap bmp = getNameBitmap(name);
                        if (tmp.contains(name) && tmp.indexOf(name) + name.length() <= tmp.length()) {
                            ss.setSpan(new TextDrawable(bmp, name), tmp
                                    .indexOf(name), tmp.indexOf(name)
                                    + name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                }
            }
        }
        mEditText.setTextKeepState(ss);
    }

    /**
     * The Paint is created once, so the text size comes from the EditText at the first call. Width
     * is the measured text width; height is the glyph bounds plus 2×OFFSET. Baseline example: a 40
     * px canvas with ascent −30 and descent 8 gives |−30 − 8| / 2 = 19, so y = 20 + 19 = 39.
     */
    private Bitmap getNameBitmap(String name) {
        String text = "" + name;
        if (paint == null) {
            paint = new Paint();
            paint.setColor(AT_COLOR);
            paint.setAntiAlias(true);
            paint.setTextSize(mEditText.getTextSize() - OFFSET);

            tempRect = new Rect();
        }

        paint.getTextBounds(text, 0, text.length(), tempRect);
        int width = (int) paint.measureText(text);
        Bitmap bmp = Bitmap.createBitmap(width, tempRect.height() + OFFSET * 2,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        int baseY = (int) (canvas.getHeight() / 2 + Math.abs(paint.ascent()
                - Math.abs(paint.descent())) / 2);
        canvas.drawText(text, tempRect.left, baseY, paint);
        return bmp;
    }

    /**
     * Keeps the covered name in text so goAt can read mentions back from the Editable;
     * ALIGN_BASELINE puts the bitmap's bottom on the text baseline.
     */
    private class TextDrawable extends DynamicDrawableSpan {
        Bitmap bitmap;
        String text;

        public TextDrawable(Bitmap bitmap, String text) {
            super(DynamicDrawableSpan.ALIGN_BASELINE);
            this.bitmap = bitmap;
            this.text = text;
        }

        @SuppressWarnings("deprecation")
        @Override
        public Drawable getDrawable() {
            BitmapDrawable drawable = new BitmapDrawable(context.getResources(),bitmap);
            // Bounds equal the bitmap's pixel size, so the span is as wide as the rendered name.
            drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
            return drawable;
        }
    }
}
