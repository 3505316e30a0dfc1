/*
 * Lets the user pick a textbook from a list narrowed by three cascading filters: grade, then
 * volume, then edition. A tap on a filter tab goes through getFilter, which either shows a cached
 * option list or asks HomeworkBookPresenter for one. The presenter answers through
 * onGetBookFilterSuccess, which caches the list and opens the popup. Choosing an option updates
 * the current codes, resets the filters below it and calls getBooks, whose result arrives in
 * onGetBookListSuccess. The loading dialog is shown before each presenter request and hidden again
 * in onGetBookFilterSuccess, onGetBookListSuccess and showError.
 */
package cn.com.belterix.homework.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.adapter.BookAdapter;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.dialog.PopupListWindow;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.LoadingDialog;
import cn.com.belterix.homework.bean.BookBean;
import cn.com.belterix.homework.bean.BookFilterBean;
import cn.com.belterix.homework.bean.BookFilterListResult;
import cn.com.belterix.homework.bean.BookListResult;
import cn.com.belterix.homework.bean.BookResResult;
import cn.com.belterix.homework.presenter.HomeworkBookPresenter;
import cn.com.belterix.homework.ui.view.IHomeworkBookView;
import cn.com.belterix.xiaona.BookDetailFragment;

import com.torrevio.view.BaseActivity;
import com.torrevio.view.BaseFragment;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.widget.RotateImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述: 作业本选书
 */
public class BookChooseActivity extends BaseActivity implements View.OnClickListener, IHomeworkBookView {

    @Bind(R.id.header_back)
    RotateImageView headerBack;
    @Bind(R.id.header_title)
    TextView headerTitle;
    @Bind(R.id.ll_filter)
    View llFilter;
    @Bind(R.id.tv_filter_grade)
    TextView tvFilterGrade;
    @Bind(R.id.tv_filter_edition)
    TextView tvFilterEdition;
    @Bind(R.id.tv_filter_volumn)
    TextView tvFilterVolumn;

    @Bind(R.id.book_list)
    ListView bookList;
    @Bind(R.id.empty_view)
    View emptyView;

    /**
     * Built over the same items list that item clicks read from, so a position in the list view
     * maps to items.get(position).
     */
    private BookAdapter adapter;
    private Activity ctx;
    private Resources res;
    private LoadingDialog dialogLoading;
    /**
     * Created during construction with this activity as its view, and its results come back
     * through the IHomeworkBookView callbacks below.
     */
    private HomeworkBookPresenter mPresenter = new HomeworkBookPresenter(this);
    private List<BookBean> items = new ArrayList<BookBean>();

    /**
     * The 'all' option put at the head of a freshly loaded filter list. getFilter rebuilds it on
     * every call with an empty code and the selected flag set, and onGetBookFilterSuccess uses
     * whatever getFilter left here last.
     */
    private BookFilterBean all;
    /**
     * Filter kinds passed to the presenter and handed back in onGetBookFilterSuccess, so each
     * answer knows which cache and tab it belongs to.
     */
    public final static int TYPE_GRADE = 0;
    public final static int TYPE_VOLUMN = 1;
    public final static int TYPE_EDITION = 2;

    /**
     * Each cache holds the 'all' entry followed by the server's options. Its beans carry the
     * selected flag, so a reopened popup shows the last choice, and an empty cache makes the next
     * tap fetch again.
     */
    private List<BookFilterBean> cacheGradeFilterList = new ArrayList<>(); // 缓存年级
    private List<BookFilterBean> cacheVolumnFilterList = new ArrayList<>(); // 缓存册次
    private List<BookFilterBean> cacheEditionFilterList = new ArrayList<>(); // 缓存版本
    /**
     * An empty code is the 'all' choice, matching the empty code given to the 'all' entry in
     * getFilter.
     */
    private String curGradeCode = ""; // 当前选中的年级
    private String curVolumnCode = ""; // 当前选中的册次
    private String curEditionCode = ""; // 当前选中的版本

