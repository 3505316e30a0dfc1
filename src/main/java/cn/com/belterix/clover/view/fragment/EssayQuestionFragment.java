/*
 * Shows a single essay question and either collects the student's typed answer or displays an
 * existing one. newInstance stores the position, studentFlag and the shared answer list as
 * arguments. onCreateView reuses the view cached for this position in mTransientStateViewsById, or
 * else inflates a new one and fills it through bindDatas. bindDatas decides what is shown from
 * exam, the role flags and the filter methods of the base class. Typed text goes into answerBean,
 * and tapping a student's attachment downloads and opens it through download.
 */
package cn.com.belterix.clover.view.fragment;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.dialog.DownloadWindow;
import cn.com.belterix.clover.manager.dto.ClassFileDTO;
import cn.com.belterix.clover.manager.dto.QuestionAnswerBean;
import cn.com.belterix.homework.bean.HomeWorkAttachDTO;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.view.ExamQuestionView;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.daxing.clover.R;

import com.torrevio.annotation.Inject;
import com.torrevio.annotation.ViewInject;
import com.torrevio.view.FoxIocFragment;
import com.tools.FileUtils;
import com.tools.HttpUtils;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.util.StringUtils;

import java.util.ArrayList;

public class EssayQuestionFragment  extends BaseExamFragment {
	
	@ViewInject(id = R.id.page_index_text)
	TextView pageIndex;
	//试题类型
	@ViewInject(id = R.id.question_type)
	TextView qType;
	//题干 
	@ViewInject(id = R.id.question_title)
	TextView qTitle;
	//统计信息
	@ViewInject(id = R.id.question_statistic)
	TextView qStatistic;
	//试题解析
	@ViewInject(id = R.id.question_analysis)
	TextView qAnalysis;
	//答案内容
	@ViewInject(id = R.id.question_answer)
	TextView qAnswer;
	@Inject
	private HttpUtils httpUtils;
	
	View startRTv;
	
	@ViewInject(id = R.id.essay_stup)
	ViewStub essayStup;
	Drawable attachIcon;
	
