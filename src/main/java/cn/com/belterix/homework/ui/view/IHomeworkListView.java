package cn.com.belterix.homework.ui.view;

import cn.com.belterix.homework.bean.HWTeacherSiftDTO;
import cn.com.belterix.homework.bean.HomeWorkDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * 作业列表界面: what HomeworkListPresenter reports back to the homework list screens.
 */
public interface IHomeworkListView {

    /** Page 1 came back: it replaces the list. */
    void onRefresh(ArrayList<HomeWorkDTO> result);

    /** A further page came back: it is added to the list. */
    void onLoadMore(ArrayList<HomeWorkDTO> result);

    /** Loading a page failed; message may be null. */
    void onLoadError(String message);

    /** The star (praise) flag of hw was set to starFlag on the server. */
    void onMarkStarSuccess(HomeWorkDTO hw, int starFlag);

    /** The teachers the homework list can be filtered by. */
    void onGetTeacherListSuccess(List<HWTeacherSiftDTO> result);

    void showError(String message);
}
