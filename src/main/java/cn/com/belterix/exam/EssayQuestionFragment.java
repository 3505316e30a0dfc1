package cn.com.belterix.exam;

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

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.dialog.DownloadWindow;
import cn.com.belterix.clover.manager.dto.ClassFileDTO;
import cn.com.belterix.clover.manager.dto.QuestionAnswerBean;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.homework.bean.HomeWorkAttachDTO;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.util.StringUtils;

import com.tools.FileUtils;
import com.tools.HttpUtils;

import java.util.ArrayList;

/**
 * 问答题: the page of one essay question in the exam pager (ExamQuestionView). It shows the
 * question, and a student who has not answered yet types the answer; the answer is kept in the
 * shared answer list with success 2 (to be judged by the teacher). After answering, the student's
 * answer (and its first attached file) is shown read-only; a teacher sees the reference answer,
 * the statistics and the analysis.
 */
public class EssayQuestionFragment extends BaseExamFragment {

    private TextView pageIndex;
    private TextView qType;
    private TextView qTitle;
    private TextView qStatistic;
    private TextView qAnalysis;
    private HttpUtils httpUtils;

    public static EssayQuestionFragment newInstance(int position, boolean studentFlag,
            ArrayList<QuestionAnswerBean> datas) {
        EssayQuestionFragment fragment = new EssayQuestionFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putBoolean("studentFlag", studentFlag);
        args.putSerializable("answerDatas", datas);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(BaseLayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view kept for this position is reused; it is taken from its old parent first.
        if (mTransientStateViewsById.get(position) != null) {
            view = mTransientStateViewsById.get(position);
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        } else {
            view = inflater.inflate(R.layout.view_common_question, null);
            mTransientStateViewsById.put(position, view);
            bindDatas(view);
        }
        return view;
    }

    private void bindDatas(View view) {
        httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
        pageIndex = (TextView) view.findViewById(R.id.page_index_text);
        qType = (TextView) view.findViewById(R.id.question_type);
        qTitle = (TextView) view.findViewById(R.id.question_title);
        qStatistic = (TextView) view.findViewById(R.id.question_statistic);
        qAnalysis = (TextView) view.findViewById(R.id.question_analysis);
        view.findViewById(R.id.question_answer).setVisibility(View.GONE);

        Resources res = appContext.getResources();
        pageIndex.setText(getPageIndexText());
        String type = String.format(res.getString(R.string.que_item_type),
                String.valueOf(exam.getType()) + res.getString(R.string.que_type));
        String success = String.valueOf(exam.getSuccess());
        if (titleFilter()) {
            buildImageGetter(qType, buildResultString(success, type));
        } else {
            buildImageGetter(qType, type);
        }
        // A question with an audio (or other) attachment plays it from the type line.
        if (!StringUtils.isEmpty(exam.getFileType())) {
            Drawable attachIcon = res.getDrawable(R.drawable.icon_attach_audio);
            attachIcon.setBounds(0, 0, attachIcon.getIntrinsicWidth(), attachIcon.getIntrinsicHeight());
            qType.setCompoundDrawables(null, null, attachIcon, null);
            qType.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String resId = String.valueOf(exam.getResourceModuleId());
                    String attachName = exam.getResourceName() + "." + exam.getSuffix();
                    if (getActivity() instanceof ExamQuestionView) {
                        ((ExamQuestionView) getActivity()).loadAttachFile(exam.getFileType(), resId,
                                attachName, exam.getSuffix(), exam.getTransPath());
                    }
                }
            });
        }
        buildImageGetter(qTitle, replaceTag(String.valueOf(exam.getQuestionTitle())));

        ((ViewStub) view.findViewById(R.id.essay_stup)).inflate();
        EditText editText = (EditText) view.findViewById(R.id.question_input);
        if (isStudent || isParent || studentFlag) {
            // Answered (text or attachment): shown, not editable.
            if (!isEmpty(stdAnswer) || !CollectionUtils.isEmpty(exam.getStdAnswerAttach())) {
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
        if (editableFilter()) {
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    answerBean.setAnswer(String.valueOf(s));
                    // An essay is judged by the teacher: 2 until then.
                    answerBean.setSuccess(2);
                    if (!answerDatas.contains(answerBean)) {
                        answerDatas.add(answerBean);
                    }
                }
            });
        }
        if (!CollectionUtils.isEmpty(exam.getStdAnswerAttach()) && (isParent || isStudent || studentFlag)) {
            view.findViewById(R.id.attach_ll).setVisibility(View.VISIBLE);
            final HomeWorkAttachDTO attachDto = exam.getStdAnswerAttach().get(0);
            ImageView attachImage = (ImageView) view.findViewById(R.id.attachImage);
            attachImage.setImageBitmap(UIhelper.getFileBm(appContext, attachDto.getSuffix()));
            attachImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    download(attachDto);
                }
            });
        }
        if (statisticFilter()) {
            String statistic = String.format(res.getString(R.string.tv_statistics_info),
                    exam.getCorrectPercent() == null ? 0 : exam.getCorrectPercent(),
                    exam.getFaultCount() == null ? 0 : exam.getFaultCount());
            buildImageGetter(qStatistic, statistic);
        } else {
            qStatistic.setVisibility(View.GONE);
        }
        if (analysisFilter()) {
            String source = "<font color='#008800'>" + res.getString(R.string.tv_analysis_info)
                    + "</font>" + exam.getAnalysis();
            buildImageGetter(qAnalysis, source);
        } else {
            qAnalysis.setVisibility(View.GONE);
        }
    }

    /** Downloads the student's attached file (as <id>.<suffix>) and opens it. */
    private void download(final HomeWorkAttachDTO attachDto) {
        ClassFileDTO classFileDTO = new ClassFileDTO();
        classFileDTO.setModelId(6);
        classFileDTO.setUrl(Constants.buildFileUrl(httpUtils.getHost(), attachDto.getResourceId()));
        classFileDTO.setSavePath(Constants.buildFilePath());
        classFileDTO.setSaveName(attachDto.getId() + "." + attachDto.getSuffix());
        classFileDTO.setAction("download");
        classFileDTO.setUid(appContext.getHost().getId());
        classFileDTO.setId(attachDto.getId());
        classFileDTO.setNotityStatus(2);
        DownloadWindow window = new DownloadWindow(getActivity()) {
            @Override
            public String getFilePath() {
                return Constants.buildFilePath() + attachDto.getId() + "." + attachDto.getSuffix();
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
