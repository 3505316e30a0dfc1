package cn.com.belterix.homework.ui.view;

import cn.com.belterix.homework.bean.BookFilterListResult;
import cn.com.belterix.homework.bean.BookListResult;
import cn.com.belterix.homework.bean.BookResResult;

/**
 * 教材选择界面: what HomeworkBookPresenter reports back to the book choice screens.
 */
public interface IHomeworkBookView {

    /** The choices of one filter (grade, volume, edition...), type saying which. */
    void onGetBookFilterSuccess(int type, BookFilterListResult result);

    void onGetBookListSuccess(BookListResult result);

    /** The units and resources of one book. */
    void onGetBookResSuccess(BookResResult result);

    void showError(String message);
}
