/*
 * Shows one category of search results in a list under an editable search field, and hands all
 * searching and opening to a SearchPresenter. A newInstance factory seeds the results, query text
 * and category, and creates the presenter. onCreateView builds the views once and reuses them on
 * later calls. Each text change goes to presenter.search, and results come back through
 * notifyDataSetChanged, which rewrites the data list the adapter draws from. NOTICE and APP_MSG
 * lists page through load-more, which calls pagedSearch. A tapped row goes to
 * presenter.showResult, which calls back into this fragment's open methods, and these delegate to
 * the hosting SearchActivity.
 */
package cn.com.belterix.search;

import android.app.Activity;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import cn.com.belterix.appstore.bean.AppMsg;
import cn.com.belterix.appstore.bean.ClassApp;
import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.adapter.ArrayListAdapter;
import cn.com.belterix.clover.widget.FleafSearchView;
import cn.com.belterix.search.bean.Location;
import cn.com.belterix.search.bean.ResponseValue;
import cn.com.belterix.search.bean.ResultType;
import cn.com.belterix.search.bean.SearchResult;
import cn.com.belterix.search.bean.WebResultHolder;
import cn.com.belterix.search.utils.SearchHelper;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.widget.xlistview.IXListView;
import cn.com.belterix.widget.xlistview.IXListViewLoadMore;

import com.torrevio.view.BaseFragment;
import com.utils.BitmapManager;

import java.util.ArrayList;
import java.util.List;

public class SearchListFragment extends BaseFragment implements SearchContract.View, IXListViewLoadMore{

    @Bind(R.id.search)
    FleafSearchView searchView;

    @Bind(R.id.list_view)
    IXListView recyclerView;

    @Bind(R.id.no_result)
    View noResultView;

    /**
     * The adapter gets this same list instance as its mList, so every update mutates it in place
     * rather than replacing it.
     */
    private List<SearchResult> data = new ArrayList<>();
    private SearchResultAdapter mAdapter;

    private BitmapManager bitmapManager = AppContext.getInstance().getBitmapManager();
    private SearchResult searchResult;
    private ResultType type;
    private SearchContract.Presenter presenter;
    private String search;
    /**
     * Set when onCreateView reuses the cached root; the next empty-text callback then only resets
     * it and leaves the list as it is.
     */
    private boolean shield;
    /**
     * Theme color used to highlight the matched range in titles and subtitles; read on first view
     * creation.
     */
    private int color;
    /**
     * Cached view tree, so a second onCreateView returns the same views and keeps list contents
     * and listeners.
     */
    private View root;

    /**
     * The list must be non-empty, since the first item's key becomes the query text and get(0)
     * throws on an empty list. SearchPresenter's constructor already calls setPresenter, so the
     * call here sets the same instance again.
     */
    public static SearchListFragment newInstance(List<SearchResult> resultList, ResultType type){
        SearchListFragment f = new SearchListFragment();
        f.data.addAll(resultList);
        f.search = resultList.get(0).getKey();
        f.type = type;
        f.setPresenter(new SearchPresenter(f));
        return f;
    }

    /**
     * Used to drill into one result: onCreateView asks the presenter for its sub-chat list instead
     * of copying results in.
     */
    public static SearchListFragment newInstance(SearchResult result){
        SearchListFragment f = new SearchListFragment();
        f.searchResult = result;
        f.search = result.getKey();
        f.type = result.getType();
        f.setPresenter(new SearchPresenter(f));
        return f;
    }

    @Override
    public View onCreateView(BaseLayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call inflates and wires things up; later calls just mark the shield.
        if(root == null){
            root = inflater.inflate(R.layout.search_frag, container, false);
            initListView();
            initSearch();
            if(searchResult != null){
                // Runs after initListView, because the results land in mAdapter and recyclerView
                // through notifyDataSetChanged.
                presenter.getSubChatList(searchResult);
            }
            color = getResources().getColor(R.color.theme_color);
        }else{
            shield = true;
        }
        return root;
    }

