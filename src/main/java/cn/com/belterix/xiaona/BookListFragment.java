/*
 * List screen of books fetched from XiaoNaApi, built on ListFragment with pull-to-refresh and no
 * load-more. Each refresh fetches the book list, replaces datas and rebuilds the shared book-code
 * list in AppContext; when the list is empty, it shows an empty tip instead. From onCreate until
 * onDestroy the fragment also observes MsgObservable. A BookBean message adds a book at the top,
 * and a String array whose first item is a book code adds one to that book's complete count.
 * Tapping a row opens BookDetailFragment, the back button pops the back stack and the add button
 * opens BookChooseActivity.
 */
package cn.com.belterix.xiaona;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.adapter.BookAdapter;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.MsgObservable;
import cn.com.belterix.clover.entity.MsgResult;
import cn.com.belterix.clover.view.fragment.ListFragment;
import cn.com.belterix.homework.bean.BookBean;
import cn.com.belterix.homework.ui.BookChooseActivity;
import cn.com.belterix.xiaona.api.XiaoNaApi;
import cn.com.belterix.xiaona.api.XiaoNaApiImpl;

import com.google.gson.Gson;
import com.torrevio.view.BaseFragment;

import http.WebCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import okhttp3.Response;

public class BookListFragment extends ListFragment<ArrayList<BookBean>, BookBean> implements View.OnClickListener, Observer {

    private XiaoNaApi service = new XiaoNaApiImpl();
    private BookAdapter mAdapter;

    @Bind(R.id.header_title) TextView titleTv;
    @Bind(R.id.header_back) View backV;
    @Bind(R.id.empty_view) TextView emptyTips;
    @Bind(R.id.add_book) View addAction;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removed again in onDestroy, so update receives messages for as long as the fragment
        // exists.
        MsgObservable.getInstance().addObserver(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MsgObservable.getInstance().deleteObserver(this);
        // Drops the shared book-code list that onSuccess fills on each refresh.
        AppContext.getInstance().setBookCodeList(null);
    }

    @Override
    protected boolean isPullLoadEnable() {
        // Load-more is turned off for this list, and onLoadMore below does nothing.
        return false;
    }

    @Override
    protected boolean needRecyle() {
        return true;
    }

    @Override
    protected void onCreateView(BaseFragment.BaseLayoutInflater inflater, View container) {
        super.onCreateView(inflater, container);
        titleTv.setText(R.string.xiaona);
        addAction.setOnClickListener(this);
        backV.setOnClickListener(this);
    }




    @Override
    protected int getLayoutResId() {
        return R.layout.xiaona_book_list;
    }

    @Override
    protected BaseAdapter getAdapter() {
        // mAdapter is only assigned here, and onSuccess and update call it directly, so this must
        // have run before data arrives.
        if (mAdapter == null)
            mAdapter = new BookAdapter(datas, getActivity());
        return mAdapter;
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onRefresh() {
        getBookList();
    }

    private void getBookList() {
        service.getBookList(new WebCallback.SimpleCallback<List<BookBean>>() {
            @Override
            public List<BookBean> parseNetworkResponse(Response response) throws Exception {
                // Reads the whole body as UTF-8 and maps it onto BookList; a missing
                // spokenCourseList becomes an empty list, so onSuccess never receives null.
                String json = response.body().source().readUtf8();
                BookList result = new Gson().fromJson(json, BookList.class);
                return result.spokenCourseList != null ? result.spokenCourseList : new ArrayList<BookBean>();
            }

            @Override
            public void onSuccess(List<BookBean> result) {
                // The refresh indicator is stopped on both success and failure.
                mListView.stopRefresh();
               // An empty result leaves the previous rows in datas and only shows the empty tip.
               if (result.size() > 0) {
                   emptyTips.setVisibility(View.GONE);
                   datas.clear();
                   // The shared list is rebuilt in the same order as datas, e.g. books with codes
                   // A and B give [A, B].
                   List<String> bookCodeList = AppContext.getInstance().getBookCodeList();
                   bookCodeList.clear();
                   for (BookBean bean : result) {
                       bookCodeList.add(bean.getBookCode());
                   }
                   datas.addAll(result);
                   mAdapter.notifyDataSetChanged();
               }
               else {
                   emptyTips.setVisibility(View.VISIBLE);
                   emptyTips.setText(R.string.book_list_empty_tips);
               }
            }

            @Override
            public void onFailure(Exception e) {
                super.onFailure(e);
                mListView.stopRefresh();
            }
        });
    }

    @Override
    public void onListItemClick(ListView parent, View view, int position, long id) {
        // position counts one leading row before the data, so row 1 maps to datas index 0.
        BookBean bean = datas.get(position - 1);
        BookDetailFragment fragment = new BookDetailFragment();
        Bundle args = new Bundle();
        // Copies bookCode into the differently cased bookcode field before passing the bean on;
        // update does the reverse for beans that arrive by message.
        bean.setBookcode(bean.getBookCode());
        args.putSerializable("book", bean);
        fragment.setArguments(args);
        UIhelper.addFragmentToStack(getActivity(), fragment);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back:
                getActivity().getSupportFragmentManager().popBackStack();
                break;
            case R.id.add_book:
                Intent intent = new Intent(getActivity(), BookChooseActivity.class);
                intent.setAction("action_course_center");
                startActivity(intent);
                break;
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // A new book is inserted at index 0, so it appears at the top.
        if (data instanceof BookBean) {
            BookBean item = (BookBean)data;
            item.setBookCode(item.getBookcode());
            datas.add(0, item);
            mAdapter.notifyDataSetChanged();
        }
        else if (data instanceof String[]) {
            // Only ary[0], the book code, is read; the count goes up by one here and ary[1] is not
            // used.
            String[] ary = (String[])data;
            String bookCode = ary[0];
            for (BookBean b : datas) {
                // Stops at the first matching code, so any later duplicate is left unchanged.
                if (bookCode.equals(b.getBookCode())) {
                    b.setCompleteCount(b.getCompleteCount() + 1);
                    mAdapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    /**
     * Gson target for the book-list response; it adds the spokenCourseList key to MsgResult's
     * fields.
     */
    class BookList extends MsgResult {
        List<BookBean> spokenCourseList;
    }
}
