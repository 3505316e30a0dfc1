/*
 * Lays out a fill-in-the-blank sentence. The title is split on "_", each text piece becomes a
 * TextView and each blank becomes an EditText, and all of them go into a LineBreakLayout added to
 * the given container. Character counters estimate how much of a line is used, so long text is cut
 * to fit maxSizeLine and the layout gets a minimum height. getAnswer rebuilds the sentence with
 * the key answers, and getAnswerBean grades what was typed. setDataKey must run before
 * createBlanksView and getAnswer, and createBlanksView must run before getAnswerBean.
 */
package cn.com.belterix.exam;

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

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.manager.dto.QuestionAnswerBean;
import cn.com.belterix.clover.widget.LineBreakLayout;
import cn.com.belterix.exam.bean.ExamCourseDTO;
import com.tools.PhoneUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BlankView {
	
	private int contentMiniHeight;
	private List<EditText> edtList;
	/**
	 * Characters on the current line. On each text piece temp grows by this running total, so temp
	 * rises faster than tempSize.
	 */
	private int tempSize = 0;
	private int maxSizeLine;
	private LinearLayout llcontainer;
	private Context context;
	private Activity activity;
	private LineBreakLayout lineBreakLayout;
	private String title;
	private int etWidth;
	private ArrayList<Map<String, String>> answerMapList;
	//题目和答案字体
	private int contentTextSize = 15;
	private int temp = 0;
	private float density;
	private ExamCourseDTO examCourseDTO;
	public boolean hasNotAnswer;
	private int allLength;
	private LayoutInflater inflater;
	private boolean isStudent;
	
	public BlankView(ExamCourseDTO examCourseDTO, LinearLayout llcontainer, Context context, Activity activity) {
		this.examCourseDTO=examCourseDTO;
		this.llcontainer = llcontainer;
		this.context = context;
		// This call only sets density. The pixel font size is divided by density for setTextSize,
		// so 30 px at density 2 gives 15.
		getScreenWidth(activity);
		lineBreakLayout =new LineBreakLayout(context);
		contentMiniHeight = context.getResources().
				   getDimensionPixelSize(R.dimen.exam_max_font_height);
		//获取填空题一行能放下多少个字
		maxSizeLine = getTextSize( activity, context);
		//获取题目大小
		contentTextSize = (int) (context.getResources().
				getDimension(R.dimen.ceyan_font_size) / density);
		etWidth = context.getResources().getDimensionPixelSize(R.dimen.et_width);
		inflater = LayoutInflater.from(context);
	}
	
	public BlankView(ExamCourseDTO examCourseDTO, LinearLayout llcontainer, Context context,boolean isStudent, Activity activity) {
		this.examCourseDTO = examCourseDTO;
		this.llcontainer = llcontainer;
		this.context = context;
		this.isStudent=isStudent;
		this.activity=activity;
		getScreenWidth(activity);
		lineBreakLayout =new LineBreakLayout(context);
		//获取填空题一行能放下多少个字
		maxSizeLine = getTextSize( activity, context);
		contentMiniHeight = context.getResources().
				   getDimensionPixelSize(R.dimen.exam_max_font_height);
		//获取题目大小
		contentTextSize = (int) (context.getResources().
				getDimension(R.dimen.ceyan_font_size) / density);
		etWidth = context.getResources().getDimensionPixelSize(R.dimen.et_width);
		inflater = LayoutInflater.from(context);
	}
	
	public void setDataKey(String title) {
		this.title = title;
	}

	/**
	 * Runs of underscores collapse to one. split drops trailing empty pieces, so "A_B_" yields
	 * ["A","B"]: text A, blank 0, text B, and isLastTag then adds blank 1. A title of just "_"
	 * splits to nothing, so one empty piece is used and the trailing blank is still added.
	 */
	public void createBlanksView(boolean hasNotAnswer) {
		allLength = 0;
		this.hasNotAnswer = hasNotAnswer;
		String data = title;
		try {
			answerMapList =  (ArrayList<Map<String, String>>) examCourseDTO.getAnswer();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (data.indexOf("_") > -1) {
			String Tdata = replaceTag(data);
			String[] text = Tdata.split("_");
			if (text.length == 0)
				text = new String[]{""};
			for (int i = 0; i < text.length; i++) {
				createTextView(i, text);
				if (i < text.length - 1)
					createEditText(i, text);
			}
			if(isLastTag(Tdata))
				createEditText(text.length - 1, text);
			llcontainer.addView(lineBreakLayout);
		}
		// Rows are the full lines of text plus two, so 50 characters at 20 per line give 4 rows of
		// contentMiniHeight.
		lineBreakLayout.setMinimumHeight(contentMiniHeight * (Math.abs(allLength / maxSizeLine) + 2));
	}

  /**
   * Text that fits within maxSizeLine goes into a single TextView. Otherwise the text is cut at
   * the room left, the first part is added, both counters reset and the rest recurses. On a fresh
   * line with maxSizeLine 20 and 30 characters, temp is 30, the cut falls at 20, and the last 10
   * start a new count.
   */
  private void formatTextView(String textStr) {
        int jj = 0;
        int textSize = textStr.length();
        tempSize=tempSize + textSize;
        temp = temp + tempSize;
        if (temp <= maxSizeLine) {
            TextView tv = new TextView(context);
            tv.setGravity(Gravity.CENTER_VERTICAL);
            tv.setTextColor(context.getResources().getColor(R.color.black));
            tv.setTextSize(contentTextSize);
            tv.setMinHeight(contentMiniHeight);
            tv.setText(textStr);
            allLength = allLength + textStr.length();
            lineBreakLayout.addView(tv);
        } else {
            jj = textSize - (temp - maxSizeLine);
            // After a blank has filled the line, the cut point is negative and is clamped to 0. An
            // empty TextView is then added before counting restarts.
            if (jj < 0) {
                jj = 0;
            }
            String s1 = textStr.substring(0, jj);
            String s2 = textStr.substring(jj, textStr.length());

            TextView tv = new TextView(context);
            tv.setGravity(Gravity.CENTER_VERTICAL);
            tv.setTextColor(context.getResources().getColor(R.color.black));
            tv.setTextSize(contentTextSize);
            tv.setMinHeight(contentMiniHeight);
            tv.setText(s1);
            allLength = allLength + s1.length();
            lineBreakLayout.addView(tv);
            tempSize = 0;
            temp = 0;
            formatTextView(s2);
        }

    }

	/**
	 * Maps ASCII to the Unicode full-width forms. Space (32) becomes ideographic space (12288),
	 * and other codes below 127 move up by 65248, so 'A' (65) becomes 65313.
	 */
	public static String ToSBC(String input) {
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == 32) {
				c[i] = (char) 12288;
				continue;
			}
			if (c[i] < 127)
				c[i] = (char) (c[i] + 65248);
		}
		return new String(c);
	}
	
	/**
	 * Recursion is needed because one pass turns "___" into "__".
	 */
	private String replaceTag(String tag) {
		if (tag.indexOf("__") > -1) {
			tag = tag.replaceAll("__", "_");
			return replaceTag(tag);
		}
		return tag;
	}
	
	private boolean isLastTag(String tag){
		return "_".equals(tag.substring(tag.length() - 1));
	}

	private void createEditText(final int i, final String[] text) {
		if(edtList ==null)
			edtList = new ArrayList<EditText>();
		// Blank i reads entry i of the key, so the key needs an entry for every blank.
		final String answerStr = answerMapList.get(i).get("text");
		final int answerStrSize =  answerStr.length();
		EditText et = new EditText(context);
		et.setTag(i);
		et.setTextColor(Color.BLACK);
		et.setBackgroundResource(R.drawable.textfield_disabled_holo_light);
		et.setGravity(Gravity.CENTER_VERTICAL);
		et.setMinHeight(contentMiniHeight);
		et.setCursorVisible(true);

		// An answer that doesn't fit makes the field take the rest of the line less 3 ems, but at
		// least 5, and the line then counts as full. For example, maxSizeLine 20 with tempSize 12
		// gives 5 ems. Otherwise the field is two ems wider than the answer.
		if (tempSize + answerStrSize > maxSizeLine) {
			if (maxSizeLine - tempSize - 3 > 5) {
				et.setEms(maxSizeLine - tempSize - 3);
			} else {
				et.setEms(5);
			}
			allLength = allLength + (maxSizeLine - tempSize - 3);
			tempSize=maxSizeLine;
			temp = maxSizeLine;
		} else {
			et.setEms(answerStrSize + 2);
			allLength = allLength + (answerStrSize + 2);
			tempSize = tempSize + answerStrSize;
			temp = temp + answerStrSize;
		}
		et.setSingleLine(true);
		et.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return false;
			}
		});
		
		et.setTextSize(contentTextSize);
		// Blanks are editable only when createBlanksView was told there is no answer yet.
		et.setEnabled(hasNotAnswer);
		
		edtList.add(i, et);
		lineBreakLayout.addView(et);
	}

	private void createTextView(int i, String[] text) {
		formatTextView(text[i]);
	}

	/**
	 * Splits the title as createBlanksView does and fills each blank from the key. "A_B_" with
	 * answers x and y gives "AxBy", and a title without "_" gives "".
	 */
	public String getAnswer() {
		StringBuffer sb =new StringBuffer();
		String data = title;
		if (data.indexOf("_") > -1) {
			String Tdata=replaceTag(data);
			String[] text = Tdata.split("_");
			if (text.length == 0)
				text = new String[]{""};
			for (int i = 0; i < text.length; i++) {
				sb.append(text[i]);
				if (i < text.length - 1)
					sb.append((String) ((Map) (((List) examCourseDTO.getAnswer()).get(i))).get("text"));
			}
			if(isLastTag(Tdata))
				sb.append((String) ((Map) (((List) examCourseDTO.getAnswer()).get(text.length - 1))).get("text"));
		}
		return sb.toString();
	}
	
	private int strDoubleToInteger(String strDouble) {
		return "null".equals(String.valueOf(strDouble)) ? 0 : (int)(Double.valueOf(strDouble) / 1);
	}
	
	/**
	 * Each entry stores the index and the raw typed text. The check trims the typed text and
	 * compares it exactly with the key, so key "cat" accepts " cat" and rejects "Cat". Any
	 * mismatch sets success to 0 for good.
	 */
	public QuestionAnswerBean getAnswerBean(){
		List<Map<String,String>> listmap =new ArrayList<Map<String,String>>();
		List<Map<String, String>> answermap = (List<Map<String, String>>) examCourseDTO.getAnswer();
		//首先假设答案是正确的
		String success = "1";
		for(int i =0;i<edtList.size();i++){
			Map<String,String> map = new HashMap<String,String>();
			map.put("value", String.valueOf(i));
			map.put("text", edtList.get(i).getText().toString());
			if(!answermap.get(i).get("text").equals(edtList.get(i).getText().toString().trim())){
				if("1".equals(success)){
					success = "0";
				}
			}
			listmap.add(map);
			
		}
		
		QuestionAnswerBean bean = new QuestionAnswerBean();
		bean.setId(examCourseDTO.getId());
		bean.setAnswer(listmap);
        bean.setSuccess(Integer.valueOf(success));
		
		return bean;
		
	}
	
	/**
	 * 获取当前TextView一行排列多少个字Size
	 * */
	private int getTextSize(Activity activity, Context context) {
		TextView tv = new TextView(context);
		tv.setText("b");
		Paint paint = new Paint();
		paint.setTextSize(tv.getTextSize());
		float size = paint.measureText(tv.getText().toString());
		// Characters per line are the window width over twice the width of "b", so 1080 px with a
		// 20 px "b" gives 27.
		return (int) (PhoneUtils.getWindowWidth(activity) / (2 * size));
	}
	
	private int getScreenWidth(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		density = dm.density;
		return dm.widthPixels;
	}
	

}
