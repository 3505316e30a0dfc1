/*
 * Builds and runs an on-screen matching question: options sit in a left column, the shuffled
 * answers in a right column, and a DrawLineView between them draws links. The constructor sorts
 * the answers by "value" and keeps that order in tempAnswerList and realAnswer, then shuffles
 * answerList for display. It builds the rows (init), fills their text (create), and posts a pass
 * that gives each left/right pair an equal height (reCreate). In edit mode, tapping a left row and
 * then a right row (or the reverse) pairs them in match(), which records the choice in stdAnswers
 * for getAnswerBean. rightAnswer and studentAnswer link rows from stored data and redraw the
 * lines.
 */
package cn.com.belterix.clover.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.manager.dto.QuestionAnswerBean;
import cn.com.belterix.clover.widget.DrawLineView;
import cn.com.belterix.clover.widget.MatherLinearLayout;
import cn.com.belterix.clover.widget.MatherLinearLayout.onMatcherClickListener;
import cn.com.belterix.exam.bean.ExamCourseDTO;
import cn.com.belterix.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings({"rawtypes","unchecked"})
public class MatchHelper implements OnClickListener{

	// A pixel width for line measuring; never assigned or read in this class.
	public static int LINE_MEASURE_WIDTH;
	// Static, so each new instance overwrites it with the current display width.
	public static int screenWidth = 0;
	public static int TAG_LEFT = 1;
	public static int TAG_RIGHT = 2;
	private LinearLayout parentLayout;
	private int TEXTVIEW_WIDTH;
	private LayoutInflater inflater;
	private Map<Integer, Integer> mapHight;
	Drawable attachIcon;
	ExamCourseDTO exam;
	private static final int VERTICAL_SPACING = 5;
	private View preLeftTv;
	private View preRightTv;
	private LinearLayout l_textview;
	private LinearLayout r_textview;
	// Per-row data set as the view tag: arg1 is TAG_LEFT or TAG_RIGHT, arg2 is the row index set
	// in create(), and obj holds the answer text, which is filled only on right rows.
	class Tag{
		int arg1;
		int arg2;
		Object obj;
	}
	private LinearLayout parent_left_layout;
	private LinearLayout parent_right_layout;
	private DrawLineView lineView;
	private ArrayList<View> leftLayouts = new ArrayList<View>();
	private ArrayList<View> rightLayouts = new ArrayList<View>();			// 用来保存右边每一层的layout
	private ArrayList<Map<String, String>> quizOptions;						// 左边的选项，用来显示
	private ArrayList<Map<String, String>> answerList;						// 右边的答案，用来显示
	private ArrayList<Map<String, String>> tempAnswerList = new ArrayList<Map<String,String>>();
	private Activity activity;
	private boolean isEdit;
	private int childSize;																// 左边有多少层控件
	private int textSize;
	
	@SuppressLint("UseSparseArrays")
	public MatchHelper(Activity activity, ExamCourseDTO exam, LinearLayout parentLayout, boolean edit) {
		this.isEdit = edit;
		this.activity = activity;
		this.parentLayout = parentLayout;
		this.exam = exam;
		initScreenWidth();
		mapHight = new HashMap<Integer, Integer>();
		// Left column width. For example, 1080 px gives 450, the right column 0.8 of that is 360,
		// and the line view 1080/5 is 216, leaving 54 px.
		TEXTVIEW_WIDTH = screenWidth * 5 / 12;
		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		quizOptions = (ArrayList<Map<String, String>>) exam.getOptions();
		answerList = (ArrayList<Map<String, String>>) exam.getAnswer();
		// Sorting before the copy and shuffle fixes the order that realAnswer and tempAnswerList
		// hold. Index i there is the correct answer for left option i. A null "value" would throw
		// here.
		Collections.sort(answerList, new Comparator<Map<String, String>>() {
			public int compare(Map<String, String> arg0, Map<String, String> arg1) {
				String str1 = arg0.get("value");
				String str2 = arg1.get("value");
				return str1.compareTo(str2);
			}
		});
		if(quizOptions!=null){
			childSize = quizOptions.size();
		}
		if(edit){
			realAnswer = new ArrayList<String>();
			// One shared placeholder map fills every answer slot. getAnswerBean treats any slot
			// still holding it as unanswered.
			map = new HashMap<String, String>();
			stdAnswers = new ArrayList<Map<String,String>>();
			// Reads answerList by left-option count, so this loop expects at least as many answers
			// as options.
			for (int i = 0; i < childSize; i++) {
				String anw = answerList.get(i).get("text");
				realAnswer.add(anw);
				stdAnswers.add(map);
			}
		}
		tempAnswerList.clear();
		tempAnswerList.addAll(answerList);
		// The shuffle runs after the sorted copy, so only the displayed right column is
		// randomized.
		Collections.shuffle(answerList);
		textSize = AppContext.getInstance().getResources().getDimensionPixelSize(R.dimen.font_h3);
		// The order is required. init() creates the row views and tags, create() fills them and
		// sets the row indexes, and reCreate() measures rows that already have text.
		init();
		create();
		reCreate();
	}
	
