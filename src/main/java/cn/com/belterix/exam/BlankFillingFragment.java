/*
 * Shows one fill-in-the-blank question page. newInstance packs the arguments, onCreate picks up
 * the shared blank list, and onCreateView either reuses the cached view for the position or
 * inflates a new one and fills it once through bindDatas. bindDatas writes the header, an optional
 * attachment icon, the blanks built by a Cloze, and whichever answer, statistics and analysis
 * sections the inherited filters allow.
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
import cn.com.belterix.clover.widget.Cloze;
import cn.com.belterix.util.StringUtils;

import java.util.ArrayList;

public class BlankFillingFragment extends BaseExamFragment {
	
	@Bind(R.id.page_index_text)TextView pageIndex;
	@Bind(R.id.question_type)TextView qType;
	@Bind(R.id.question_title)TextView qTitle;
	@Bind(R.id.blank_filling_stup)ViewStub blankStup;
	@Bind(R.id.question_statistic)TextView qStatistic;
	@Bind(R.id.question_analysis)TextView qAnalysis;
	@Bind(R.id.question_answer)TextView qAnswer;
	private Drawable attachIcon;
	private ArrayList<Cloze> listblank;
	
	/**
	 * These keys must match the ones BaseExamFragment.onCreate reads.
	 */
	public static BlankFillingFragment newInstance(int position, boolean studentFlag) {  
		BlankFillingFragment fragment = new BlankFillingFragment();  
        Bundle args = new Bundle();  
        args.putInt("position", position);
        args.putBoolean("studentFlag", studentFlag);
        fragment.setArguments(args);  
        return fragment;  
    }
	
	public void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        // The list comes from AppContext, so clozes registered by every page end up in one list.
        listblank = appContext.getListblank();
    }  
	
	@Override
	public View onCreateView(BaseLayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A cached view keeps its earlier contents, including typed blanks, because bindDatas does
		// not run again. It is detached first because a view can have only one parent.
		if(mTransientStateViewsById.get(position) != null){  
            view = mTransientStateViewsById.get(position);  
            if(view.getParent() instanceof ViewGroup) {  
                ((ViewGroup)view.getParent()).removeView(view);    
            }  
        }else{  
            view = inflater.inflate(R.layout.view_common_question, null);  
            mTransientStateViewsById.put(position, view);  
            bindDatas(view);
        }  
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * This runs only on a freshly inflated view and relies on the bound fields already being set.
	 */
	private void bindDatas(View view){
		final Resources res = appContext.getResources();
		pageIndex.setText(getPageIndexText());
		String type = String.format(res.getString(R.string.que_item_type), 
				exam.getType() + res.getString(R.string.que_type));
		String success = String.valueOf(exam.getSuccess());
		if(titleFilter()){
			buildImageGetter(qType, buildResultString(success, type));
		}else{
			buildImageGetter(qType, type);
		}
		if(!StringUtils.isEmpty(exam.getFileType())){
			attachIcon = res.getDrawable(R.drawable.icon_attach_audio);
			// setCompoundDrawables draws with the drawable's bounds, so they are set to its
			// intrinsic size first.
			attachIcon.setBounds(0, 0, attachIcon.getIntrinsicWidth(), attachIcon.getIntrinsicHeight());
			qType.setCompoundDrawables(null, null, attachIcon, null);
			qType.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String resId = String.valueOf(exam.getResourceModuleId());
					String attachName = exam.getResourceName()+ "." +exam.getSuffix();
					ExamQuestionView examView = (ExamQuestionView) getActivity();
					// getActivity returns null after the fragment is detached, and the click then
					// does nothing.
					if(examView != null){
						examView.loadAttachFile(exam.getFileType(), resId, attachName, 
							    exam.getSuffix(), exam.getTransPath());
					}
				}
			});
		}
		qTitle.setVisibility(View.GONE);
		// A ViewStub can be inflated only once, which holds here because this method runs only for
		// a new view.
		blankStup.inflate();
		LinearLayout container = (LinearLayout) view.findViewById(R.id.container);
		Cloze cloze = new Cloze(exam, getActivity());
		cloze.initArguments(getActivity(), bitManager, screenWidth);
		cloze.onCreateView(container, isEmpty(stdAnswer), isParent || isStudent || studentFlag);
		// Only a student with no stored answer, outside studentFlag mode, gets a cloze registered
		// in the shared list.
		if(editableFilter())
			listblank.add(cloze);
		if(answerFilter()){
			buildImageGetter(qAnswer, 
				res.getString(R.string.que_answer) + cloze.getAnswer());
		}else{
			qAnswer.setVisibility(View.GONE);
		}
		if(statisticFilter()){
			String statisticF = res.getString(R.string.tv_statistics_info);
			// A null percent or count is shown as 0.
			String statistc = String.format(statisticF, 
					exam.getCorrectPercent() == null ? Integer.valueOf(0) : exam.getCorrectPercent(),
					exam.getFaultCount() == null ? Integer.valueOf(0) : exam.getFaultCount());
			buildImageGetter(qStatistic, statistc);
		}else{
			qStatistic.setVisibility(View.GONE);
		}
		if(analysisFilter()){
			String source = res.getString(R.string.analysis) + 
					String.valueOf("" + exam.getAnalysis());
			buildImageGetter(qAnalysis, source);
		}else{
			qAnalysis.setVisibility(View.GONE);
		}
	}
	
}
