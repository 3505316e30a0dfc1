/*
 * Renders one matching exam question and hands the rows themselves to MatchHelper. onCreate takes
 * a helper list shared through the application context, and editable helpers are appended to it.
 * onCreateView reuses the view cached for this position or inflates it and binds it once.
 * bindDatas fills the header, the attachment link and the title, inflates the matching stub and
 * builds one helper in one of three modes. It can add a second helper that shows the correct
 * answer, then shows or hides statistics and analysis.
 */
package cn.com.belterix.clover.view.fragment;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.belterix.clover.utils.MatchHelper;
import cn.com.belterix.clover.view.ExamQuestionView;
import cn.com.belterix.daxing.clover.R;

import com.torrevio.annotation.ViewInject;
import com.torrevio.view.FoxIocFragment;
import cn.com.belterix.util.StringUtils;

import java.util.ArrayList;

public class MatchingFormatFragment extends BaseExamFragment {
	
	@ViewInject(id = R.id.page_index_text)
	TextView pageIndex;
	@ViewInject(id = R.id.question_type)
	TextView qType;
	@ViewInject(id = R.id.question_title)
	TextView qTitle;
	@ViewInject(id = R.id.question_container)
	LinearLayout container;
	@ViewInject(id = R.id.match_stup)
	ViewStub matchStup;
	@ViewInject(id = R.id.match_answer_stup)
	ViewStub answerStup;
	@ViewInject(id = R.id.question_answer)
	TextView qAnswer;
	@ViewInject(id = R.id.question_statistic)
	TextView qStatistic;
	@ViewInject(id = R.id.question_analysis)
	TextView qAnalysis;
	
	/**
	 * Reassigned in bindDatas; when the answer section is shown it ends up pointing at the answer
	 * helper, not the question helper.
	 */
	MatchHelper helper;
	/**
	 * Only editable helpers are added here, so the list holds the questions the user can still
	 * answer.
	 */
	private ArrayList<MatchHelper> listMatch;
	public static MatchingFormatFragment newInstance(int position, boolean studentFlag) {
		MatchingFormatFragment f = new MatchingFormatFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("position", position);
		bundle.putBoolean("studentFlag", studentFlag);
		f.setArguments(bundle);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fetched here so the list exists before onCreateView runs bindDatas, which appends to it.
		listMatch=appContext.getListmatcher();
	}
	
	@Override
	public View onCreateView(FoxIocFragment.FoxLayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (mTransientStateViewsById.get(position) != null) {
			view = mTransientStateViewsById.get(position);
			// A View can have only one parent, so a reused view is detached before it is returned.
			if (view.getParent() instanceof ViewGroup) {
				((ViewGroup) view.getParent()).removeView(view);
			}
		} else {
			view = inflater.inflate(R.layout.view_common_question, null);
			mTransientStateViewsById.put(position, view);
			// Runs only on first inflation, so each ViewStub in bindDatas is inflated exactly
			// once.
			bindDatas(view);
		}
		return view;
	}

	private void bindDatas(View view) {
		Resources res = appContext.getResources();
		pageIndex.setText(getPageIndexText());
		String type = String.format(res.getString(R.string.que_item_type),
				exam.getType() + res.getString(R.string.que_type));
		String success = String.valueOf(exam.getSuccess());
		if (titleFilter()) {
			buildImageGetter(qType,buildResultString(success,type));
		} else {
			buildImageGetter(qType, type);
		}
		if (!StringUtils.isEmpty(exam.getFileType())) {
			Drawable icon=res.getDrawable(
					R.drawable.icon_attach_audio);
			// Bounds are needed because setCompoundDrawables uses the drawable's own bounds.
			icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
			qType.setCompoundDrawables(null, null, icon, null);
			qType.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String resId=String.valueOf(exam.getResourceModuleId());
					String attachName=exam.getResourceName()+"."+exam.getSuffix();
					ExamQuestionView examView=(ExamQuestionView) getActivity();
					if(examView!=null){
						examView.loadAttachFile(exam.getFileType(), resId, attachName, exam.getSuffix(), exam.getTransPath());
					}
				}});
		}

		String titleStr = replaceTag(String.valueOf(exam.getQuestionTitle()));
		buildImageGetter(qTitle, titleStr);
		matchStup.inflate();
		LinearLayout pl = (LinearLayout) view.findViewById(R.id.container);
		// The editable mode uses the four-argument constructor with true and registers the helper
		// in the shared list. Otherwise, a student or a non-empty stdAnswer gets the submitted
		// answers shown, and anyone else gets the correct answer.
		if(editableFilter()){
			helper=new MatchHelper(getActivity(), exam, pl,true);
			listMatch.add(helper);
		}else
		if(studentFlag||!isEmpty(stdAnswer)){
			helper = new MatchHelper(getActivity(), exam, pl);
			helper.studentAnswer();
		} else {//无答案解析
			helper = new MatchHelper(getActivity(), exam, pl);
			helper.rightAnswer(true);
		}
		// The listener receives transPath before suffix, but loadAttachFile takes suffix before
		// transPath, so the order is swapped on purpose.
		helper.setOpenAttachListener(new MatchHelper.OpenAttachListener() {
			
			@Override
			public void openAttach(String type, String resId, String attachName,
					String transPath, String suffix) {
				ExamQuestionView examView=(ExamQuestionView) getActivity();
				if(examView!=null){
					examView.loadAttachFile(type, resId, attachName, suffix, transPath);
				}
			}
		});
		// 显示答案
		if (answerFilter()) {
			answerStup.inflate();
			buildImageGetter(qAnswer, res.getString(R.string.que_answer));
			LinearLayout container = (LinearLayout) view
					.findViewById(R.id.answer_container);
			// Replaces the field; an editable question helper stays reachable only through
			// listMatch.
			helper = new MatchHelper(getActivity(), exam, container);
			helper.rightAnswer(true);
			// The answer helper needs its own listener, since the one set above belongs to the
			// replaced helper.
			helper.setOpenAttachListener(new MatchHelper.OpenAttachListener() {
				
				@Override
				public void openAttach(String type, String resId,
						String attachName, String transPath, String suffix) {
					ExamQuestionView examView=(ExamQuestionView) getActivity();
					if(examView!=null){
						examView.loadAttachFile(type, resId, attachName, suffix, transPath);
					}
				}
			});
		} else {
			qAnswer.setVisibility(View.GONE);
		}
		if(statisticFilter()){
			String statisticF=res.getString(R.string.tv_statistics_info);
			String statistc=String.format(statisticF, 
					exam.getCorrectPercent()==null?0:exam.getCorrectPercent(),
					exam.getFaultCount()==null?0:exam.getFaultCount());
			buildImageGetter(qStatistic,statistc);
		}else{
			qStatistic.setVisibility(View.GONE);
		}
		if(analysisFilter()){
			String analysisF=res.getString(R.string.tv_analysis_info);
			// Only the label is coloured green; the analysis text that follows keeps its own
			// markup.
			String source="<font color='#008800'>"+ analysisF+"</font>"+exam.getAnalysis();
			buildImageGetter(qAnalysis, source);
		}else{
			qAnalysis.setVisibility(View.GONE);
		}
	}
	
	
	
}
