/*
 * Shows a fill-in-the-blank question: the title is rendered as HTML and each underscore run
 * becomes a numbered blank. One numbered edit field is added for each entry in the answer list.
 * The title passes through replaceSrcTag, replaceLine2Num and replaceTag inside onCreateView.
 * convertHtml2Arrays is the shared splitter that getAnswer also uses. Answers are lists of maps
 * whose "text" key holds the blank's content. onCreateView must run before getAnswer or
 * getAnswerBean, since it sets htmlString and edtList.
 */
package cn.com.belterix.clover.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.manager.dto.QuestionAnswerBean;
import cn.com.belterix.clover.utils.HtmlImageUtils;
import cn.com.belterix.exam.bean.ExamCourseDTO;
import cn.com.belterix.util.StringUtils;

import com.utils.BitmapManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

@SuppressLint("UseSparseArrays")
public class Cloze {

	private Context context;
	private LayoutInflater inflater;
	private LinearLayout father;
	private String htmlString;

	private List<MyEditTextView> edtList;
	private boolean noAnswer;
	private int textSize;

	/**
	 * Wraps a blank's number in underlines and non-breaking spaces, for example "(2)" for the
	 * second blank.
	 */
	private static final String LINE_BEFORE = "<font color='#ff000000'><u>&nbsp; &nbsp; &nbsp; (";
	private static final String LINE_AFTER = ") &nbsp; &nbsp; &nbsp;</u></font>";
	
	/**
	 * Image paths that contain an underscore are masked with these replacements before splitting,
	 * then restored by resert.
	 */
	public static final String IMG_FILTER_ORGINAL = "resource/view/img_src";
	public static final String IMG_FILTER_REPLACE = "resource/view/imgAAsrc";

	public static final String IMG_FILTER_ORGINAL1 = "/fl_file";
	public static final String IMG_FILTER_REPLACE1 = "/imgFFsrc";
	
	private ExamCourseDTO examCourseDTO;

	public Cloze(ExamCourseDTO examCourseDTO,Context context) {
		this.context = context;
		this.examCourseDTO = examCourseDTO;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.textSize = context.getResources().getDimensionPixelSize(
				R.dimen.font_h4);
	}

	public void initArguments(Activity activity,BitmapManager bitmapManager, int screenWidth) {

	}
	
	public void onCreateView(LinearLayout father, boolean noAnswer, boolean isStudent){
		this.father = father;
		this.noAnswer = noAnswer;
		// Strips _src values first, then numbers the blanks, then removes p tags.
		this.htmlString =replaceLine2Num(replaceSrcTag(examCourseDTO.getQuestionTitle()));
		htmlString =replaceTag(htmlString);
		addQuestionTextView();
		addEditTextList(isStudent);
	}

	private void addQuestionTextView() {
		TextView tv = new TextView(context);
		buildImageGetter(tv, htmlString);
		tv.setGravity(Gravity.CENTER_VERTICAL);
		tv.setTextColor(context.getResources().getColor(R.color.main_text));
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		father.addView(tv);
	}

	/**
	 * Adds one row per expected answer, each a "n." label followed by an edit field. The field
	 * count follows the answer list, not the number of blanks in the title.
	 */
	private void addEditTextList(boolean isStudent) {
		int size = ((List) examCourseDTO.getAnswer()).size();
		// edtList exists only in answering mode; getAnswerBean depends on it.
		if(noAnswer && edtList==null){
			edtList = new ArrayList<MyEditTextView>();
		}
		for(int i = 0; i < size; i++){
			LinearLayout ll = new LinearLayout(context);
			ll.setOrientation(LinearLayout.HORIZONTAL);
			ll.addView(getTextView(i));
			ll.addView(getEditText(i, isStudent));
			father.addView(ll);
		}
	}
	/**
	 * The tag stores the blank's index. Fields are editable only when noAnswer is true. Students
	 * see their own stdAnswer, and others see the expected answer.
	 */
	@SuppressWarnings("unchecked")
	private MyEditTextView getEditText(int index, boolean isStudent) {
		MyEditTextView et = (MyEditTextView) inflater.inflate(
				R.layout.myexittext_layout, null);
		et.setMinimumWidth(200);
		et.setTag(index);
		et.setEnabled(noAnswer);
		if(isStudent){
			if(examCourseDTO.getStdAnswer() != null){
				List<Map<String, String>> answers = (List<Map<String, String>>) examCourseDTO.getStdAnswer();
				// A student answer list shorter than the blank count leaves the remaining fields
				// empty.
				if(answers.size() > 0 && index < answers.size()){
					String answer  = answers.get(index).get("text");
					if(answer != null){
						et.setText(answer);
					}
				}
			}
		}else{
			if(examCourseDTO.getAnswer() != null && ((List) examCourseDTO.getAnswer()).size() > 0){
				String answer  = (String) ((Map) ((List) examCourseDTO.getAnswer()).get(index)).get("text");
				if(answer != null){
					et.setText(answer);
				}
			}
		}

		if(noAnswer){
			edtList.add(et);
		}
		return et;
	}

	private TextView getTextView(int index) {
		TextView tv = new TextView(context);
		tv.setText((index + 1) + ".  ");
		tv.setGravity(Gravity.CENTER_VERTICAL);
		tv.setTextColor(context.getResources().getColor(R.color.main_text));
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		return tv;
	}

