package cn.com.belterix.clover.view.fragment;

import android.content.Intent;

import cn.com.belterix.chat.bean.SysType;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.view.Main;
import cn.com.belterix.clover.widget.ViewType;
import cn.com.belterix.exam.ExamView;
import cn.com.belterix.lechat.core.model.XmppMsgController;
import cn.com.belterix.schoolreport.ExamResultsFragment;
import cn.com.belterix.weike.WeikeIndexActivity;

/**
 * The study tab of a student (builds other than DAXING): homework, exams, scores and micro
 * lessons, each with its unread count; opening one clears its count. Homework and scores need a
 * class (else the join-class dialog shows).
 */
public class StudyFragment extends TabEntriesFragment {

    private static final int ENTRY_HOMEWORK = 1;
    private static final int ENTRY_EXAM = 2;
    private static final int ENTRY_SCORE = 3;
    private static final int ENTRY_WEIKE = 4;

    @Override
    protected int getTitle() {
        return R.string.study_title;
    }

    @Override
    protected void initEntries() {
        addEntry(ENTRY_HOMEWORK, R.string.study_homework, XmppMsgController.zuoyCounter);
        addEntry(ENTRY_EXAM, R.string.study_exam, XmppMsgController.ceyCounter);
        addEntry(ENTRY_SCORE, R.string.study_score, XmppMsgController.chengjdCounter);
        addEntry(ENTRY_WEIKE, R.string.study_weike, XmppMsgController.weikCounter);
    }

    @Override
    protected void onEntryClick(int id) {
        XmppMsgController msgController = XmppMsgController.Factory.create(0);
        switch (id) {
        case ENTRY_HOMEWORK:
            if (hasClass()) {
                // Main pushes the homework list (its Action).
                if (getActivity() instanceof Main) {
                    ((Main) getActivity()).execute(null);
                }
                if (XmppMsgController.zuoyCounter.get() > 0) {
                    msgController.resert(SysType.NEW_HOMEWORK);
                }
            }
            break;
        case ENTRY_EXAM:
            if (XmppMsgController.ceyCounter.get() > 0) {
                msgController.resert(SysType.NEW_EXAM);
            }
            Intent intent = new Intent(getActivity(), ExamView.class);
            intent.putExtra("key_view_type", ViewType.TWEET_WEIKE);
            startActivity(intent);
            break;
        case ENTRY_SCORE:
            if (hasClass()) {
                msgController.resert(SysType.SCORE_PUBLISH);
                ExamResultsFragment f = new ExamResultsFragment();
                f.setTarget(this);
                openPage(f);
            }
            break;
        case ENTRY_WEIKE:
            startActivity(new Intent(getActivity(), WeikeIndexActivity.class));
            msgController.resert(SysType.NEW_MICRO);
            break;
        default:
            break;
        }
    }

    /** Whether the student is in a class; without one the join-class dialog shows. */
    private boolean hasClass() {
        if (!appContext.OperAuthorVerify()) {
            UIhelper.showJoinClassDialog(getActivity(), null);
            return false;
        }
        return true;
    }
}
