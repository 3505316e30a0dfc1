/*
 * A list view whose header shows a profile banner that stretches when the list is pulled down at
 * the top; releasing a far enough pull shows the header spinner and calls the refresh listener.
 * Reaching the last row, by an upward drag, an idle scroll or a footer tap, starts a load-more
 * through the footer and the load-more callback. The owner ends each phase with refreshComplete,
 * loadMoreComplete or setLoadFailed. The list acts as its own scroll listener and forwards scroll
 * events to any listener set from outside.
 */
package cn.com.belterix.clover.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.tweet.entity.SpaceInfoDTO;
import cn.com.belterix.util.StringUtils;
import cn.com.belterix.widget.xlistview.IXListViewFooter;
import cn.com.belterix.widget.xlistview.IXListViewLoadMore;

import com.tools.HttpUtils;
import com.utils.BitmapManager;

/*
 * 具有列表头部拉伸的列表
 */
@SuppressLint("NewApi")
public class FleafUserList extends ListView implements AbsListView.OnScrollListener {

	/**
	 * Captured once, on the first stretch, as the banner's bounds before any pull; computeScroll
	 * uses its height to restore the banner.
	 */
	private Rect mInitRect = new Rect();
	/**
	 * Fraction of the finger's drag that becomes extra banner height.
	 */
	private static final float SCROLL_RATIO = 0.15f;
	/**
	 * Extra banner height that arms a refresh. At a ratio of 0.15 this takes a drag of at least
	 * 247 px, since 247 * 0.15 = 37.05.
	 */
	private static final int LEN = 37;
	private static final int ANIM_DURATION = 300;
	private Scroller mScroller;
	private View headView;
	private ImageView bgView;
	private TextView nameText,viewCountText,essayCountText,statusText;
	private int bgViewH;
	private float startY;
	/**
	 * Vertical drag since ACTION_DOWN. It is positive when pulling down and is only reassigned on
	 * moves, so ACTION_UP sees the last value.
	 */
	private int diff;
	/**
	 * Set once the banner has been stretched past the threshold; ACTION_UP checks it to decide
	 * whether to refresh.
	 */
	private boolean isRefresh;
	/**
	 * Stays true from the start of a refresh until refreshComplete, so no second refresh starts
	 * while it is set.
	 */
	private boolean isRefreshing = false;
	private int left;
	private int bottom;
	private ImageView avatarImage;
	/**
	 * True while the release animation runs, so that computeScroll restores the banner height only
	 * after ACTION_UP.
	 */
	private boolean scrollerType = false;
	private boolean enablePullTorefresh = true;
	//프로그레스바
	private ProgressBar pb;
	private LayoutInflater inflater;
	protected boolean mEnablePullLoad;
	protected IXListViewFooter mFooterView;
	protected boolean mPullLoading;// 올려서 새로 고치는 상태
	protected IXListViewLoadMore mLoadMore;
	protected OnRefreshListener mOnTaskListener;
	/**
	 * Updated from onScroll, so it counts the header and footer rows as well as adapter rows.
	 */
	protected int mTotalItemCount;
	private boolean mIsFooterReady;
	protected AbsListView.OnScrollListener mScrollListener;
	
	public interface OnRefreshListener{
		public void refreshingData();
	}
	public FleafUserList(Context context,AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		// The parent's listener is set to this object, because the overridden setOnScrollListener
		// only stores an outside listener for forwarding.
		super.setOnScrollListener(this);
		inflater = LayoutInflater.from(context);
		initHeaderView(context);
		mFooterView = new IXListViewFooter(context);
		// The footer starts hidden and inactive until setPullLoadEnable is called.
		disPullload();
		setOverScrollMode(OVER_SCROLL_NEVER);
	}
	/**
	 * 加载用户头像
	 * @param bitManager
	 */
	public void loadUserFace(BitmapManager bitManager,HttpUtils httpUtils,String suid,String role){
		bitManager.displayAvatarImage(Constants.buildAvatarUrl(httpUtils.getHost(), suid), avatarImage);
	}
	
