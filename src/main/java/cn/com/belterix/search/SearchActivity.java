/*
 * Search screen that shows results grouped by category and opens the matching screen when a result
 * is tapped. Each change to the query text is passed to the presenter. The presenter reports back
 * one category at a time through notifyDataSetChanged, which fills the matching group in the
 * shared data list and switches between the list, the empty-query view and the no-result text.
 * Tapping a child, a group footer or a result routes through the presenter and the open*
 * callbacks, which start chat activities or push fragments onto the back stack.
 */
package cn.com.belterix.search;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.OnClick;

import cn.com.belterix.appstore.bean.AppMsg;
import cn.com.belterix.appstore.bean.ClassApp;
import cn.com.belterix.chat.FleafChatView;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.widget.FleafSearchView;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.contact.bean.ForumDTO;
import cn.com.belterix.notice.NoticeDetailFragment;
import cn.com.belterix.search.adapter.ListAdapter;
import cn.com.belterix.search.bean.ResponseValue;
import cn.com.belterix.search.bean.ResultType;
import cn.com.belterix.search.bean.SearchResult;
import cn.com.belterix.search.bean.WebResultHolder;
import cn.com.belterix.search.utils.SearchHelper;
import cn.com.belterix.tweet.entity.TweetItem;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.widget.groupview.BaseViewHolder;
import cn.com.belterix.widget.groupview.GroupEntity;
import cn.com.belterix.widget.groupview.GroupedRecyclerViewAdapter;

