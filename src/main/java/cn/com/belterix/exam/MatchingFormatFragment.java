/*
 * Builds the page for one matching question. onCreate fetches a list of MatchHelper objects from
 * the application context. onCreateView, like the true/false page, reuses a cached view per
 * position or inflates one and calls bindDatas once. bindDatas fills the header and title, then
 * inflates the match stub and builds a MatchHelper over it. An editable page gets an interactive
 * helper added to the shared list; otherwise the helper shows either the right answer or the
 * student's answer. An optional second helper shows the right answer beneath.
 */
package cn.com.belterix.exam;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.utils.MatchHelper;
import cn.com.belterix.util.StringUtils;

import com.torrevio.view.BaseFragment;

import java.util.ArrayList;

public class MatchingFormatFragment extends BaseExamFragment {

	@Bind(R.id.page_index_text)
	TextView pageIndex;
	@Bind(R.id.question_type)
	TextView qType;
	@Bind(R.id.question_title)
	TextView qTitle;
	@Bind(R.id.question_container)
	LinearLayout container;
	@Bind(R.id.question_statistic)
	TextView qStatistic;
	@Bind(R.id.question_analysis)
	TextView qAnalysis;
	@Bind(R.id.question_answer)
	TextView qAnswer;
	@Bind(R.id.match_stup)
	ViewStub matchStup;
	@Bind(R.id.match_answer_stup)
	ViewStub answerStup;

	/**
	 * Reassigned inside bindDatas; when the answer section is shown, it ends up holding the answer
	 * helper rather than the question helper.
	 */
	MatchHelper helper;
	
	/**
	 * Editable pages append their interactive helper to this list, so it gains one entry for each
	 * editable page view that gets built.
	 */
	private ArrayList<MatchHelper> listMatch;

	public static MatchingFormatFragment newInstance(int position, boolean studentFlag) {
		MatchingFormatFragment fragment = new MatchingFormatFragment();
		Bundle args = new Bundle();
		args.putInt("position", position);
		args.putBoolean("studentFlag", studentFlag);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before onCreateView in the fragment lifecycle, so listMatch is set before bindDatas
		// may add to it.
		listMatch = appContext.getListmatcher();
	}
	
	@Override
	public View onCreateView(BaseFragment.BaseLayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {
		// Reuse the cached view for this page if one exists
		if(mTransientStateViewsById.get(position)!= null){
			// The cached view is detached from its old parent because a view with a parent cannot
			// be attached again; bindDatas is not rerun, so the helper state stays in place.
			view = mTransientStateViewsById.get(position);
			if(view.getParent() instanceof ViewGroup){
				((ViewGroup)view.getParent()).removeView(view);
			}
		}else {
			view = inflater.inflate(R.layout.view_common_question, null);
			mTransientStateViewsById.put(position, view);
			bindDatas(view);
		}
		return view;
	}

	private void bindDatas(View view){
		Resources res = appContext.getResources();
		pageIndex.setText(getPageIndexText());
		String type = String.format(res.getString(R.string.que_item_type),
				exam.getType() + res.getString(R.string.que_type));
		String success = String.valueOf(exam.getSuccess());
		if (titleFilter()) {
			buildImageGetter(qType, buildResultString(success, type));
		} else {
			buildImageGetter(qType, type);
		}
		// setCompoundDrawables draws with the bounds as given, so the intrinsic size is set first
		// to make the icon visible.
		if(!StringUtils.isEmpty(exam.getFileType())){
			Drawable attachIcon = res.getDrawable(R.drawable.icon_attach_audio);
			attachIcon.setBounds(0, 0, attachIcon.getIntrinsicWidth(), attachIcon.getIntrinsicHeight());
			qType.setCompoundDrawables(null, null, attachIcon, null);
			qType.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String resId = String.valueOf(exam.getResourceModuleId());
					String attachName = exam.getResourceName() + "." + exam.getSuffix();
					ExamQuestionView examView = (ExamQuestionView) getActivity();
					if (examView != null) {
						examView.loadAttachFile(exam.getFileType(), resId, attachName, exam.getSuffix(), exam.getTransPath());
					}
				}
			});
		}
		String titleStr = replaceTag(String.valueOf(exam.getQuestionTitle()));
		buildImageGetter(qTitle, titleStr);
		matchStup.inflate();
		// The container id exists only after matchStup has been inflated.
		LinearLayout pl = (LinearLayout) view.findViewById(R.id.container);
		if(editableFilter()){
			helper = new MatchHelper(getActivity(), exam, pl, true);
			listMatch.add(helper);
		}else {
			// When the page is not for a student and no student answer is stored, the helper shows
			// the right answer. In every other case it shows the student's answer.
			if (!studentFlag && isEmpty(stdAnswer)) {
				helper = new MatchHelper(getActivity(), exam, pl);
				helper.rightAnswer(true);
			} else {
				helper = new MatchHelper(getActivity(), exam, pl);
				helper.studentAnswer();
			}
		}
		// The listener goes to whichever helper the branch above created, and routes attachment
		// opens to the host activity when the fragment still has one.
		helper.setOpenAttachListener(new MatchHelper.OpenAttachListener() {
			@Override
			public void openAttach(String type, String resId, String attachName, String transPath, String suffix) {
				ExamQuestionView examView = (ExamQuestionView) getActivity();
				if (examView != null) {
					examView.loadAttachFile(type, resId, attachName, suffix, transPath);
				}
			}
		});
		// 答案
		if(answerFilter()){
			// answerStup is inflated only when the answer section is shown. The local container
			// below shadows the bound field of the same name.
			answerStup.inflate();
			buildImageGetter(qAnswer, res.getString(R.string.que_answer));
			LinearLayout container = (LinearLayout) view
					.findViewById(R.id.answer_container);
			// Overwrites the helper field with a display-only helper for the right answer.
			helper = new MatchHelper(getActivity(), exam, container);
			helper.rightAnswer(true);
			helper.setOpenAttachListener(new MatchHelper.OpenAttachListener() {
				@Override
				public void openAttach(String type, String resId, String attachName, String transPath, String suffix) {
					ExamQuestionView examView = (ExamQuestionView) getActivity();
					if (examView != null) {
						examView.loadAttachFile(type, resId, attachName, suffix, transPath);
					}
				}
			});
		} else {
			qAnswer.setVisibility(View.GONE);
		}
		if (statisticFilter()) {
			String statisticF = res.getString(R.string.tv_statistics_info);
			// A null correct percentage or fault count is shown as 0.
			String statistc = String.format(statisticF,
					exam.getCorrectPercent() == null ? 0 : exam
							.getCorrectPercent(),
					exam.getFaultCount() == null ? 0 : exam.getFaultCount());
			buildImageGetter(qStatistic, statistc);
		} else {
			qStatistic.setVisibility(View.GONE);
		}
		if (analysisFilter()) {
			String source = res.getString(R.string.analysis) + String.valueOf(""+exam.getAnalysis());
			buildImageGetter(qAnalysis, source);
		} else {
			qAnalysis.setVisibility(View.GONE);
		}
	}
}