	/**
	 * @param userId 
	 * @param isDelete 是否需要刷新背景
	 */
	public void loadBgView(BitmapManager bitmapManager, HttpUtils httpUtils,String userId,boolean isDelete) {
		// Clearing the cached cover first makes the following load fetch it again instead of
		// reusing the cached copy.
		if(isDelete) {
			bitmapManager.clearFrontCache(getContext(), Constants.buildLoadBgViewUrl(httpUtils.getHost(),userId));
		}
		bitmapManager.loadFrontCover(Constants.buildLoadBgViewUrl(httpUtils.getHost(),userId), Constants.buildOriginPicturePath(), userId+".png", bgView);
	}
	
	public void disPullload(){
		mEnablePullLoad = false;
		mFooterView.hide();
		mFooterView.setOnClickListener(null);
	}

	private void initHeaderView(Context context){
		headView = inflater.inflate(R.layout.user_listview_header, null);
		nameText = (TextView) headView.findViewById(R.id.name_text);
		viewCountText = (TextView) headView.findViewById(R.id.viewCount_text);
		essayCountText = (TextView) headView.findViewById(R.id.essayCount_text);
		statusText = (TextView) headView.findViewById(R.id.status_text);
		avatarImage = (ImageView) headView.findViewById(R.id.user_avatar);
		pb = (ProgressBar)headView.findViewById(R.id.progress);
		bgView = (ImageView) headView.findViewById(R.id.front_cover);
		addHeaderView(headView);
	}

	/**
	 * @param space
	 */
	public void initHeaderContent(SpaceInfoDTO space){
		if(space!=null){
			Context cxt = getContext();
			nameText.setText(space.getName());
			String viewCount = cxt.getString(R.string.view_count_pref1)+"<font color=\"#ff9400\">  "+space.getViewCount()+"</font>";
			String essayCount = cxt.getString(R.string.essay_count_pref)+"<font color=\"#ff9400\">  "+space.getEssayCount()+"</font>";
			viewCountText.setText(Html.fromHtml(viewCount));
			essayCountText.setText(Html.fromHtml(essayCount));
			if(!StringUtils.isEmpty(space.getStatus())){
				statusText.setText(cxt.getString(R.string.status_pref)+space.getStatus());
			}else{
				statusText.setText(cxt.getString(R.string.status_default_text));
			}
		}
	}
	
