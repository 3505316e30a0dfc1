/*
 * Shows notices as swipeable pages, one fragment per TweetItem in noticeItems. The list starts
 * either as a single notice from an id in the Intent or as a copy of the app-wide notice list.
 * When the pager comes to rest on the last page, loadMore fetches the next page of 15 in the
 * background and appends it to both noticeItems and the app-wide list. For the user's own notices,
 * a header button opens a menu whose only entry deletes the notice on the current page after the
 * user confirms. A successful delete removes that notice from the app-wide list, clears the
 * notification cache and closes the screen.
 */
package cn.com.belterix.notice;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.task.DefaultFeedListener;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.entity.Result;
import cn.com.belterix.clover.utils.Pager;
import cn.com.belterix.clover.widget.BottomPopuWindow;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.exception.HttpException;
import cn.com.belterix.tweet.entity.TweetItem;
import cn.com.belterix.util.CollectionUtils;

import com.torrevio.view.BaseActivity;
import com.tools.CacheUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知详情页, 用ViewPager显示通知内容详情
 */
public class NoticeDetailView extends BaseActivity {

	HeaderView header;
	@Bind(R.id.pager)
	ViewPager mPager;
	NoticePagerAdapter mAdapter;

	AppContext appContext;
	//当前点击的位置
	int curPos;
	//数据条数
	int dataSize;
	//是否我发布
	boolean isMyPub = false;
	//是否有更多数据
	boolean isExistMoreData;
	//当前获取数据的页数
	volatile int currentPage;

	/**
	 * Created on the first load and reused after that, so later loads only advance its page
	 * number.
	 */
	Pager<TweetItem> pager;

	private NoticeApi service;

	/**
	 * Backing list for the pager adapter, which reads both items and count from it. Any change
	 * must be followed by notifyDataSetChanged.
	 */
	List<TweetItem> noticeItems = new ArrayList<TweetItem>();
	/**
	 * Kept so loadMore can skip starting a second task while this one is still running.
	 */
	BaseTask<Void, List<TweetItem>> mTask;


	String id = "";
	/**
	 * Removes the notice only from the app-wide list, not from noticeItems, because the screen is
	 * finished right after.
	 */
	private NoticeDetailFragment.NoticeDeletedCallBack deletedCallBack = new NoticeDetailFragment.NoticeDeletedCallBack() {
		@Override
		public void onDeleted(TweetItem deletedItem) {
			if (appContext.getNoticeItems() != null)
				appContext.getNoticeItems().remove(deletedItem);
			finish();
		}
	};

    @SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = AppContext.getInstance();
		setContentView(R.layout.notice_detail_pager);
		service = new NoticeApiImpl();
		header = new HeaderView(this);
		header.onCreate(savedInstanceState);
		header.setTitle(R.string.from_notification);
		Intent i = getIntent();

		// The position is taken as 1-based: the pager and the adapter use curPos - 1, so an extra
		// of 0 maps to index -1.
		curPos = i.getIntExtra("position", 0);

		isExistMoreData = i.getBooleanExtra("isExistMoreData", false);

		// The last page the caller already loaded, so the first loadMore requests page currentPage
		// + 1.
		currentPage = i.getIntExtra("currentPage", 1);

		isMyPub = i.getBooleanExtra("isMyPub", false);