	public MatchHelper(Activity activity, ExamCourseDTO exam, LinearLayout parentLayout) {
		this(activity, exam, parentLayout, false);
	}
	
	private void initScreenWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
	}
	
	// Fills rows made by init(). Left text sits inside the bordered child at index 1, and right
	// text is the row's first child. rTag.obj keeps the shown answer text for match().
	private void create() {
		for (int i = 0; i < childSize; i++) {
			String options = StringUtils.replacePTag(quizOptions.get(i).get("text"));
			LinearLayout leftl = (LinearLayout) leftLayouts.get(i);
			Tag lTag = (Tag) leftl.getTag();
			lTag.arg2=i;
			TextView leftText = (TextView) (((LinearLayout)leftl.getChildAt(1)).getChildAt(0));
			leftText.setTag(lTag);
			HtmlImageUtils.setHtmlText(leftText, options);
			String answer = answerList.get(i).get("text");
			LinearLayout rightL = (LinearLayout) rightLayouts.get(i);
			Tag rTag = (Tag) rightL.getTag();
			rTag.arg2=i;
			rTag.obj=answer;
			TextView rightText = (TextView) rightL.getChildAt(0);
			HtmlImageUtils.setHtmlText(rightText, answer);
		}
	}
	
	// Posted to the main looper so the height pass runs after the current message, once the rows
	// are attached and populated.
	private void reCreate() {
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {

			@Override
			public void run() {
				LinearLayout.LayoutParams paramsLeftParent = new LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				for (int i = 0; i < childSize; i++) {
					changeLayout(i,paramsLeftParent);
				}
			}
		});
	}
	
	// Measures the left row and then the right row into the same mapHight key, which keeps the
	// larger height. Both the left text box and the right row then get that fixed height, so
	// paired rows line up.
	private void changeLayout(int key, LinearLayout.LayoutParams paramsLeftParent) {
		LinearLayout ll = (LinearLayout) leftLayouts.get(key);
		Tag lTag = (Tag) ll.getTag();
		getTotalHeight(ll, lTag.arg2);
		LinearLayout rt = (LinearLayout) rightLayouts.get(key);
		Tag rTag = (Tag) rt.getTag();
		getTotalHeight(rt, rTag.arg2);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, mapHight.get(key));
		params.setMargins(0, VERTICAL_SPACING, 0, VERTICAL_SPACING);
		((LinearLayout) leftLayouts.get(key)).getChildAt(1).setLayoutParams(params);
		leftLayouts.get(key).setLayoutParams(paramsLeftParent);
		rightLayouts.get(key).setLayoutParams(params);
		ll.requestLayout();
		rt.requestLayout();
	}

	// Each left row is a horizontal MatherLinearLayout: child 0 is the letter label and child 1 is
	// a bordered box holding the text and an optional attachment icon. Each right row is itself
	// bordered, with the text as child 0. onClick and match rely on this layout.
	private void init() {
		View matchView = inflater.inflate(R.layout.matchview, null);
		parentLayout.addView(matchView);
		parent_left_layout = (LinearLayout) matchView.findViewById(R.id.parent_left_layout);
		LinearLayout.LayoutParams leftParams = (LinearLayout.LayoutParams) parent_left_layout.getLayoutParams();
		leftParams.width = TEXTVIEW_WIDTH;
		parent_left_layout.setLayoutParams(leftParams);
		parent_right_layout = (LinearLayout) matchView.findViewById(R.id.parent_right_layout);
		LinearLayout.LayoutParams rightParams = (LinearLayout.LayoutParams) parent_right_layout.getLayoutParams();
		rightParams.width = (int) (TEXTVIEW_WIDTH * 0.8);
		parent_right_layout.setLayoutParams(rightParams);
		if(quizOptions!=null&&quizOptions.size()>0){
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			LinearLayout.LayoutParams paramsLeftParent = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			params.setMargins(0, VERTICAL_SPACING, 0, VERTICAL_SPACING);
			LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
			textParams.weight=1;
			for (int i = 0; i < childSize; i++) {
				final MatherLinearLayout leftLlt = new MatherLinearLayout(activity);
				Tag lTag = new Tag();
				lTag.arg1 = TAG_LEFT;
				leftLlt.setTag(lTag);
				// Row tap listeners exist only in edit mode, so a read-only view never enters
				// match().
				if(isEdit){
					leftLlt.setOnMatcherClickListener(new onMatcherClickListener() {
						@Override
						public void onClick(View v) {
							MatchHelper.this.onClick(leftLlt);
						}
					});
				}
				
				leftLlt.setGravity(Gravity.CENTER_VERTICAL);
				leftLlt.setOrientation(LinearLayout.HORIZONTAL);
				leftLlt.setLayoutParams(paramsLeftParent);
				TextView leftOpText = new TextView(activity);
				leftOpText.setTextColor(Color.BLACK);
				leftOpText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				leftOpText.setText(StringUtils.Number2Alphabet(i)+"、");
				leftLlt.addView(leftOpText);
				LinearLayout leftL = new LinearLayout(activity);
				leftLlt.addView(leftL);
				leftL.setBackgroundResource(R.drawable.et_bg);
				TextView leftText = new TextView(activity);
				leftText.setTextColor(Color.BLACK);
				leftText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				leftText.setPadding(20, 20, 20, 20);
				leftL.addView(leftText,textParams);
				final Object optionsRes = quizOptions.get(i).get("resource");
				if(optionsRes!=null&&((List)optionsRes).size()>0){
					// The icon drawable loads once and is shared by every attachment image.
					if(attachIcon==null){
						attachIcon = activity.getResources().getDrawable(R.drawable.icon_attach_audio);
					}
					ImageView attach = new ImageView(activity);
					attach.setImageDrawable(attachIcon);
					attach.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if(mOpenAttachListener!=null){
								// Only the first resource entry is opened. The attachment name is
								// the id with the file name appended.
								Map<String, Object> resFile = ((List<Map<String, Object>>) optionsRes).get(0);
								
								String type = String.valueOf(resFile.get("fileType"));
								String resId = String.valueOf(resFile.get("id"));
								String attachName = resId+(String) resFile.get("name");
								String transPath = (String) resFile.get("transPath");
								String suffix = (String) resFile.get("suffix");
								mOpenAttachListener.openAttach(type, resId, attachName, transPath, suffix);
							}
							// In edit mode, tapping the icon also selects its row.
							if(isEdit){
								MatchHelper.this.onClick(leftLlt);
							}
						}
					});
					leftL.addView(attach);
				}
				leftLayouts.add(leftLlt);
				parent_left_layout.addView(leftLlt);

				final MatherLinearLayout rightL = new MatherLinearLayout(activity);
				rightL.setGravity(Gravity.CENTER_VERTICAL);
				rightL.setOrientation(LinearLayout.HORIZONTAL);
				rightL.setLayoutParams(paramsLeftParent);
				Tag rTag = new Tag();
				rTag.arg1 = TAG_RIGHT;
				rightL.setTag(rTag);
				rightL.setBackgroundResource(R.drawable.et_bg);
				TextView rightText = new TextView(activity);
				rightText.setTextColor(Color.BLACK);
				rightText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				rightText.setPadding(20, 20, 20, 20);
				if (isEdit) {
					rightL.setOnMatcherClickListener(new onMatcherClickListener() {
						@Override
						public void onClick(View v) {
							MatchHelper.this.onClick(rightL);
						}
					});
				}
				rightL.addView(rightText,textParams);
				final Object answersRes = answerList.get(i).get("resource");
				if(answersRes!=null&&((List)answersRes).size()>0){
					if(attachIcon==null){
						attachIcon = activity.getResources().getDrawable(R.drawable.icon_attach_audio);
					}
					ImageView attach = new ImageView(activity);
					attach.setImageDrawable(attachIcon);
					attach.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if(mOpenAttachListener!=null){
								Map<String, Object> resFile = ((List<Map<String, Object>>) answersRes).get(0);
								
								String type = String.valueOf(resFile.get("fileType"));
								String resId = String.valueOf(resFile.get("id"));
								String attachName = resId+(String) resFile.get("name");
								String transPath = (String) resFile.get("transPath");
								String suffix = (String) resFile.get("suffix");
								mOpenAttachListener.openAttach(type, resId, attachName, transPath, suffix);
							}
							if (isEdit) {
								MatchHelper.this.onClick(rightL);
							}
						}
					});
					rightL.addView(attach);
				}
				rightLayouts.add(rightL);
				parent_right_layout.addView(rightL);
			}
			
			lineView = (DrawLineView) matchView.findViewById(R.id.lineview);
			LinearLayout.LayoutParams linearParams = (LayoutParams) lineView.getLayoutParams();
			// The line view takes a fifth of the screen width between the two columns.
			linearParams.width = screenWidth / 5;
			lineView.setLayoutParams(linearParams);
		}

	}
	
	@Override
	public void onClick(View view) {
		Tag tag = (Tag)view.getTag();
		if(tag.arg1 == TAG_LEFT){
			if(preLeftTv!=null){
				((LinearLayout) preLeftTv).getChildAt(1).setBackgroundResource(R.drawable.et_bg);
			}
			l_textview = (LinearLayout) view;
			l_textview.getChildAt(1).setBackgroundResource(R.drawable.et_bg_checked);
			preLeftTv = l_textview;
		}else{
			if(preRightTv!=null){
				preRightTv.setBackgroundResource(R.drawable.et_bg);
			}
			r_textview = (LinearLayout) view;
			r_textview.setBackgroundResource(R.drawable.et_bg_checked);
			preRightTv = r_textview;
		}
		match();
	}
	
	// Acts only when a left and a right row are both selected. It first drops any earlier pairing
	// on either side, then tags both views with each other under R.id.spouse.
	private void match() {
		if (l_textview != null && r_textview != null) {
			View tv = (View) r_textview.getTag(R.id.spouse);
			if (tv != null) {
				tv.setTag(R.id.spouse, null);
				// The left row that lost this right partner has its answer slot reset to the
				// placeholder, so getAnswerBean reports the question as incomplete again.
				if (stdAnswers != null) {
					stdAnswers.set(((Tag) tv.getTag()).arg2, this.map);
				}
			}
			View tv2 = (View) l_textview.getTag(R.id.spouse);
			if (tv2 != null) {
				tv2.setTag(R.id.spouse, null);
			}
			l_textview.setTag(R.id.spouse, r_textview);
			r_textview.setTag(R.id.spouse, l_textview);
			/**
			 * 匹配题
			 */
			if (stdAnswers != null) {
				Tag lTag = (Tag) l_textview.getTag();
				int index = lTag.arg2;
				Tag rTag = (Tag) r_textview.getTag();
				String answer = String.valueOf(rTag.obj);
				// For example, pairing left row 0 with right text "B" stores {value:"1", text:"B",
				// "0":"B"}. The key equal to the index is what getAnswerBean compares.
				Map<String, String> map = new HashMap<String, String>();
				map.put("value", (index + 1)+"");
				map.put("text", rTag.obj.toString());
				map.put(index+"", answer);
				stdAnswers.remove(index);
				stdAnswers.add(index, map);
			}
			lineView.draw(leftLayouts);
			l_textview.getChildAt(1).setBackgroundResource(R.drawable.et_bg);
			r_textview.setBackgroundResource(R.drawable.et_bg);
			// Clearing both selections means the next pair must again pick one row on each side.
			l_textview=null;
			r_textview=null;
		}
	}

	/**
	 * 计算LinearLayout的总高度
	 */
	public void getTotalHeight(View v ,int key) {
		// Measures with the column's exact width, which is 0.8 of TEXTVIEW_WIDTH for right rows,
		// and no height limit. mapHight keeps the maximum per key: left 120 then right 90 leaves
		// 120.
		if (v != null) {
			int width = (v.getTag() instanceof Tag && ((Tag) v.getTag()).arg1 == TAG_RIGHT) ? (int) (TEXTVIEW_WIDTH * 0.8) : TEXTVIEW_WIDTH;
			int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
			int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			v.measure(widthSpec, heightSpec);
			int tempHeigh = v.getMeasuredHeight();
			if(mapHight.get(key)!=null && (tempHeigh<=mapHight.get(key))){
				tempHeigh = mapHight.get(key);
			}
			mapHight.put(key, tempHeigh);
		}
	}

	// With true, it links each left row i to the shuffled position j whose text equals sorted
	// answer i. With false, it unlinks every row. Either way it redraws.
	public void rightAnswer(boolean isAnswer) {
		for (int i = 0; i < childSize; i++) {
			if(isAnswer){
				for (int j = 0; j < childSize; j++) {
					if(tempAnswerList.get(i).get("text").equals(answerList.get(j).get("text"))){
						leftLayouts.get(i).setTag(R.id.spouse, rightLayouts.get(j));
						rightLayouts.get(j).setTag(R.id.spouse, leftLayouts.get(i));
					}
				}
			}else{
				leftLayouts.get(i).setTag(R.id.spouse, null);
				rightLayouts.get(i).setTag(R.id.spouse, null);
			}
		}
		lineView.draw(leftLayouts);
	}
	
	// Finds the first displayed answer whose map holds s under any key. It returns 0 when nothing
	// matches.
	private int getIndex(String s){
		int i=0;
		for (Map<String, String> map : answerList) {
			if(map.containsValue(s)){
				return i;
			}
			i++;
		}
		return 0;
	}
	
	// Restores a saved attempt: for each left row i, it finds the entry whose 1-based "value" is
	// i+1 and links that row to the right row showing its text. Only left rows are tagged, which
	// is enough for lineView.draw(leftLayouts).
	public void studentAnswer() {
		ArrayList<Map<String, String>> stdAnswerList = (ArrayList<Map<String, String>>) exam.getStdAnswer();
		if(stdAnswerList==null||stdAnswerList.size()<childSize){
			return;
		}
		outer:
		for (int i = 0; i < childSize; i++) {
			for (int j = 0; j < childSize; j++) {
				String value = stdAnswerList.get(j).get("value");
				// 遇到空答案时停止匹配
				if(value==null||"null".equals(value)){
					// A null or "null" value seen while scanning ends the whole restore, not just
					// the current row.
					break outer;
				}
				if((i+1) == Integer.parseInt(value)){
					String number = stdAnswerList.get(j).get("text");
					int index = getIndex(number);
					leftLayouts.get(i).setTag(R.id.spouse, rightLayouts.get(index));
					break;
				}
			}
		}
		lineView.draw(leftLayouts);
	}

	private List<String> realAnswer;
	private List<Map<String, String>> stdAnswers;
	Map<String, String> map;
	// Returns null outside edit mode or while any slot is unanswered. Success is 1 only if every
	// slot's chosen text equals the sorted answer at the same index.
	public QuestionAnswerBean getAnswerBean() {
		if(stdAnswers==null||stdAnswers.contains(map)){
			return null;
		}
		QuestionAnswerBean bean = new QuestionAnswerBean();
		bean.setId(exam.getId());
		bean.setAnswer(stdAnswers);
		boolean isOk = true;
		for (int i = 0; i < stdAnswers.size(); i++) {
			Map<String, String> stdAnswer = stdAnswers.get(i);
			String value = stdAnswer.get(i+"");
			if (!realAnswer.get(i).equals(value)) {
				isOk = false;
				break;
			}
		}
		bean.setSuccess(isOk?1:0);
		return bean;
	}
	
	private OpenAttachListener mOpenAttachListener;
	
	public OpenAttachListener getOpenAttachListener() {
		return mOpenAttachListener;
	}
	
	public void setOpenAttachListener(OpenAttachListener mOpenAttachListener) {
		this.mOpenAttachListener = mOpenAttachListener;
	}
	
	public interface OpenAttachListener{
		void openAttach(String type, String id, String attachName, String transPath, String suffix);
	}
}