	//高度
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// On the first layout only, the list's own top margin is set to -100, shifting it upward.
		if (first) {
			((MarginLayoutParams) getLayoutParams()).setMargins(0, -100, 0, 0);
			first = false;
		}
		// The footer is added once, after an adapter is set and its last row is not visible,
		// meaning the content is taller than the list.
		if (!mIsFooterReady) {
			if (getAdapter() != null
					&& getLastVisiblePosition() != getAdapter().getCount() - 1) {
				mIsFooterReady = true;
				addFooterView(mFooterView);
			}
		}
	}


	public View getHeadView() {
		return headView;
	}

	public ImageView getVgView(){
		return bgView;
	}

	public boolean isEnablePullTorefresh() {
		return enablePullTorefresh;
	}

	public void setEnablePullTorefresh(boolean enablePullTorefresh) {
		this.enablePullTorefresh = enablePullTorefresh;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		float y = ev.getY();
		boolean result = false;
		int action = ev.getAction();
		// 용자가 completer 스크롤되는지 아니면 다시 빨리 스크롤 하고 있는지 여부를 검사한다.
		if (!mScroller.isFinished()) {
			result = super.onTouchEvent(ev);
		} else if (headView == null) {
			result = super.onTouchEvent(ev);
		} else {
			switch (action) {
			// Records the banner's position and size at touch-down as the base for stretching and
			// for the release animation.
			case MotionEvent.ACTION_DOWN:
				left = bgView.getLeft();
				bottom = bgView.getBottom();
				bgViewH = bgView.getHeight();
				startY = y;
				break;
			case MotionEvent.ACTION_MOVE:
				diff = (int) (y - startY);
				if(headView.isShown()){
					// The banner stretches only while the header is on screen with its top at or
					// below the list's top, meaning the list is scrolled to the very top.
					if(headView.getTop() >= 0){
						if (mInitRect.isEmpty()) {
							mInitRect.set(left, bgView.getTop(), bgView.getRight(), bottom);
						}
						// Example: with bottom = 300 and a drag of 300 px, the new height is 300 +
						// 45 = 345. That is at least 337, so a refresh is armed.
						int toCurrentH = (int) (bottom + diff * SCROLL_RATIO);
						if(toCurrentH >= (bottom+LEN)){
							isRefresh = true;
						}
						bgView.setLayoutParams(new RelativeLayout.LayoutParams(bgView.getWidth(),toCurrentH));
						scrollerType = false;
						if(diff > 0){
							MarginLayoutParams mlp = (MarginLayoutParams) bgView.getLayoutParams();
							mlp.setMargins(0, (int) (diff*SCROLL_RATIO*2), 0, 0);
						}
						// A stretch consumes the move, so the load-more check below is skipped.
						break;
					}
				}
				// An upward drag while the last row is visible starts a load-more, but only when
				// loading is enabled and idle.
				if (getLastVisiblePosition() == mTotalItemCount - 1
						&& diff < 0 && !mPullLoading && mEnablePullLoad) {
					startLoadMore();
				}
				break;
			case MotionEvent.ACTION_UP:
				// Releases of 10 px or less leave the banner as it is. Otherwise the scroller
				// animates back toward the height recorded at touch-down.
				if(diff > 10){
					scrollerType = true;
					mScroller.startScroll(left, bgView.getBottom(), 0-left, bgViewH-bgView.getBottom(), ANIM_DURATION);
					if(isRefresh) {
						// isRefreshing is set even when pull-to-refresh is disabled, so it then
						// stays true until refreshComplete.
						if(!isRefreshing) {
							isRefreshing = true;
							if(enablePullTorefresh){
								refresh();
							}
							isRefresh = false;
						}
					}
				}
				break;
			}
			result = super.dispatchTouchEvent(ev);
		}
		return result;
	}

	private void refresh() {
		if(pb != null)pb.setVisibility(View.VISIBLE);
		if(mOnTaskListener != null) mOnTaskListener.refreshingData();
	}

	private boolean first = true;
	@SuppressLint("NewApi")
	@Override
	public void computeScroll() {
		// Each animation frame clears the banner's top margin and, while a release is running,
		// sets its height back to the captured original height.
		if (mScroller.computeScrollOffset()) {
			MarginLayoutParams mlp = (MarginLayoutParams) bgView.getLayoutParams();
			mlp.setMargins(0, 0, 0, 0);
			if (!mScroller.isFinished() && scrollerType) {
				bgView.setLayoutParams(new RelativeLayout.LayoutParams(bgView.getWidth(), mInitRect.bottom - mInitRect.top));
			}
		}
	}
	public void refreshComplete(){
		if(pb != null)pb.setVisibility(View.GONE);
		isRefreshing = false;
	}
	
	/**
	 * Ends an active load-more with footer state 3. It does nothing when no load is running.
	 */
	public void setLoadFailed(){
		if(mPullLoading){
			mPullLoading = false;
			mFooterView.setState(3);
		}
	}

	public void loadMoreComplete() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterView.setState(0);
		}
	}

	/**
	 * Takes effect only while loading is disabled; a repeated call keeps the first listener until
	 * disPullload is called.
	 */
	public void setPullLoadEnable(IXListViewLoadMore l) {
		if (!mEnablePullLoad) {
			mEnablePullLoad = true;
			mLoadMore = l;
			mPullLoading = false;
			mFooterView.show();
			mFooterView.setState(0);
			mFooterView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		}
	}

	public void setOnTaskListener(OnRefreshListener onTaskListener) {
		this.mOnTaskListener = onTaskListener;
	}

	public ImageView getAvatarImage() {
		return avatarImage;
	}

	public void setName(String name){
		if(nameText!=null){
			nameText.setText(name);
		}
	}
	
	public String getName(){
		// Returns an empty string when there is no name view.
		return nameText!=null ? nameText.getText().toString() : "";
	}

	private void startLoadMore() {
		// The guard makes every trigger (drag, idle scroll, footer tap) start at most one load
		// until it completes or fails. Footer state 2 marks loading.
		if (mEnablePullLoad && !mPullLoading) {
			mPullLoading = true;
			mFooterView.setState(2);
			if (mLoadMore != null) {
				mLoadMore.onLoadMore();
			}
		}
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mScrollListener = l;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Stopping on the last visible row, counted with header and footer, starts a load-more.
		// The event is then forwarded to the outside listener.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
				&& getLastVisiblePosition() == mTotalItemCount - 1) {
			if (!mPullLoading) {
				startLoadMore();
			}
		}
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		mTotalItemCount = totalItemCount;
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
		}
	}
}
