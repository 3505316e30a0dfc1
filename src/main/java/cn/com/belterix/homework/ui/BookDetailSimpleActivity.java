/*
 * Shows one textbook with its units and lessons, and lets the user mark one entry and confirm it.
 * onCreate reads the book from the intent extras, shows its cover and name, and asks
 * HomeworkBookPresenter for its resources. onGetBookResSuccess flattens the answer into one list
 * in which each unit is followed by its lessons. Taps toggle a single selection, and confirm
 * broadcasts the chosen entry within this app's package and then closes both the book list screen
 * and this one.
 */
package cn.com.belterix.homework.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.adapter.BookResSimpleListAdapter;
import cn.com.belterix.clover.bean.UnitDirectory;
import cn.com.belterix.clover.common.ActivityManager;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.LoadingDialog;
import cn.com.belterix.homework.bean.BookBean;
import cn.com.belterix.homework.bean.BookFilterListResult;
import cn.com.belterix.homework.bean.BookListResult;
import cn.com.belterix.homework.bean.BookResResult;
import cn.com.belterix.homework.bean.BookUnitBean;
import cn.com.belterix.homework.presenter.HomeworkBookPresenter;
import cn.com.belterix.homework.ui.view.IHomeworkBookView;
import cn.com.belterix.util.CollectionUtils;

import com.torrevio.view.BaseActivity;
import com.utils.BitmapManager;
import com.widget.RotateImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述: 课本详情
 */
public class BookDetailSimpleActivity extends BaseActivity implements IHomeworkBookView{

    @Bind(R.id.header_back)
    RotateImageView headerBack;
    @Bind(R.id.header_title)
    TextView headerTitle;
    @Bind(R.id.header_operate)
    TextView headerOperate;
    @Bind(R.id.books_book_image)
    ImageView booksBookImage;
    @Bind(R.id.books_book_name)
    TextView booksBookName;
    @Bind(R.id.unit_list)
    ListView unitList;

    private Activity ctx;
    private Resources res;
    private BookBean book;
    private BitmapManager bitmapManager;
    private LoadingDialog dialogLoading;
    private BookResSimpleListAdapter adapter;

    private HomeworkBookPresenter mPresenter = new HomeworkBookPresenter( this);
    private List<BookUnitBean> items = new ArrayList<BookUnitBean>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.book_detail_simple_layout);
        ctx = this;
        res = getResources();
        headerTitle.setText(R.string.book_detail);
        // The header's operate button becomes the confirm button.
        headerOperate.setVisibility(View.VISIBLE);
        headerOperate.setText(R.string.confirm);
        headerOperate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The item click handler clears the other flags, so at most one entry is selected
                // and the first match is the only one.
                BookUnitBean selectedItem = null;
                for (BookUnitBean item : items) {
                    if (item.isSelected()) {
                        selectedItem = item; 
                        break;
                    }
                }

                if (selectedItem != null) {
                    // setPackage keeps the broadcast inside this app. ActivityManager is asked to
                    // finish BookChooseActivity before this activity finishes, so both screens of
                    // the choice close.
                    Intent intent = new Intent("cn.com.belterix.homework.ACTION_HOMEWORK_CHOOSE_UNIT");
                    intent.putExtra("selectedItem", selectedItem);
                    intent.setPackage(getPackageName());
                    sendBroadcast(intent);
                    ActivityManager.getInstance().finishActivity(BookChooseActivity.class);
                    finish();
                } else {
                    // With nothing selected the user only gets a prompt and stays on this screen.
                    FoxToast.showException(getApplication(), R.string.choose_book_tip, Toast.LENGTH_SHORT);
                }

            }
        });
        headerBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        Bundle bundle = getIntent().getExtras();
        // Without any extras there is no book, so the screen closes and returns before the
        // presenter is called.
        if(bundle!=null){
            book = (BookBean) bundle.get("book");
        }else{
            finish();
            return;
        }
        dialogLoading = new LoadingDialog(this);
        bitmapManager = AppContext.getInstance().getBitmapManager();
        
        adapter = new BookResSimpleListAdapter(ctx);
        unitList.setAdapter(adapter);
        unitList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Tapping the selected entry deselects it, and tapping another selects it. For
                // example, with A selected, tapping B clears A and selects B, and tapping B again
                // leaves nothing selected.
                BookUnitBean item = items.get(position);
                boolean newstatus;
                if (!item.isSelected()) {
                    newstatus = true;
                } else {
                    newstatus = false;
                }
                for (int i = 0; i < items.size(); i++) {
                    items.get(i).setSelected(false);
                }
                item.setSelected(newstatus);
                // The adapter was given the same bean objects as items, so a refresh is enough to
                // redraw the flags.
                adapter.notifyDataSetChanged();
            }
        });
        bitmapManager.displayImage(book.getCoverUrl(), booksBookImage);
        booksBookName.setText(book.getName());
        getBookRes();
    }

    private void getBookRes() {
        showLoadingDialog();
        // Resources are requested by the book's code, and the answer arrives in
        // onGetBookResSuccess or showError.
        mPresenter.getBookRes(book.getBookcode());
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
    public void showError(String message) {
        hideLoadingDialog();
        FoxToast.showException(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
    }

    @Override
    public void onGetBookFilterSuccess(int type, BookFilterListResult result) {
    }

    @Override
    public void onGetBookListSuccess(BookListResult result) {
    }

    @Override
    public void onGetBookResSuccess(BookResResult result) {
        hideLoadingDialog();

        // Units are tagged Unit1 and lessons Unit2. For example, a book named Math with unit U1
        // holding lessons L1 and L2 gives U1 as Math - U1, then L1 as Math - U1 - L1 and L2 as
        // Math - U1 - L2.
        final List<BookUnitBean> list = new ArrayList<BookUnitBean>();
        List<BookUnitBean> units = result.getUnitReturnList();
        // With no units, both the shown list and items stay as they were.
        if (!CollectionUtils.isEmpty(units)) {
            String bookName = book.getName();
            for (BookUnitBean unit : units) {
                unit.setUd(UnitDirectory.Unit1);
                String unitName = bookName + " - " + unit.getName();
                unit.setFullName(unitName);
                // Only the first download path is used, and only when the list has at least one.
                if (!CollectionUtils.isEmpty(unit.getTxtDownPath())) {
                    unit.setFilePath(unit.getTxtDownPath().get(0));
                }
                list.add(unit);

                List <BookUnitBean> lessons = unit.getCourses();
                if (!CollectionUtils.isEmpty(lessons)) {
                    for (BookUnitBean lesson : lessons) {
                        lesson.setUd(UnitDirectory.Unit2);
                        lesson.setFullName(unitName + " - " + lesson.getName());
                        if (!CollectionUtils.isEmpty(lesson.getTxtDownPath())) {
                            lesson.setFilePath(lesson.getTxtDownPath().get(0));
                        }
                    }
                    list.addAll(lessons);
                }
            }
            // items and the adapter get the same entries in the same order, so positions from
            // unitList index items directly.
            items.clear();
            items.addAll(list);
            adapter.setList(list);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPresenter.clearTasks();
    }
}
