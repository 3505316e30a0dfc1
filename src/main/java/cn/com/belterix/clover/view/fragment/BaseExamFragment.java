/*
 * Base for one exam question page. `onCreate` reads `position`, `studentFlag` and `answerDatas`
 * from the arguments, takes the question at `position` from the app-wide exam list, and reads the
 * user's role flags from the host. The filter methods combine role, `studentFlag` and whether a
 * student answer exists to decide which sections show or stay editable. Helpers convert numeric
 * score strings, strip paragraph tags and build result labels, and `Wraper` pairs a piece of
 * content with its `ContentType`. `onResume` and `onPause` bracket page statistics.
 */
package cn.com.belterix.clover.view.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.exam.bean.ExamCourseDTO;
import cn.com.belterix.clover.manager.dto.QuestionAnswerBean;
import cn.com.belterix.clover.utils.HtmlImageUtils;
import cn.com.belterix.clover.utils.ImageGetterListener;
import cn.com.belterix.clover.utils.ImageTagHandler;
import cn.com.belterix.daxing.clover.R;

import com.torrevio.view.FoxIocFragment;
import com.tencent.stat.StatService;
import com.utils.BitmapManager;

import java.util.ArrayList;

public class BaseExamFragment extends FoxIocFragment{

	protected int position;
	
	protected View view;
	
	protected ExamCourseDTO exam;
	
	protected boolean studentFlag;
	
	protected String answer;
	
	protected String stdAnswer;
	
	protected boolean isTeacher;//老师
	
	protected boolean isStudent;//学生
	
	protected boolean isParent; //家长
	
	int screenWidth;
	
	SparseArray<View> mTransientStateViewsById;
	
	ArrayList<QuestionAnswerBean> answerDatas;
	
	QuestionAnswerBean answerBean;
	
	BitmapManager bitManager;
	ImageTagHandler imageHandler;
	
	ImageGetterListener defaultGetListener;

	AppContext appContext;
	
	/**
	 * Compared against `strDoubleToInteger` output, so a value like "1.0" matches "1".
	 */
	static final String QUESTION_RESULT_SUCCESS = "1";
	static final String QUESTION_RESULT_WRONG   = "0";
	static final String QUESTION_RESULT_FIT     = "2";
	
	class Wraper{
		Object content;
		ContentType type;
		boolean  isChecked;
		int number;
		Wraper(Object content,ContentType type){
			this.content = content;
			this.type = type;
		}
		
		Wraper(Object content,ContentType type,boolean isChecked,int number){
			this.content = content;
			this.type = type;
			this.isChecked = isChecked;
			this.number = number;
		}
	}
	
	enum ContentType{
		QUESTION_TYPE,
		QUESTION_TITLE,
		QUESTION_OPTION,
		QUESTION_ANALYSIS,
		QUESTION_STATISTC,
		QUESTION_ANSWER
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.position = getArguments().getInt("position");
		appContext = AppContext.getInstance();
		mTransientStateViewsById = appContext.getExamViews();
		exam = appContext.getExamItems().get(position);
		this.studentFlag = getArguments().getBoolean("studentFlag");
		// `String.valueOf` turns a null answer into "null", which `isEmpty` treats as empty.
		answer = String.valueOf(exam.getAnswer());
		stdAnswer = String.valueOf(exam.getStdAnswer());
		this.answerDatas = (ArrayList<QuestionAnswerBean>) getArguments().getSerializable("answerDatas");
		bitManager = appContext.getBitmapManager();
		
		isTeacher = appContext.getHost().isTeacher();
		isStudent = appContext.getHost().isStudent();
		isParent  = appContext.getHost().isParent();
		// Only a student who has not answered yet gets an answer bean to fill.
		if (isStudent && isEmpty(stdAnswer)) {
			answerBean = new QuestionAnswerBean();
			answerBean.setId(exam.getId());
		}
	}
	
	protected int strDoubleToInteger(String strDouble){
		// The cast truncates: "2.7" gives 2, while "" or "null" gives 0. Non-numeric text throws
		// `NumberFormatException`.
		return isEmpty(strDouble) ? 0 : (int)(Double.valueOf(strDouble) / 1);
	}
	
	String strDoubleToStr(String strDouble){
		// Unlike `strDoubleToInteger`, this has no empty check, so "null" throws.
		return String.valueOf((int)(Double.valueOf(strDouble) / 1));
	}
	
	String replaceTag(String tag){
		if (tag == null) {
			tag = "";
		} else if (tag.length() > 3) {
			// Applies only when the text begins with lowercase "<p". For "<p>a</p><p>b</p>", the
			// greedy first pattern keeps "a</p><p>b", closing tags are then dropped, and the inner
			// opening tag becomes "<br>", giving "a<br>b".
			if (tag.substring(0, 2).indexOf("<p") > -1) {
				tag = tag.replaceAll("<[p|P][^>]*>([\\s\\S]*)</?[p|P][^>]*>", "$1").replaceAll("</[p|P][^>]*>", "").replaceAll("<[p|P][^>]*>", "<br>");
			}
		}
		return tag;
	}
	
	String buildResultString(String success,String name){
		String queResult = "";
		// For example, "1.0" becomes "1" and yields name plus the success text. A value outside 0,
		// 1 and 2 yields "", and an empty value yields the name alone.
		if (!"null".equals(success) && !"".equals(success)) {
			Resources res = appContext.getResources();
			String successStr = String.valueOf(strDoubleToInteger(success));
			if (QUESTION_RESULT_WRONG.equals(successStr)) queResult = name + res.getString(R.string.question_wrong);
			else if(QUESTION_RESULT_SUCCESS.equals(successStr)) queResult = name + res.getString(R.string.question_success);
			else if(QUESTION_RESULT_FIT.equals(successStr)) queResult = name + res.getString(R.string.question_fit);
		} else {
			queResult = name;
		}
		return queResult;
	}
	
	void buildImageGetter(TextView tv,String sources){
		HtmlImageUtils.setHtmlText(tv,sources);
	}
	
	boolean titleFilter(){
		return  (studentFlag 
				|| ((isStudent || isParent) && (!isEmpty(stdAnswer)  
						|| exam.getStdAnswerAttach() != null)));
	}
	
	boolean analysisFilter(){
		return !isEmpty(String.valueOf(exam.getAnalysis()))
				&& (isTeacher || studentFlag || !isEmpty(stdAnswer))
				;
	}
	
	boolean isEmpty(String source){
		// Only "" and the literal "null" count; a real null reference returns false.
		return "".equals(source) || "null".equals(source);
	}
	
	boolean statisticFilter(){
		return (isTeacher && !studentFlag && !QUESTION_RESULT_FIT.equals(exam.getQuestionType()));
	}
	
	boolean answerFilter(){
		return (isTeacher || studentFlag || !isEmpty(stdAnswer));
	}
	
	boolean editableFilter(){
		return isStudent && isEmpty(stdAnswer) && !studentFlag;
	}
	
	@Override
	public void onResume() {
		StatService.trackBeginPage(appContext, getString(R.string.titile_exam_header));
		super.onResume();
	}
	
	@Override
	public void onPause() {
		StatService.trackEndPage(appContext, getString(R.string.titile_exam_header));
		super.onPause();
	}
	
	String getPageIndexText(){
		// The index is shown one-based: position 0 of 10 questions formats as 1 and 10.
		return (appContext.getString(R.string.format_page_index,position + 1,appContext.getExamItems().size()));
	}
}