    private void initSearch() {
        searchView.setText(search);
        searchView.setOnQueryTextListener(new FleafSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Kept current so onLoadMore pages the text the user last typed.
                SearchListFragment.this.search = newText;
                if (!TextUtils.isEmpty(newText))
                    presenter.search(newText);
                else {
                    // The first empty callback after a view reuse is skipped once, so the restored
                    // results stay visible.
                    if(SearchListFragment.this.shield){
                        SearchListFragment.this.shield = false;
                    }else{
                        // Clearing the field empties the list and hides the no-result view rather
                        // than showing it.
                        noResultView.setVisibility(View.GONE);
                        data.clear();
                        mAdapter.notifyDataSetChanged();
                    }
                }
                return false;
            }
        });
    }

    @OnClick(R.id.header_back)
    void onBackPressed(){
        // The keyboard is hidden before the pop so it does not stay open over the previous screen.
        hideSoftInput();
        getActivity().getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter drops its view and cancels all tasks, so no result is delivered to this
        // fragment after it is destroyed.
        presenter.clearTask();
    }

    private void initListView() {
        mAdapter = new SearchResultAdapter(getActivity(), data);
        recyclerView.disablePullRefreash();
        // Load-more is enabled up front only for the paged categories; notifyDataSetChanged later
        // turns it on or off per page.
        if(supportPagedSearch())
            recyclerView.setPullLoadEnable(this);
        recyclerView.setAdapter(mAdapter);
        recyclerView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row object comes from the adapter, so it is the SearchResult shown at that
                // position.
                SearchResult result = (SearchResult) parent.getAdapter().getItem(position);
                presenter.showResult(result);
            }
        });
        recyclerView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The keyboard is hidden only once scrolling comes to rest, not on every scroll
                // step.
                if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
                    hideSoftInput();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    @Override
    public ResultType getType() {
        return type;
    }

    @Override
    public void setPresenter(SearchContract.Presenter p) {
        this.presenter = p;
    }

    @Override
    public void notifyDataSetChanged(ResultType type, ResponseValue responseValue) {
        // A null value, which the presenter passes on failure, is handled like an empty list.
        if (responseValue == null || CollectionUtils.isEmpty(responseValue.getOriginalList())) {
            if(responseValue != null && responseValue.getPage() > 1){
                recyclerView.disablePullLoad();
                recyclerView.stopLoadMore();
                return; //an empty later page keeps the current list and shows no empty-result view
            }
            // A failed or empty first page clears the list and shows the no-result view.
            noResultView.setVisibility(View.VISIBLE);
            data.clear();
        } else {
            noResultView.setVisibility(View.GONE);
            if(supportPagedSearch()) {
                int page = responseValue.getPage();
                // The presenter starts paging at 1, so a first page (page 1, or page 0) replaces
                // what data already holds; later pages are appended.
                if(page <= 1){
                    data.clear();
                }
                List<SearchResult> resultList = (List<SearchResult>) responseValue.getOriginalList();
                // With LIMIT 12, a page of 7 is taken as the last and load-more is disabled, while
                // a page of 12 keeps it on. A full final page therefore leads to one more request,
                // which comes back empty and takes the early return above.
                if(resultList.size() < SearchPresenter.LIMIT){
                    recyclerView.disablePullLoad();
                }else{
                    recyclerView.setPullLoadEnable(this);
                }
                // The load-more indicator is stopped on every non-empty response. An empty later
                // page stops it before returning early.
                recyclerView.stopLoadMore();
                data.addAll(resultList);
            }else {
                // Unpaged categories always replace the whole list with the latest response.
                data.clear();
                data.addAll(responseValue.getOriginalList());
            }
        }
        // One refresh covers every branch except the early return for an empty later page.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * These open methods cast the host activity to SearchActivity, so the fragment must be hosted
     * by one or the cast throws.
     */
    @Override
    public void openChatView(SearchResult result) {
        ((SearchActivity)getActivity()).openChatView(result);
    }

    @Override
    public void openGroupChatView(SearchResult result) {
        ((SearchActivity)getActivity()).openGroupChatView(result);
    }

    @Override
    public void openApp(SearchResult result) {
        ((SearchActivity)getActivity()).openApp(result);
    }

    @Override
    public void openAppMsg(SearchResult result) {
        ((SearchActivity)getActivity()).openAppMsg(result);
    }

    @Override
    public void openNoticeView(SearchResult result) {
        ((SearchActivity)getActivity()).openNoticeView(result);
    }

    @Override
    public void expandChat(SearchResult result) {
        ((SearchActivity)getActivity()).expandChat(result);
    }

    @Override
    public void hideSoftInput() {
        searchView.setImeVisibility(false);
    }

    @Override
    public void onLoadMore() {
        // The presenter advances its own page counter before requesting, so the first load-more
        // asks for page 2.
        presenter.pagedSearch(search);
    }

    private boolean supportPagedSearch(){
        // These are the same two categories that SearchPresenter.pagedSearch handles.
        return getType() == ResultType.NOTICE || getType() == ResultType.APP_MSG;
    }

    /**
     * Holds the row's icon and two text views, found once per inflated row and kept in the row's
     * tag.
     */
    private static class ViewHolder {
        ImageView img;
        TextView text1;
        TextView text2;

        public ViewHolder(View itemView) {
            img = (ImageView) itemView.findViewById(R.id.icon);
            text1 = (TextView) itemView.findViewById(R.id.title);
            text2 = (TextView) itemView.findViewById(R.id.sub_title);
        }
    }

    /**
     * Reads the fragment's data list directly, so fragment updates appear after
     * notifyDataSetChanged without copying.
     */
    private class SearchResultAdapter extends ArrayListAdapter<SearchResult> {

        private SearchResultAdapter(Activity context, List<SearchResult> data) {
            super(context);
            mList = data;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if(convertView == null){
                // Rows are inflated only when no recycled view is offered; recycled rows reuse the
                // holder stored in their tag.
                convertView = LayoutInflater.from(SearchListFragment.this.getContext()).inflate(R.layout.search_list_item, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }
            SearchResult item = SearchListFragment.this.data.get(position);
            // Cleared first so a recycled row keeps no compound drawable from an earlier item.
            holder.text1.setCompoundDrawables(null, null, null, null);
            Location location = item.getLocation();
            if(!TextUtils.isEmpty(item.getSubTitle())) {
                holder.text2.setVisibility(View.VISIBLE);
                // Level 1 highlights the subtitle; for example, start 2 and end 5 colors
                // characters 2 to 4. The range must lie within the text, or setSpan throws.
                if(location != null && location.level == 1){
                    SpannableString ss = new SpannableString(item.getSubTitle());
                    ss.setSpan(new ForegroundColorSpan(color), location.start, location.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.text2.setText(ss);
                }else{
                    holder.text2.setText(item.getSubTitle());
                }
            }else{
                holder.text2.setVisibility(View.GONE);
            }

            // Rows without an icon skip both image loading and the app logo step.
            if (!TextUtils.isEmpty(item.getIcon())
                    && !TextUtils.isEmpty(item.getIcon())) {
                switch (item.getType()) {
                    case NOTICE:
                    case CONTACT:
                    case CHAT:
                        bitmapManager.displayAvatarImage(item.getIcon(), holder.img);
                        break;
                    case GROUP_CHAT:
                        bitmapManager.displayForumAvatarImage(item.getIcon(), holder.img);
                        break;
                    case APP:
                        // An icon containing "drawable" is loaded as a local resource; any other
                        // value is loaded as an app icon.
                        if (item.getIcon().contains("drawable"))
                            bitmapManager.displayAppLocalIcon(holder.img, item.getIcon());
                        else
                            bitmapManager.displayAppIcon(holder.img, item.getIcon());
                        // APP rows must be WebResultHolder objects carrying a ClassApp, and
                        // APP_MSG rows ones carrying an AppMsg, or the casts throw.
                        ClassApp app = (ClassApp) ((WebResultHolder) item).getContent();
                        SearchHelper.setAppLogo(holder.text1, app.getAppProperty());
                        break;
                    case APP_MSG:
                        bitmapManager.displayAppIcon(holder.img, item.getIcon());
                        AppMsg appMsg = (AppMsg) ((WebResultHolder) item).getContent();
                        SearchHelper.setAppLogo(holder.text1, appMsg.getAppProperty());
                        break;
                }
            }
            // Level 0 puts the highlight on the title instead of the subtitle; any other level
            // leaves the title plain.
            if(location != null && location.level == 0){
                SpannableString ss = new SpannableString(item.getTitle());
                ss.setSpan(new ForegroundColorSpan(color), location.start, location.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.text1.setText(ss);
            }else{
                holder.text1.setText(item.getTitle());
            }
            return convertView;
        }
    }
}
