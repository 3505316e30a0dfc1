/*
 * Base for one exam question page. onCreate reads "position" and "studentFlag" from the arguments,
 * loads the question at that position from the shared AppContext lists, keeps its answers as
 * strings and reads the host's teacher, student and parent roles. Subclasses call the filter
 * methods to decide which sections to show and whether the student may still answer, and use the
 * helpers to format text. Answers come through String.valueOf, so a missing value arrives as
 * "null", which isEmpty treats as empty just like "".
 */
package cn.com.belterix.exam;

import android.content.res.Resources;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.manager.dto.QuestionAnswerBean;
import cn.com.belterix.clover.utils.HtmlImageUtils;
import cn.com.belterix.clover.utils.ImageGetterListener;
import cn.com.belterix.clover.utils.ImageTagHandler;
import cn.com.belterix.exam.bean.ExamCourseDTO;

import com.torrevio.view.BaseFragment;
import com.utils.BitmapManager;

import java.util.ArrayList;

public class BaseExamFragment extends BaseFragment {

	/**
	 * Grade codes are compared with the integer form of a result, so "1.0" matches "1".
	 */
	static final String QUESTION_RESULT_SUCCESS = "1";
	static final String QUESTION_RESULT_FIT = "2";
	static final String QUESTION_RESULT_WRONG = "0";
	protected boolean isTeacher;
	protected boolean isStudent;
	protected boolean isParent;
	protected boolean studentFlag;
	int screenWidth;
	AppContext appContext;
	protected View view;
	/**
	 * Page views keyed by position, shared by every page through AppContext.
	 */
	SparseArray<View> mTransientStateViewsById;
	protected int position;
	ImageGetterListener defaultGetListener;
	protected ExamCourseDTO exam;
	protected String stdAnswer;
	protected String answer;
	BitmapManager bitManager;
	ImageTagHandler imageHandler;
	ArrayList<QuestionAnswerBean> answerDatas;
	QuestionAnswerBean answerBean;
	static enum ContentType {QUESTION_TYPE, QUESTION_TITLE, QUESTION_OPTION, QUESTION_ANALYSIS, QUESTION_STATISTC, QUESTION_ANSWER}

	/**
	 * The arguments must hold "position", and the exam list must have an item at that index. An
	 * answer bean is started only for a student with no stored answer.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		position = getArguments().getInt("position");
		appContext = AppContext.getInstance();
		mTransientStateViewsById = appContext.getExamViews();
		exam = appContext.getExamItems().get(position);
		studentFlag = getArguments().getBoolean("studentFlag");
		this.answer = String.valueOf(exam.getAnswer());
		this.stdAnswer = String.valueOf(exam.getStdAnswer());
		answerDatas = (ArrayList<QuestionAnswerBean>) getArguments()
				.getSerializable("answerDatas");
		bitManager = appContext.getBitmapManager();
		isTeacher = appContext.getHost().isTeacher();
		isStudent = appContext.getHost().isStudent();
		isParent = appContext.getHost().isParent();
		if(isStudent && isEmpty(stdAnswer)){
			answerBean = new QuestionAnswerBean();
			answerBean.setId(exam.getId());
		}
	}

	/**
	 * Casting truncates toward zero: "2.0" gives 2 and "1.9" gives 1, while "" and "null" give 0.
	 */
	protected int strDoubleToInteger(String strDouble) {
		return isEmpty(strDouble)? 0 : (int)(Double.valueOf(strDouble) / 1);
	}
	
	/**
	 * There is no empty check, so the input must parse as a number.
	 */
	String strDoubleToStr(String strDouble){
		return String.valueOf((int)(Double.valueOf(strDouble) / 1));
	}
	
	/**
	 * Only text whose first two characters are "<p" is changed. The outer p pair is stripped,
	 * inner closing tags are dropped and inner opening tags become breaks, so "<p>a</p><p>b</p>"
	 * becomes "a<br>b". Null becomes "".
	 */
	String replaceTag(String tag){
		if(tag == null)
			tag = "";
		else if(tag.length() > 3 && tag.substring(0, 2).indexOf("<p") > -1){
			tag = tag.replaceAll("<[p|P][^>]*>([\\s\\S]*)</?[p|P][^>]*>","$1").replaceAll
			       ("</[p|P][^>]*>","").replaceAll
				   ("<[p|P][^>]*>", "<br>");
		}
		return tag;
	}
	
	/**
	 * Grades 0, 1 and 2 append the wrong, success or fit text to name, so "1.0" gives name plus
	 * the success text. A missing grade returns name alone, and any other grade returns "".
	 */
	String buildResultString(String success, String name){
		String queResult="";
		if(!"null".equals(success) && !"".equals(success)){
			Resources res = appContext.getResources();
			String successStr = String.valueOf(strDoubleToInteger(success));
			if(QUESTION_RESULT_WRONG.equals(successStr)){
				queResult = name + res.getString(R.string.question_wrong);
			}else if(QUESTION_RESULT_SUCCESS.equals(successStr)){
				queResult = name + res.getString(R.string.question_success);
			}else if(QUESTION_RESULT_FIT.equals(successStr)){
				queResult = name + res.getString(R.string.question_fit);
			}
		}else{
			queResult = name;
		}
		return queResult;
	}

	void buildImageGetter(TextView tv, String sources) {
		HtmlImageUtils.setHtmlText(tv, sources);
	}

	/**
	 * This parses as studentFlag OR (student or parent AND a stored answer or answer attachment).
	 */
	boolean titleFilter(){
		return studentFlag ||
				(isStudent || isParent) 
				&& (!isEmpty(stdAnswer) || exam.getStdAnswerAttach()!=null);
	}

	boolean analysisFilter() {
		return !isEmpty(String.valueOf(exam.getAnalysis())) &&
				(isTeacher || studentFlag|| (!isEmpty(stdAnswer)));
	}
	
	boolean isEmpty(String source){
		return "".equals(source) 
				|| "null".equals(source);
	}

	boolean statisticFilter() {
		return isTeacher && !studentFlag  && !"2".equals(exam.getQuestionType());
	}
	
	boolean answerFilter() {
		return isTeacher || studentFlag || (!isEmpty(stdAnswer));
	}
	
	boolean editableFilter(){
		return isStudent && isEmpty(stdAnswer) && !studentFlag;
	}
	
	/**
	 * The index is one-based: position 0 of 10 items formats with 1 and 10.
	 */
	String getPageIndexText(){
		return appContext.getString(R.string.format_page_index, 
				position + 1, appContext.getExamItems().size());
	}
	
	class Wraper{
		Object content;
		ContentType type;
		boolean isChecked;
		int number;
		Wraper(Object content, ContentType type){
			this.content = content;
			this.type = type;
		}
		
		Wraper(Object content, ContentType type, boolean isChecked, int number){
			this.content = content;
			this.type = type;
			this.isChecked = isChecked;
			this.number = number;
		}
	}
	
}