		// A non-empty id opens just that notice, as an item with only its id set. Otherwise the
		// shared list is copied, and a null or empty shared list closes the screen at once.
		id = i.getExtras().getString("id", "");
		if (!"".equals(id)) {
			TweetItem ti = new TweetItem();
			ti.setId(id);
			noticeItems.add(ti);
		} else {
			List<TweetItem> temp = AppContext.getInstance().getNoticeItems();
			if (CollectionUtils.isEmpty(temp)) {
				finish();
				return;
			}
			noticeItems.addAll(temp);
		}
		mAdapter = new NoticePagerAdapter(getSupportFragmentManager());
		mPager.setAdapter(mAdapter);
		mPager.addOnPageChangeListener(new MyOnPageChangeListener());
		mPager.setCurrentItem(curPos - 1);
		// Recorded so refresh can later tell that the shared list has changed size.
		dataSize = noticeItems.size();
		if(isMyPub) {
			header.getRivPlus().setVisibility(View.VISIBLE);
			header.getRivPlus().setImageResource(R.drawable.point_more);
			header.getRivPlus().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showOperate();
				}
			});
		}
	}

	//删除通知
	private void deleteNotice(final TweetItem item) {
		String msg = getString(R.string.delete_notice_tips, item.getTitle());
		// Nothing is sent to the server until the user confirms in this dialog.
		UIhelper.showNormDialog(this, msg, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				BaseTask<String, Result> deleteTask =
						new BaseTask<String, Result>() {
							@Override
							protected Result doInBackground(
									String... params) {
								Result result = null;
								try {
									// On an exception, its message is published as progress and
									// the task returns null.
									result = service.deleteNotice(AppContext.getInstance().getHost().getId(), params[0], NoticeDetailView.this);
								} catch (Exception e) {
									this.publishProgress(e.getMessage());
								}
								return result;
							}
						};
				deleteTask.setTaskListener(new BaseTask.TaskListener<Result>() {
					@Override
					public void onSuccess(Result result) {
						if (result.isSuccess()) {
							// Removes the item that was deleted, the one chosen from the menu.
							deletedCallBack.onDeleted(item);
							CacheUtils cacheUtilsForTweet = appContext
									.getCacheUtils();
							cacheUtilsForTweet.deleteCache(appContext
									.getNotificationTweetCacheName());
						} else {
							FoxToast.showWarning(NoticeDetailView.this, result.getMessage(), Toast.LENGTH_SHORT);
						}
					}

					@Override
					public void onFailed(
							HttpConnectException exception) {
					}
				});
				deleteTask.setFeedListener(new DefaultFeedListener(mPager));
				deleteTask.execute(item.getId());
			}
		});
	}

	BottomPopuWindow mWindpw;

	//显示更多按钮的操作菜单
	private void showOperate() {
		// The window is built once and reused. Its listener reads the pager's current item at
		// click time, so it targets whichever page is on screen.
		if (mWindpw == null) {
			mWindpw = new BottomPopuWindow(this, mPager);
			List<String> items = new ArrayList<String>(1);
			items.add(getString(R.string.delete));
			mWindpw.setInitAdapter(items);
			AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					mWindpw.dismiss();
					switch (position) {
						case 0:
							// Position 0 is the menu's only entry, the delete item.
							deleteNotice(noticeItems.get(mPager.getCurrentItem()));
							break;

						default:
							break;
					}
				}
			};
			mWindpw.setListViewItemListener(clickListener);
		}
		mWindpw.show();
	}


	/**
	 * 检查历史通知列表是否有被删除
	 */
	public void refresh() {
		// Size is the only change detected: an equal size with different items leaves the pages as
		// they are.
		if (appContext.getNoticeItems() != null && appContext.getNoticeItems().size() != dataSize) {
			dataSize = appContext.getNoticeItems().size();
			noticeItems.clear();
			noticeItems.addAll(appContext.getNoticeItems());
			mAdapter.notifyDataSetChanged();
		}
	}


	private void loadMore() {
		// Allows one load at a time; a task that has finished is replaced by a new one.
		if (isExistMoreData && (mTask == null
				|| mTask.getStatus() != AsyncTask.Status.RUNNING)) {
			mTask = new BaseTask<Void, List<TweetItem>>() {
				@Override
				protected List<TweetItem> doInBackground(Void... params) {
					if (pager == null) {
						// The page number is advanced on the worker thread. With currentPage 1
						// from the Intent, the first load asks for page 2.
						pager = new Pager<TweetItem>(15, ++currentPage);
					} else {
						pager.setCurrentPage(++currentPage);
					}
					try {
						service.loadSimpleNoticeList(appContext.getHost().getId(), pager, isMyPub, NoticeDetailView.this);
					} catch (HttpException e) {
						// Rolls the page number back so the next attempt asks for the same page
						// again.
						currentPage--;
						publishProgress(new HttpConnectException(e.getMessage()));
					}
					return pager.getContent();
				}
			};
			mTask.setFeedListener(new DefaultFeedListener(mPager));
			mTask.setTaskListener(taskListener);
			mTask.execute();
		}
	}

	// 监听ViewPager换页事件, 用于动态加载数据
	class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		int curIndex;

		@Override
		public void onPageSelected(int position) {
			curIndex = position;
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPx) {
			// An offset of 0 px means the pager has settled on a page, and loading starts only
			// when that page is the last one. curIndex starts at 0, so with a single item this
			// condition holds before any page is selected.
			if (positionOffsetPx == 0 && curIndex == noticeItems.size() - 1) {
				loadMore();
			}
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	}

	BaseTask.TaskListener<List<TweetItem>> taskListener = new BaseTask.TaskListener<List<TweetItem>>() {
		@Override
		public void onSuccess(List<TweetItem> result) {
			// A page with fewer than 15 items is taken as the last: 9 results turn off further
			// loads. Exactly 15 leaves loading on, so the next load may return 0 items.
			if (15 > result.size()) {
				isExistMoreData = false;
				FoxToast.showToast( NoticeDetailView.this, R.string.no_more_data_msg, Toast.LENGTH_SHORT);
			}
			// The old count is the index of the first new item: with 15 items and 15 more loaded,
			// the pager moves to index 15.
			int size = noticeItems.size();
			noticeItems.addAll(result);
			// The app-wide list receives the same items as noticeItems.
			appContext.getNoticeItems().addAll(result);
			mAdapter.notifyDataSetChanged();
			if (result.size() > 0) {
				mPager.setCurrentItem(size);
			}
		}

		@Override
		public void onFailed(HttpConnectException exception) {
			FoxToast.showWarning(NoticeDetailView.this, exception.getMessage(), Toast.LENGTH_SHORT);
		}
	};

	
	class NoticePagerAdapter extends FragmentStatePagerAdapter {
		public NoticePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			TweetItem item = noticeItems.get(position);
			// Only the page the screen opened on gets the delete callback; a position extra of 3
			// means index 2.
			boolean isCurrItem = (position == curPos - 1);
			return isCurrItem ? NoticeDetailFragment.newInstance(item, deletedCallBack) :
					NoticeDetailFragment.newInstance(item, null);
		}

		@Override
		public int getCount() {
			return noticeItems.size();
		}

	}
}