	/**
	 * Example: with the title "A _ B __ C", the underscore runs collapse to "_", which yields
	 * three pieces and blanks "(1)" and "(2)".
	 */
	private String replaceLine2Num(String htmlString) {
		// 按下划线分割题干，每个空位替换为带序号的下划线
		String[] strArrays = convertHtml2Arrays(htmlString);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < strArrays.length; i++) {
			sb.append(resert(strArrays[i]));
			if (i < strArrays.length - 1) {

				sb.append(LINE_BEFORE + (i + 1) + LINE_AFTER);
			}
		}

		// The split text is wrapped in the parsed document's closing tags, so a title ending in
		// "_" keeps its last blank here too.
		return sb.toString();
	}

	/**
	 * Undoes the masking that convertHtml2Arrays applies, so image paths in the rendered title are
	 * intact again.
	 */
	private String resert(String src) {
		if (-1 != src.indexOf(IMG_FILTER_REPLACE)) {
			src = src.replace(IMG_FILTER_REPLACE, IMG_FILTER_ORGINAL);
		}
		if (-1 != src.indexOf(IMG_FILTER_REPLACE1)) {
			src = src.replace(IMG_FILTER_REPLACE1, IMG_FILTER_ORGINAL1);
		}
		return src;
	}

	/**
	 * Rebuilds the title with each expected answer in square brackets in place of its blank. It
	 * returns "" when there is no answer list. A missing entry is logged and skipped.
	 */
	@SuppressWarnings("unchecked")
	public String getAnswer() {
 		String[] strArrays = convertHtml2Arrays(examCourseDTO.getQuestionTitle());
 		List<Map<String, String>> answers = (List<Map<String, String>>) examCourseDTO.getAnswer();
 		if(answers == null){
 			return "";
 		}
 		StringBuilder sb = new StringBuilder();
 		for (int i = 0; i < strArrays.length; i++) {
 			sb.append(strArrays[i]);
 			if(i < strArrays.length - 1){
 				try {
 				sb.append("[" + answers.get(i).get("text") + "]");
 				}catch (Exception e) {
 				    e.printStackTrace();
 				}
 			}
 		}
 		
		// Compares against htmlString, which onCreateView prepared, rather than against the raw
		// title.
		if ((htmlString.lastIndexOf("_") + 1) == htmlString.length()) {
			sb.append("[" + answers.get(strArrays.length - 1).get("text") + "]");
		}
 		return sb.toString();
	}

	/**
	 * Parses with Jsoup and drops _src and id attributes. Runs of underscores collapse to one, and
	 * the serialized document is split on "_".
	 */
	private String[] convertHtml2Arrays(String htmlString) {
		// 先把src标签中的_替换掉，以免在分割的时候切成2份 ，替换的标签在resert方法中还原回去
		String tmpStr = htmlString.replaceAll(IMG_FILTER_ORGINAL,
				IMG_FILTER_REPLACE);
		tmpStr = tmpStr.replaceAll(IMG_FILTER_ORGINAL1, IMG_FILTER_REPLACE1);

		Document doc = Jsoup.parse(tmpStr);
		doc.getAllElements().removeAttr("_src").removeAttr("id");

		String orgContent = doc.html();
		orgContent = orgContent.replaceAll("_+", "_");
		return orgContent.split("_");
	}
	
	/**
	 * Grades the edit fields in order. success is 1 until any trimmed input differs from its
	 * expected "text", and then it becomes 0. The stored text is not trimmed: " cat " matches
	 * "cat" but is saved as " cat ".
	 */
	@SuppressWarnings("unchecked")
	public QuestionAnswerBean getAnswerBean(){
		List<Map<String, String>> listmap = new ArrayList<Map<String,String>>();
		List<Map<String, String>> answermap = (List<Map<String, String>>) examCourseDTO.getAnswer();
		//false--0，true--1
		String success = "1";
		for (int i = 0; i < edtList.size(); i++) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("value", String.valueOf(i));
			map.put("text", edtList.get(i).getText().toString());
			if(!answermap.get(i).get("text").equals(edtList.get(i).getText().toString().trim()) && "1".equals(success)){
				success="0";
			}
			listmap.add(map);
		}
		
		QuestionAnswerBean bean = new QuestionAnswerBean();
		bean.setId(examCourseDTO.getId());
		bean.setAnswer(listmap);
		bean.setSuccess(Integer.valueOf(success));
		return bean;
	}
	
	private void buildImageGetter(TextView v, String content) {
		HtmlImageUtils.setHtmlText(v, content);
	}
	
	/**
	 * 替换题干中的<p> 标签
	 */
	private String replaceTag(String tag) {
		// Removes tags whose name starts with p or P, such as <p>, </P> or <p class="x">.
		return tag == null ? "" : tag.replaceAll("</?[p|P][^>]*>", "");
	}
	
	/**
	 * 去掉html 文件中 img 标签的 _src属性
	 */
	private String replaceSrcTag(String htmlStr) {

		// Returns an empty string for empty input, so replaceLine2Num always gets a string.
		if (StringUtils.isEmpty(htmlStr)) {
			return "";
		}
		// The lookbehind and lookahead empty each _src value. For example, <img _src="a.png"
		// src="b"> becomes <img _src="" src="b">, and the next line then removes _src="".
		String s = htmlStr.replaceAll("(?<=_src=\")(.+?)(?=\")", "");
		s = s.replaceAll("_src=\"\"", "");
		return s;
	}
}