	public static EssayQuestionFragment newInstance(int position, boolean studentFlag, ArrayList<QuestionAnswerBean> datas) {
		EssayQuestionFragment fragment = new EssayQuestionFragment();
		Bundle args = new Bundle();
        args.putInt("position", position);
        args.putBoolean("studentFlag", studentFlag);
        args.putSerializable("answerDatas", datas);
        fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public View onCreateView(FoxIocFragment.FoxLayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A view kept for this position is reused instead of inflated again. It is detached from
		// its old parent first, since a view that still has a parent cannot be added again.
		// Only this view is removed; the other children of that parent stay.
		if (mTransientStateViewsById.get(position) != null) {
            view = mTransientStateViewsById.get(position);
            if(view.getParent() instanceof ViewGroup) {
            	((ViewGroup)view.getParent()).removeView(view);
			}
        } else {
			// Only a newly inflated view is bound; a reused view keeps the contents and listeners
			// it already has.
			view = inflater.inflate(R.layout.view_common_question, null);
			bindDatas(view);
        }
		return view;
	}
	private void bindDatas(View view) {
		Resources res = appContext.getResources();
		pageIndex.setText(getPageIndexText());
		String type = String.format(res.getString(R.string.que_item_type), 
				(String.valueOf(exam.getType()))+res.getString(R.string.que_type));
		String success = String.valueOf(exam.getSuccess());
		
		// titleFilter decides whether the type line also carries the result built from
		// exam.getSuccess().
		if(titleFilter()) {
			buildImageGetter(qType, buildResultString(success,type));
		} else {
			buildImageGetter(qType, type);
		}
		//设置附件类型 mp3
		if(!StringUtils.isEmpty(exam.getFileType())) {
			// Bounds must be set because setCompoundDrawables draws a drawable only at the bounds
			// it already has. Without them the icon would have zero size.
			attachIcon = res.getDrawable(R.drawable.icon_attach_audio);
			attachIcon.setBounds(0, 0, attachIcon.getIntrinsicWidth(), attachIcon.getIntrinsicHeight());
			qType.setCompoundDrawables(null,null,attachIcon,null);
			qType.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String resId = String.valueOf(exam.getResourceModuleId());
					String attachName = exam.getResourceName()+"."+exam.getSuffix();
					// Nothing happens if the fragment is no longer attached, because getActivity
					// then returns null.
					ExamQuestionView examView = (ExamQuestionView)getActivity();
					if(examView!=null) {
						examView.loadAttachFile(exam.getFileType(), resId, attachName, exam.getSuffix(), exam.getTransPath());
					}
				}
			});
		}
		
		String titleStr = replaceTag(String.valueOf(exam.getOptions()));
		buildImageGetter(qTitle, titleStr);
		// The stub must be inflated before question_input can be found. A stub can be inflated
		// only once, which matches binding only on fresh inflation.
		essayStup.inflate();
			//学生答案 显示
		EditText editText = (EditText)view.findViewById(R.id.question_input);
		// Students, parents and studentFlag see their own answer. The box is locked only when that
		// answer exists (not empty and not the text "null") or an answer attachment exists;
		// otherwise it stays editable. Everyone else sees the reference answer in a locked box.
		if (isStudent || isParent || studentFlag) {
			//已回答或有答案附件
			if((!"".equals(stdAnswer) && !"null".equals(stdAnswer)) || !StringUtils.isEmpty(exam.getStdAnswerAttach())){
				editText.setEnabled(false);
				if (!isEmpty(stdAnswer)) {
					buildImageGetter(editText, stdAnswer);
				}
			}
		} else {
			editText.setEnabled(false);
			if (!isEmpty(answer)) {
				buildImageGetter(editText, answer);
			}
		}
		// Each edit overwrites the stored answer and sets success to 2. The contains check keeps
		// the same bean from being added to answerDatas twice.
		if(editableFilter()) {
			//for can input 		
			editText.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					String editStr = String.valueOf(s);
					answerBean.setAnswer(String.valueOf(editStr));
					answerBean.setSuccess(2);
					if(!answerDatas.contains(answerBean)) {
						answerDatas.add(answerBean);
					}
				}
			});
		}
		if(!CollectionUtils.isEmpty(exam.getStdAnswerAttach()) && (isParent||isStudent||studentFlag)) {
			view.findViewById(R.id.attach_ll).setVisibility(View.VISIBLE);
			// Only the first attachment is shown and downloaded.
			final HomeWorkAttachDTO attachDto = exam.getStdAnswerAttach().get(0);
			ImageView attachImage = (ImageView)view.findViewById(R.id.attachImage);
			attachImage.setImageBitmap(UIhelper.getFileBm(appContext,attachDto.getSuffix()));
			attachImage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					download(attachDto);					
				}

			});
		}
		//统计信息
		if(statisticFilter()) {
			String statisticF = res.getString(R.string.tv_statistics_info);
			// A null correct percentage or fault count is shown as 0.
			String statistc = String.format(statisticF, 
					exam.getCorrectPercent()==null?0:exam.getCorrectPercent(),
					exam.getFaultCount()==null?0:exam.getFaultCount() );
			buildImageGetter(qStatistic, statistc);
		} else {
			qStatistic.setVisibility(View.GONE);
		}
		//试题解析
		if(analysisFilter()) {
			String analysisF = res.getString(R.string.tv_analysis_info);
			// The analysis label is wrapped in a green font tag and placed before the analysis
			// text.
			String source = "<font color='#008800'>"+analysisF
					+"</font>" + exam.getAnalysis();
			buildImageGetter(qAnalysis, source);
		} else {
			qAnalysis.setVisibility(View.GONE);
		}
		
	}

	private void download(final HomeWorkAttachDTO attachDto) {
		// The file is saved under buildFilePath as id.suffix. getFilePath returns that same path,
		// so onFinished opens the file that was just saved, and a failure to open it shows a
		// warning toast. The window is shown anchored to pageIndex.
		ClassFileDTO classFileDTO = new ClassFileDTO();
		classFileDTO.setModelId(6);
		classFileDTO.setUrl(Constants.buildFileUrl(httpUtils.getHost(), attachDto.getResourceId()));
		classFileDTO.setSavePath(Constants.buildFilePath());
		classFileDTO.setSaveName(attachDto.getId()+"."+attachDto.getSuffix());
		classFileDTO.setAction("download");
		classFileDTO.setUid(appContext.getHost().getId());
		classFileDTO.setId(attachDto.getId());
		classFileDTO.setNotityStatus(2);
		DownloadWindow window = new DownloadWindow(getActivity()) {
			@Override
			public String getFilePath() {
				return Constants.buildFilePath()+attachDto.getId()+"."+attachDto.getSuffix();
			}
		};
		window.setOnDownloadListener(new DownloadWindow.OnDownloadListener() {
			
			@Override
			public void onFinished(DownloadWindow dw) {
				try {
					FileUtils.openFile(dw.getFilePath(), appContext);
				} catch (Exception e) {
					FoxToast.showWarning(getActivity(), R.string.ex_file_not_found, Toast.LENGTH_SHORT);
				}
			}
		});
		window.download(classFileDTO);
		window.show(pageIndex);
	}
}
