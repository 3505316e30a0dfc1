package cn.com.belterix.homework.ui.view;

import cn.com.belterix.homework.bean.HomeworkUploadResult;

/**
 * 作业提交/发布界面: what HomeworkUploadPresenter reports back to the screens that publish
 * homework or submit an answer.
 */
public interface IHomeworkUploadView {

    /** An answer was uploaded; result is null when the server's answer was not JSON. */
    void onUploadSuccess(HomeworkUploadResult result);

    /** An upload or publish failed; message may be null. */
    void onUploadFailed(String message);

    /** Homework was published; result is the server's answer. */
    void onPublishSuccess(String result);

    void showLoding();

    void closeLoading();
}
