/*
 * Builds a fill-in-the-blank question inside a wrapping layout and reads back the entered answers.
 * The question text from setDataKey is cut at each underscore. Each piece becomes a TextView and
 * each cut becomes an EditText sized from the expected answer, all added to one LineBreakLayout
 * that createBlanksView puts into the given container. The shared counters tempSize and temp
 * estimate how full the current line is against maxSizeLine, so long text is split into several
 * TextViews and blanks near a line end are shortened. Calls must run in order: constructor,
 * setDataKey, createBlanksView, then getAnswerBean, which compares each EditText with the expected
 * answers.
 */
package cn.com.belterix.clover.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.belterix.exam.bean.ExamCourseDTO;
import cn.com.belterix.clover.manager.dto.QuestionAnswerBean;
import cn.com.belterix.daxing.clover.R;

import com.tools.PhoneUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BlankView {
    private float density;
    private ExamCourseDTO examCourseDTO;
    private int maxSizeLine;
    private String title;
    private LinearLayout llcontainer;
    private Context context;
    /**
     * Characters already placed on the current estimated line; createEditText sets it to
     * maxSizeLine to push the next text onto a new line.
     */
    private int tempSize = 0;
    private int contentTextSize = 15;
    /**
     * Running sum of tempSize after each piece, compared with maxSizeLine to decide when
     * formatTextView splits text.
     */
    private int temp = 0;
    private LineBreakLayout lineBreakLayout;
    /**
     * Expected answers from examCourseDTO, one map per blank, whose "text" entry sizes that blank.
     */
    private ArrayList<Map<String, String>> answerMapList;
    private int contentMiniHeight;
    /**
     * Estimated number of characters laid out so far, used only to size the layout's minimum
     * height.
     */
    private int allLength;
    private List<EditText> edtList;
    private int etWidth;
    public boolean hasNotAnswer;
    private Activity activity;
    private LayoutInflater inflater;
    private boolean isStudent;

    public BlankView(ExamCourseDTO examCourseDTO, LinearLayout llcontainer, Context context, Activity activity) {
        this.examCourseDTO = examCourseDTO;
        this.llcontainer = llcontainer;
        this.context = context;
        // Called only to set density; the returned width is discarded.
        getScreenWidth(activity);
        lineBreakLayout = new LineBreakLayout(context);
        contentMiniHeight = context.getResources().getDimensionPixelSize(R.dimen.exam_max_font_height);
        maxSizeLine = getTextSize(activity, context);
        // The dimension comes back in pixels and is divided by density because
        // TextView.setTextSize reads its argument as scaled units.
        contentTextSize = (int) (context.getResources().getDimension(R.dimen.ceyan_font_size) / density);
        etWidth = context.getResources().getDimensionPixelSize(R.dimen.et_width);
        inflater = LayoutInflater.from(context);
    }

    /**
     * Unlike the other constructor, this one also keeps isStudent and the activity.
     */
    public BlankView(ExamCourseDTO examCourseDTO, LinearLayout llcontainer, Context context, boolean isStudent, Activity activity) {
        this.examCourseDTO = examCourseDTO;
        this.llcontainer = llcontainer;
        this.context = context;
        this.isStudent = isStudent;
        this.activity = activity;
        getScreenWidth(activity);
        lineBreakLayout = new LineBreakLayout(context);
        maxSizeLine = getTextSize(activity, context);
        contentMiniHeight = context.getResources().getDimensionPixelSize(R.dimen.exam_max_font_height);
        contentTextSize = (int) (context.getResources().getDimension(R.dimen.ceyan_font_size) / density);
        etWidth = context.getResources().getDimensionPixelSize(R.dimen.et_width);
        inflater = LayoutInflater.from(context);
    }

    public void setDataKey(String title) {
        this.title = title;
    }

    public void createBlanksView(boolean hasNotAnswer) {
        allLength = 0;
        this.hasNotAnswer = hasNotAnswer;
        String data = title;
        try {
            // If the answer object is not an ArrayList, the cast throws, the trace is printed and
            // answerMapList keeps its previous value.
            answerMapList = ((ArrayList<Map<String, String>>) examCourseDTO.getAnswer());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (data.indexOf("_") > -1) {
            String Tdata = replaceTag(data); //过滤串连的下划线 __
            // String.split drops trailing empty pieces, so "a_b_" gives ["a","b"]; the trailing
            // blank is restored by the isLastTag check below.
            String[] text = Tdata.split("_");
            // A title made only of underscores, such as "_", splits to an empty array; one empty
            // piece keeps the loop running, so the trailing check still adds one blank.
            if (text.length == 0) {
                text = new String[]{""};
            }
            // Pieces and blanks alternate, so blank i follows piece i, and answerMapList needs an
            // entry for every blank.
            for (int i = 0; i < text.length; i++) {
                createTextView(i, text);
                if (i < text.length - 1) {
                    createEditText(i, text);
                }
            }
            //截到结尾位
            if (isLastTag(Tdata)) {
                createEditText(text.length - 1, text);
            }
            llcontainer.addView(lineBreakLayout);
        }
        // Reserves one row per full line of estimated characters plus two. For example, allLength
        // 45 and maxSizeLine 20 give 45/20 = 2, so four rows of contentMiniHeight. Without an
        // underscore, allLength stays 0 and two rows are reserved.
        lineBreakLayout.setMinimumHeight(contentMiniHeight * (Math.abs(allLength / maxSizeLine) + 2));
    }

    private void formatTextView(String textStr) {
        int textSize = textStr.length();
        tempSize += textSize;
        temp += tempSize;
        // The piece fits on the current line, so it becomes one TextView.
        if (temp <= maxSizeLine) {
            TextView tv = new TextView(context);
            tv.setGravity(Gravity.CENTER_VERTICAL);
            tv.setTextColor(context.getResources().getColor(R.color.black));
            tv.setTextSize(contentTextSize);//设置标题字号
            tv.setMinHeight(contentMiniHeight);
            tv.setText(textStr);
            allLength += textStr.length();
            lineBreakLayout.addView(tv);
        } else {
            //超过
            int ii = textSize - (temp - maxSizeLine);
            // ii is how many characters of this piece still fit. With maxSizeLine 20, tempSize 0
            // and a 25-character piece, temp is 25 and ii is 20. After createEditText has marked
            // the line full, ii goes negative and is clamped to 0, so an empty TextView is added
            // and the whole piece moves to the next line.
            if (ii < 0) {
                ii = 0;
            }
            String subStrStart = textStr.substring(0, ii);
            String subStrEnd = textStr.substring(ii, textStr.length());
            TextView tv = new TextView(context);
            tv.setGravity(Gravity.CENTER_VERTICAL);
            tv.setTextColor(context.getResources().getColor(R.color.black));
            tv.setTextSize(contentTextSize);//设置标题字号
            tv.setMinHeight(contentMiniHeight);
            tv.setText(subStrStart);
            allLength += subStrStart.length();
            lineBreakLayout.addView(tv);
            // Counters restart for the next line before the rest is laid out; a remainder longer
            // than maxSizeLine is then cut at exactly maxSizeLine characters.
            tempSize = 0;
            temp = 0;
            formatTextView(subStrEnd);
        }
    }

    private int getScreenWidth(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        this.density = dm.density;
        return dm.widthPixels;
    }

    /**
     * 半角转换为全角
     */
    public static String ToSBC(String input) {
        // A space maps to the ideographic space U+3000, and every other char below 127 is shifted
        // by 65248 into the full-width block, so 'A' (65) becomes 'Ａ' (65313); chars from 127 up
        // pass through unchanged.
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == ' ') {
                c[i] = (char) 12288;
            } else if (c[i] < 127) {
                c[i] = (char) (c[i] + 65248);
            }
        }
        return new String(c);
    }

    /**
     * Recurses until no double underscore remains, so "a____b" becomes "a__b" and then "a_b", and
     * each run of underscores counts as one blank.
     */
    private String replaceTag(String tag) {
        if (tag.indexOf("__") > -1) {
            tag = tag.replaceAll("__", "_");
            return replaceTag(tag);
        }
        return tag;
    }

    private boolean isLastTag(String tag) {
        // Needs a non-empty tag; both callers reach it only after finding an underscore.
        String lastTag = tag.substring(tag.length() - 1);
        return "_".equals(lastTag);
    }

    private void createEditText(int i, String[] text) {
        if (edtList == null) {
            edtList = new ArrayList<EditText>();
        }
        // The expected answer is read only to size the blank; it is never put into the field.
        String answerStr = answerMapList.get(i).get("text");
        int answerStrSize = answerStr.length();
        final EditText et = new EditText(context);
        et.setTag(i);
        et.setTextColor(Color.BLACK);
        et.setBackgroundResource(R.drawable.textfield_disabled_holo_light);
        et.setGravity(Gravity.CENTER_VERTICAL);
        et.setMinHeight(contentMiniHeight);
        et.setCursorVisible(true);
        // The answer would overrun the line, so the blank takes the remaining width minus three,
        // with at least 5 ems. With maxSizeLine 20 and tempSize 12 that is 5, so the blank gets 5
        // ems.
        if (tempSize + answerStrSize > maxSizeLine) {
            if ((maxSizeLine - tempSize - 3) > 5) { //控制最小
                et.setEms(maxSizeLine - tempSize - 3);
            } else {
                et.setEms(5);
            }
            allLength += maxSizeLine - tempSize - 3;
            // Marking the line full makes the next formatTextView start a new line.
            tempSize = maxSizeLine;
            temp = maxSizeLine;
        } else {
            // The answer fits, so the blank is two ems wider than the answer. With tempSize 5 and
            // a 4-character answer it gets 6 ems, and tempSize becomes 9.
            et.setEms(answerStrSize + 2);
            allLength += answerStrSize + 2;
            tempSize += answerStrSize;
            temp += answerStrSize;
        }
        et.setSingleLine(true);
        // Returning false leaves the long click unconsumed, so the EditText's default long-press
        // handling still runs.
        et.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return false;
            }
        });
        et.setTextSize(contentTextSize);
        et.setEnabled(hasNotAnswer);//答案是否可以修改
        // Blanks are created in increasing i, so the list index, the tag and the answer index
        // match.
        edtList.add(i, et);
        lineBreakLayout.addView(et);
    }

    private void createTextView(int i, String[] text) {
        formatTextView(text[i]);
    }

    /**
     * 获取答案
     */
    public String getAnswer() {
        // Rebuilds the question with each blank replaced by the expected answer from
        // examCourseDTO, not by what was typed. For example, "1+1=_" with answer "2" yields
        // "1+1=2". The split and trailing-blank handling mirror createBlanksView.
        StringBuffer sb = new StringBuffer();
        String data = title;
        if (data.indexOf("_") > -1) {
            String Tdata = replaceTag(data); //过滤串连的下划线 __
            String[] text = Tdata.split("_");
            if (text.length == 0) {
                text = new String[]{""};
            }
            for (int i = 0; i < text.length; i++) {
                sb.append(text[i]);
                if (i < text.length - 1) {
                    sb.append(((List<Map<String, String>>) examCourseDTO.getAnswer()).get(i).get("text"));
                }
            }
            //截到结尾位
            if (isLastTag(Tdata)) {
                sb.append(((List<Map<String, String>>) examCourseDTO.getAnswer()).get(text.length - 1).get("text"));
            }
        }

        return sb.toString();
    }

    private int strDoubleToInteger(String strDouble) {
        // String.valueOf turns a null reference into "null", so both null and the literal text
        // "null" give 0.
        if ("null".equals(String.valueOf(strDouble))) {
            return 0;
        }
        double d1 = Double.valueOf(strDouble);
        // The cast truncates toward zero, so "3.7" gives 3 and "-3.7" gives -3.
        return (int) (d1 / 1.0);
    }

    /**
     * Needs createBlanksView to have run first, because it walks edtList.
     */
    public QuestionAnswerBean getAnswerBean() {
        List<Map<String, String>> listmap = new ArrayList<Map<String, String>>();
        List<Map<String, String>> answermap = ((List<Map<String, String>>) examCourseDTO.getAnswer());
        String success = "1";
        for (int i = 0; i < edtList.size(); i++) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("value", i + "");
            map.put("text", edtList.get(i).getText().toString());
            // success drops to "0" at the first blank whose trimmed input differs from the
            // expected text. The comparison is exact and case-sensitive, while the stored text is
            // the untrimmed input.
            if (!answermap.get(i).get("text").equals(edtList.get(i).getText().toString().trim()) &&
                    "1".equals(success)) {
                success = "0";
            }
            listmap.add(map);
        }
        //在此判断做题正确与否
        QuestionAnswerBean bean = new QuestionAnswerBean();
        bean.setId(examCourseDTO.getId());
        bean.setAnswer(listmap);
        bean.setSuccess(Integer.valueOf(success));
        return bean;
    }

    private int getTextSize(Activity activity, Context context) {
        TextView tv = new TextView(context);
        tv.setText("b");
        Paint paint = new Paint();
        paint.setTextSize(tv.getTextSize());
        // Estimates characters per line as the window width from PhoneUtils divided by twice the
        // width of "b" at the default TextView size. For example, a 1080-pixel window and an
        // 18-pixel "b" give 30.
        float size = paint.measureText(tv.getText().toString());
        //运用2倍文字长
        return (int) (PhoneUtils.getWindowWidth(activity) / (size * 2f));
    }
}