import com.torrevio.view.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity implements SearchContract.View {

	/**
	 * Shown while the query is empty; hidden once any result arrives or when nothing matched at
	 * all.
	 */
	@Bind(R.id.web_search)
	View emptyView;
	@Bind(R.id.search)
	FleafSearchView searchView;
	@Bind(R.id.recyclerView)
	RecyclerView recyclerView;
	@Bind(R.id.no_result)
	TextView noResultText;
	private SearchContract.Presenter presenter;
	private ListAdapter mAdapter;
	/**
	 * Holds the six groups in the order initList adds them; adapter group positions index straight
	 * into this list.
	 */
	private List<GroupEntity<SearchResult>> data = new ArrayList<>(6);

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_act);
		// The presenter is only assigned here, since setPresenter below ignores its argument.
		presenter = new SearchPresenter(this);
		initSearch();
		initList();
	}

	@OnClick(R.id.header_back) void onBack() {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While a fragment sits in the container, back pops it instead of closing the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Fragment f = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
			if (f != null) {
				getSupportFragmentManager().popBackStack();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Each group's header is a ResultType name, and that string is the key: getGroupByType matches
	 * on it and the footer handler turns it back into a type with fromRaw.
	 */
	private void initList() {
		GroupEntity<SearchResult> contact = new GroupEntity<>();
		contact.setHeader(ResultType.CONTACT.getName());
		data.add(contact);

		GroupEntity<SearchResult> chat = new GroupEntity<>();
		chat.setHeader(ResultType.CHAT.getName());
		data.add(chat);

		GroupEntity<SearchResult> groupChat = new GroupEntity<>();
		groupChat.setHeader(ResultType.GROUP_CHAT.getName());
		data.add(groupChat);

		GroupEntity<SearchResult> appMsg = new GroupEntity<>();
		appMsg.setHeader(ResultType.APP_MSG.getName());
		data.add(appMsg);

		GroupEntity<SearchResult> notice = new GroupEntity<>();
		notice.setHeader(ResultType.NOTICE.getName());
		data.add(notice);

		GroupEntity<SearchResult> app = new GroupEntity<>();
		app.setHeader(ResultType.APP.getName());
		data.add(app);

		mAdapter = new ListAdapter(this, data);
		mAdapter.setOnChildClickListener(new GroupedRecyclerViewAdapter.OnChildClickListener() {
			@Override
			public void onChildClick(GroupedRecyclerViewAdapter adapter, BaseViewHolder holder, int groupPosition, int childPosition) {
				presenter.showResult(data.get(groupPosition).getChildren().get(childPosition));
			}
		});
		mAdapter.setOnFooterClickListener(new GroupedRecyclerViewAdapter.OnFooterClickListener() {
			@Override
			public void onFooterClick(GroupedRecyclerViewAdapter adapter, BaseViewHolder holder, int groupPosition) {
				hideSoftInput();
				// The group's extra holds the full original list stored by notifyDataSetChanged,
				// so the pushed list fragment shows every result, not just the short list.
				GroupEntity<SearchResult> item = data.get(groupPosition);
				UIhelper.addFragmentToStack(SearchActivity.this, SearchListFragment
						.newInstance((List) item.getExtra(), ResultType.fromRaw(item.getHeader())));
			}
		});

		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

		recyclerView.setAdapter(mAdapter);
		recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				// Hides the keyboard whenever a scroll comes to rest.
				if (newState == RecyclerView.SCROLL_STATE_IDLE) {
					hideSoftInput();
				}
			}
		});
	}

	private void initSearch() {
		searchView.setOnQueryTextListener(new FleafSearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				// Submitting does nothing extra, because a search already runs on every text
				// change.
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				// Clearing the query does not cancel or clear earlier results; it only swaps the
				// list out for the empty view.
				if (!TextUtils.isEmpty(newText)) {
					presenter.search(newText);
				} else {
					updateEmptyStatue(true);
				}
				return false;
			}
		});

		// Opens the soft keyboard 500 ms after setup rather than at once.
		searchView.postDelayed(new Runnable() {
			@Override
			public void run() {
				searchView.setImeVisibility(true);
			}
		}, 500);
	}

	@Override
	public ResultType getType() {
		return ResultType.ALL;
	}

	@Override
	public void setPresenter(SearchContract.Presenter presenter) {

	}

	@Override
	public void notifyDataSetChanged(ResultType type, ResponseValue responseValue) {
		// May be null when the type's name matches no group header, e.g. for ALL, and then no
		// group is touched.
		GroupEntity<SearchResult> group = getGroupByType(type);
		if (responseValue == null || CollectionUtils.isEmpty(responseValue.getShortList())) {
			if (group !=null) {
				group.setChildren(null);
				mAdapter.notifyDataSetChanged();
			}
			// all six search tasks done: show the no-result hint if every group is empty
			if (presenter.getFinishTaskNum() == 6) {
				// A single non-empty group keeps the current views as they are.
				boolean noResult = true;
				for (GroupEntity<SearchResult> ge : data) {
					if (!CollectionUtils.isEmpty(ge.getChildren())) {
						noResult = false;
						break;
					}
				}
				if (noResult) {
					recyclerView.setVisibility(View.GONE);
					// Unlike updateEmptyStatue(true), this hides the empty-query view as well and
					// shows the no-result text instead.
					emptyView.setVisibility(View.GONE);
					noResultText.setVisibility(View.VISIBLE);
				}
			}
			return;
		}

		// Any non-empty result brings the list back into view, even if earlier categories came
		// back empty.
		updateEmptyStatue(false);
		if (group !=null) {
			// The short list is drawn inline under the header; the original list goes into extra
			// for the footer's full view.
			group.setChildren(responseValue.getShortList());
			group.setExtra(responseValue.getOriginalList());
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void openChatView(SearchResult result) {
		Intent intent = new Intent(this, FleafChatView.class);
		intent.putExtra("key_contact_id", result.getId());
		intent.putExtra("key_contact_name", result.getTitle());
		intent.putExtra("time_mark", result.getTime());
		startActivity(intent);
	}

	@Override
	public void openGroupChatView(SearchResult result) {
		ForumDTO forumDTO = new ForumDTO();
		forumDTO.setName(result.getTitle());
		// An id of the form "12:5" gives forum id 12 and field id 5; a plain id such as "12" gets
		// field id 3. Every part must parse as a long.
		if (result.getId().contains(":")) {
			String[] array = result.getId().split(":");
			forumDTO.setId(Long.parseLong(array[0]));
			forumDTO.setFieldId(Long.parseLong(array[1]));
		} else {
			forumDTO.setFieldId(Long.parseLong("3"));
			forumDTO.setId(Long.parseLong(result.getId()));
		}
		Intent intent = new Intent(this, FleafChatView.class);
		intent.putExtra("time_mark", result.getTime());
		intent.putExtra("key_forum_dto", forumDTO);
		startActivity(intent);
	}

	@Override
	public void openApp(SearchResult result) {
		// Results that are not WebResultHolder instances are ignored.
		if (result instanceof WebResultHolder) {
			WebResultHolder item = (WebResultHolder) result;
			SearchHelper.openApp((ClassApp) item.getContent(), this);
		}
	}

	@Override
	public void openAppMsg(SearchResult result) {
		AppMsg item = (AppMsg) ((WebResultHolder) result).getContent();
		// With status -1 the no-auth toast shows, and control still falls through to the URL check
		// below. Otherwise the method returns early only when a local app was started.
		if (item.getAppStatus() == -1) {
			FoxToast.showToast(this, R.string.no_auth, Toast.LENGTH_SHORT);
		} else {
			boolean startNative = UIhelper.openLocalApp(this, item);
			if (startNative) {
				return;
			}
		}
		// Without a URL, a toast is shown in place of a web view.
		if (!TextUtils.isEmpty(item.getUrl())) {
			UIhelper.goToWebView(this, item.getUrl(), item.getAppName(), false);
		} else {
			FoxToast.showToast(this, R.string.to_web_for_info, Toast.LENGTH_SHORT);
		}
	}

	@Override
	public void openNoticeView(SearchResult result) {
		WebResultHolder holder = (WebResultHolder) result;
		NoticeDetailFragment fragment = NoticeDetailFragment.newInstance((TweetItem) holder
				.getContent(), true);
		UIhelper.addFragmentToStack(this, fragment);
	}

	@Override
	public void expandChat(SearchResult result) {
		// Opens a list fragment for one chat result, so its individual matches can be browsed.
		UIhelper.addFragmentToStack(this, SearchListFragment.newInstance(result));
	}

	@Override
	public void hideSoftInput() {
		searchView.setImeVisibility(false);
	}

	/**
	 * Linear scan of the six groups by header string; returns the first match or null.
	 */
	private GroupEntity<SearchResult> getGroupByType(ResultType type) {
		for (GroupEntity<SearchResult> entity : data) {
			if (entity.getHeader().equals(type.getName())) {
				return entity;
			}
		}
		return null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Lets the presenter drop its pending search tasks once the screen is gone.
		presenter.clearTask();
	}

	/**
	 * true shows only the empty-query view; false shows only the result list.
	 */
	private void updateEmptyStatue(boolean empty) {
		if (empty) {
			recyclerView.setVisibility(View.GONE);
			noResultText.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		} else {
			recyclerView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
			noResultText.setVisibility(View.GONE);
		}
	}
}