    /**
     * Set when the starting intent's action is action_course_center, and it changes both the title
     * and where a tapped book opens.
     */
    private boolean isCourseCenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.book_choose_layout);
        ctx = this;
        res = getResources();
        if ("action_course_center".equals(getIntent().getAction())) {
            isCourseCenter = true;
            headerTitle.setText(R.string.course_center);
        } else {
            headerTitle.setText(R.string.choose_book);
        }
        headerBack.setOnClickListener(this);
        dialogLoading = new LoadingDialog(this);

        tvFilterGrade.setOnClickListener(this);
        tvFilterEdition.setOnClickListener(this);
        tvFilterVolumn.setOnClickListener(this);

        adapter = new BookAdapter(items, ctx);
        bookList.setAdapter(adapter);
        bookList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // In course-center mode the detail is added as a fragment within this activity.
                // Otherwise BookDetailSimpleActivity is started with the book under the key book.
                if (isCourseCenter) {
                    BookDetailFragment fragment = new BookDetailFragment();
                    Bundle args = new Bundle();
                    args.putSerializable("book", items.get(position));
                    fragment.setArguments(args);
                    UIhelper.addFragmentToStack(BookChooseActivity.this, fragment);
                } else {
                    Intent i = new Intent(ctx, BookDetailSimpleActivity.class);
                    i.putExtra("book", items.get(position));
                    startActivity(i);
                }
            }
        });

        // The first load runs with all three codes empty.
        getBooks();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_filter_grade:
                // The tab stays marked while its popup is open, and the popup's dismiss listener
                // unmarks it.
                view.setSelected(true);
                getFilter(TYPE_GRADE);
                break;
            case R.id.tv_filter_volumn:
                view.setSelected(true);
                getFilter(TYPE_VOLUMN);
                break;
            case R.id.tv_filter_edition:
                view.setSelected(true);
                getFilter(TYPE_EDITION);
                break;
            case R.id.header_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 描述: 获取筛选
     */
    private void getFilter(int type) {
        // A new 'all' entry is made on each call. On a cache hit it goes unused, because the
        // cached list already starts with its own.
        all = new BookFilterBean();
        String allFilterName = "";
        String key = "";
        String grade = curGradeCode; // 当前选中的年级
        String volumn = curVolumnCode; // 当前选中的册次
        String edition = curEditionCode;
        // Lower levels depend on higher ones. Grade options are requested with every code cleared,
        // volume options keep the current grade, and edition options keep both grade and volume.
        // For example, with grade g1 and volume v2 chosen, tapping edition sends key edition,
        // grade g1, volume v2 and an empty edition.
        switch (type) {
            case TYPE_GRADE:
                // A cached list skips the request. Lower caches are emptied whenever a choice
                // above them changes, so a cached list is reused only while the choices above it
                // stay the same.
                if (cacheGradeFilterList.size() > 0) {
                    showFilterWindow(type, cacheGradeFilterList);
                    return;
                }
                key = "grade";
                allFilterName = res.getString(R.string.book_filter_all_grade);
                grade = "";
                volumn = "";
                edition = "";
                break;
            case TYPE_VOLUMN:
                if (cacheVolumnFilterList.size() > 0) {
                    showFilterWindow(type, cacheVolumnFilterList);
                    return;
                }
                key = "volumn";
                allFilterName = res.getString(R.string.book_filter_all_volumn);
                volumn = "";
                edition = "";
                break;
            case TYPE_EDITION:
                if (cacheEditionFilterList.size() > 0) {
                    showFilterWindow(type, cacheEditionFilterList);
                    return;
                }
                key = "edition";
                allFilterName = res.getString(R.string.book_filter_all_edition);
                edition = "";
                break;
            default:
                break;
        }
        all.setSelect(true);
        all.setName(allFilterName);
        all.setCode("");

        showLoadingDialog();
        mPresenter.getBookFilter(type, key, grade, volumn, edition);
    }

    private void showFilterWindow(final int type, final List<BookFilterBean> filterList) {
        // A new popup is built on every call. The adapter reads filterList directly, so selected
        // flags set below show up the next time the same list is displayed.
        final PopupListWindow filterWindow = new PopupListWindow(ctx);
        filterWindow.setAdapter(new QuickAdapter<BookFilterBean>(AppContext.getInstance(), R.layout.item_list_popup, filterList) {
            @Override
            protected void convert(BaseAdapterHelper helper, BookFilterBean item) {
                helper.setText(R.id.text, item.getName());
                // The selected entry is drawn green with its check image visible, and every other
                // entry is black without it.
                if (item.isSelect()) {
                    helper.setTextColor(R.id.text, getResources().getColor(R.color.green));
                    helper.setVisible(R.id.img, true);
                } else {
                    helper.setTextColor(R.id.text, getResources().getColor(R.color.black));
                    helper.setVisible(R.id.img, false);
                }
            }
        });

        filterWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        filterWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Restores the window alpha that was lowered before showing, and unmarks the tab
                // that opened this popup.
                filterWindow.setWindowAlpha(1.0f);
                switch (type) {
                    case TYPE_GRADE:
                        tvFilterGrade.setSelected(false);
                        break;
                    case TYPE_VOLUMN:
                        tvFilterVolumn.setSelected(false);
                        break;
                    case TYPE_EDITION:
                        tvFilterEdition.setSelected(false);
                        break;
                    default:
                        break;
                }
            }
        });
        filterWindow.setSelector(R.drawable.dialog_item_selector);
        filterWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The popup closes on any tap, but choosing the entry that is already selected
                // changes nothing and does not reload.
                filterWindow.dismiss();
                BookFilterBean item = filterList.get(position);
                if (!item.isSelect()) {
                    // Clearing every flag before setting one keeps a single selected entry per
                    // list.
                    for (BookFilterBean bean : filterList) bean.setSelect(false);
                    item.setSelect(true);

                    switch (type) {
                        // A new grade resets volume and edition to their 'all' labels and empty
                        // codes and empties their caches, so their options are fetched again for
                        // that grade. The book list then reloads.
                        case TYPE_GRADE:
                            tvFilterGrade.setText(item.getName());
                            curGradeCode = item.getCode();
                            tvFilterVolumn.setText(res.getText(R.string.book_filter_all_volumn));
                            curVolumnCode = "";
                            cacheVolumnFilterList.clear();
                            tvFilterEdition.setText(res.getText(R.string.book_filter_all_edition));
                            curEditionCode = "";
                            cacheEditionFilterList.clear();
                            getBooks();
                            break;
                        case TYPE_VOLUMN:
                            // A new volume resets only the edition below it, and the grade stays
                            // as chosen.
                            tvFilterVolumn.setText(item.getName());
                            curVolumnCode = item.getCode();
                            tvFilterEdition.setText(res.getText(R.string.book_filter_all_edition));
                            curEditionCode = "";
                            cacheEditionFilterList.clear();
                            getBooks();
                            break;
                        case TYPE_EDITION:
                            // Edition is the last level, so nothing below it needs resetting.
                            tvFilterEdition.setText(item.getName());
                            curEditionCode = item.getCode();
                            getBooks();
                            break;
                        default:
                            break;
                    }
                }
            }
        });
        // Alpha is 0.6 while the popup is up and goes back to 1.0 in the dismiss listener. The
        // popup is anchored to the filter bar.
        filterWindow.setWindowAlpha(0.6f);
        filterWindow.showAsDropDown(llFilter);
    }

    /**
     * 描述: 获取书本列表
     */
    private void getBooks() {
        showLoadingDialog();
        // Sends the three current codes, where an empty code stands for 'all'.
        mPresenter.getBookList(curGradeCode, curVolumnCode, curEditionCode);
    }

    /**
     * 描述: 显示加载对话框
     */
    private void showLoadingDialog() {
        if (dialogLoading != null) {
            dialogLoading.show();
        }
    }

    /**
     * 描述: 隐藏加载进度
     */
    private void hideLoadingDialog() {
        if (dialogLoading != null) {
            dialogLoading.hide();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A BaseFragment in fragment_container gets the key first, and if it returns true the
        // activity's own handling is skipped. The cast requires any fragment in that container to
        // be a BaseFragment.
        BaseFragment f = (BaseFragment)getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (f != null && f.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void showError(String message) {
        // The message is ignored, and every failure shows the same network error toast after the
        // loading dialog is hidden.
        hideLoadingDialog();
        FoxToast.showException(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
    }

    @Override
    public void onGetBookFilterSuccess(int type, BookFilterListResult result) {
        hideLoadingDialog();
        // The list shown is 'all' followed by the server's options. For example, three grades from
        // the server give four entries, with 'all' first and carrying the selected flag that
        // getFilter set.
        final List<BookFilterBean> filterList = new ArrayList<>();
        filterList.add(0, all);
        List<BookFilterBean> mList = result.getData();
        filterList.addAll(mList);

        switch (type) {
            case TYPE_GRADE:
                // The cache receives the same bean objects, so selections made in the popup are
                // kept for later taps.
                cacheGradeFilterList.clear();
                cacheGradeFilterList.addAll(filterList);
                break;
            case TYPE_VOLUMN:
                cacheVolumnFilterList.clear();
                cacheVolumnFilterList.addAll(filterList);
                break;
            case TYPE_EDITION:
                cacheEditionFilterList.clear();
                cacheEditionFilterList.addAll(filterList);
                break;
            default:
                break;
        }

        showFilterWindow(type, filterList);
    }

    @Override
    public void onGetBookListSuccess(BookListResult result) {
        hideLoadingDialog();
        List<BookBean> list = result.getData();
        // Only a positive total replaces the list. Otherwise the empty view is shown, and items
        // keeps its previous books behind the hidden list.
        if (result.getTotal() > 0) {
            emptyView.setVisibility(View.GONE);
            bookList.setVisibility(View.VISIBLE);
            // Refilling items in place keeps it the list that item clicks read from, and setList
            // then hands that same list to the adapter.
            items.clear();
            items.addAll(list);
            adapter.setList(items);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            bookList.setVisibility(View.GONE);
        }
    }

    /**
     * This screen never requests book resources, so there is nothing to handle.
     */
    @Override
    public void onGetBookResSuccess(BookResResult result) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPresenter.clearTasks();
    }
}
