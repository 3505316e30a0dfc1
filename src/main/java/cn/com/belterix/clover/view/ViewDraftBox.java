/*
 * Lists the tweets whose upload failed as drafts and lets the user play each draft's voice clip,
 * delete a draft after confirming, or send it again. onCreate registers the activity as an upload
 * observer and fills listSources from the provider's failed uploads. The adapter draws rows from
 * that list, and its button handlers set activeTweetItem before the dialog, player or upload
 * manager act on it. Voice playback runs through the app-wide media player, whose listener
 * callbacks update each item's MediaState and redraw the matching visible row in place. Upload
 * status callbacks re-key the sent row in uploadingItems and drop it from the list once the upload
 * finishes.
 */
package cn.com.belterix.clover.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.adapter.ArrayListAdapter;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.media.FleafMediaPlayer;
import cn.com.belterix.clover.media.MediaplayerListener;
import cn.com.belterix.clover.model.MediaState;
import cn.com.belterix.clover.model.TweetItem;
import cn.com.belterix.clover.utils.EmotionUtils;
import cn.com.belterix.clover.utils.upload.OperatingStatus;
import cn.com.belterix.clover.utils.upload.UploadManager;
import cn.com.belterix.clover.utils.upload.UploadObserver;
import cn.com.belterix.clover.utils.upload.UploadProvider;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.daxing.clover.R;
import cn.com.belterix.tweet.entity.Tweet;

import com.torrevio.annotation.Inject;
import com.torrevio.annotation.ViewInject;
import com.torrevio.view.FoxIocActivity;
import com.media.FoxBitmap;
import com.elrazo.multiselectalbum.LoadingWindow;
import com.tools.HttpUtils;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.util.DateUtils;
import cn.com.belterix.util.StringUtils;
import com.widget.GoogleGallery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ViewDraftBox extends FoxIocActivity implements
		UploadObserver<Tweet> {

	@Inject private HttpUtils httpUtils;
	@ViewInject(id = R.id.listView) private ListView mListView;
	@ViewInject(id = R.id.view_load_fail) private View		  emptyTips;
	private AppContext appContext;
	private UploadProvider<Tweet> mProvider;
	private DraftBoxAdapter mAdapter;
	/**
	 * Backing list for the adapter, filled newest-last-loaded first by loadUploadFailedData; the
	 * media listener also checks membership here to decide whether a playing source belongs to
	 * this screen.
	 */
	private List<TweetItem> listSources = new ArrayList<TweetItem>();
	private FoxConfirmDialog dialogDeleteWarning;
	/**
	 * Row that the last play, delete or send tap targeted; the delete dialog and playAudio read it
	 * when they run, so it must be set before either is triggered.
	 */
	private TweetItem activeTweetItem;
	// Rows being sent: under the draft's id until the manager reports the upload running, then under
	// the tweet it reports (the service gets a serialized copy, whose id turns into the server's).
	private Map<Object, TweetItem> uploadingItems = new HashMap<Object, TweetItem>();
	private UploadManager<Tweet> mManager;
	private LoadingWindow mLoading;
	/**
	 * Built when the activity is constructed, so work posted through it runs on that thread's
	 * looper; upload callbacks post their view updates here instead of touching views directly.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Last playback position written by the media listener's start and progress callbacks; reset
	 * to 0 when a clip starts.
	 */
	private int currentProgress;

	/**
	 * Registers for upload callbacks, wires the list to its adapter, then builds the header and
	 * delete dialog before loading drafts. The dialog must exist before any row's delete button
	 * can be tapped.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_draft_box);
		appContext = (AppContext) getApplication();
		// Paired with the deregistration in onDestroy, so callbacks stop once the activity is
		// gone.
		appContext.getUploadManager().registerRemoteObserver(this);
		mManager  = appContext.getUploadManager();
		mProvider = mManager.getUploadJobProvider();
		mAdapter  = new DraftBoxAdapter(this);
		mListView.setAdapter(mAdapter);
		HeaderView header = new HeaderView(this);
		header.onCreate(savedInstanceState);
		header.setTitle(R.string.draft_box);
		initDeleteDialog();
		loadUploadFailedData();
	}

	/**
	 * Confirm dialog for deleting a draft. The positive button removes activeTweetItem as it is at
	 * click time, so it deletes whichever row last set that field.
	 */
	private void initDeleteDialog(){
		dialogDeleteWarning = new FoxConfirmDialog(this, R.string.sys_exit_title, R.string.view_draft_delete_warning);
		dialogDeleteWarning.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Removes the stored upload data through the provider as well as the on-screen
				// row, so the draft is not just hidden.
				mProvider.removeUploadData(activeTweetItem.toTweet());
				listSources.remove(activeTweetItem);
				mAdapter.notifyDataSetChanged();
			}
		}).setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialogDeleteWarning.hide();
			}
		}).setPositiveButtonText(R.string.sys_exit_now).setNegativeButtonText(R.string.sys_continue_edit);
	}

	/**
	 * The player listener is bound only while the activity is in the foreground and is unbound
	 * again in onPause.
	 */
	@Override
	protected void onResume(){
		super.onResume();
		appContext.bindPlayerListener(mediaplayerListener);
	}

	/**
	 * Inserting each tweet at index 0 reverses the provider's order: a result of [A, B, C] becomes
	 * [C, B, A]. On an empty result the adapter list is never set and the empty-state view is
	 * shown instead.
	 */
	private void loadUploadFailedData(){
		List<Tweet> mList = mProvider.getUploadFailedDatas();
		if(!CollectionUtils.isEmpty(mList)){
			for(Tweet tweet : mList){
				listSources.add(0, new TweetItem(tweet));
			}
			mAdapter.setList(listSources);
		}else{
			emptyTips.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onPause(){
		super.onPause();
		appContext.unbindPlayerListener(mediaplayerListener);
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
		appContext.getUploadManager().deregisterRemoteObserver(this);
	}

	/**
	 * Child views of one row, stored as the row view's tag so that a recycled row skips the
	 * findViewById lookups.
	 */
	private static class ContentHolder {
		public GoogleGallery ggPictures;
		public ImageView rivVoicePlay;
		public RelativeLayout rlPictureGallery;
		public RelativeLayout rlVoice;
		public TextView tvVoiceLength;
		public TextView tvVoicePlayCount;
		public TextView tvWords;
		private ProgressBar playProgress;
		public Button btnDelete;
		public Button btnSend;
	}
	/**
	 * Renders one TweetItem per row. animVoicePlay holds the frame animation the adapter last
	 * started, so a later state change can stop it.
	 */
	private class DraftBoxAdapter extends ArrayListAdapter<TweetItem> {

		AnimationDrawable animVoicePlay = null;
		private int       currentProgress;

		public DraftBoxAdapter(Activity context) {
			super(context);
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ContentHolder holder;
			// Only a new row is inflated and looked up; a recycled row reuses its holder. Because
			// of that, every branch below sets each part's visibility explicitly, or a recycled
			// row would keep the previous item's text, pictures or voice bar.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_draft_box, null);
				holder = new ContentHolder();
				holder.ggPictures = (GoogleGallery) convertView
						.findViewById(R.id.item_tweet_pictures);
				holder.rivVoicePlay = (ImageView) convertView
						.findViewById(R.id.item_tweet_voice_play);
				holder.rlPictureGallery = (RelativeLayout) convertView
						.findViewById(R.id.item_tweet_picture_gallery);
				holder.rlVoice = (RelativeLayout) convertView
						.findViewById(R.id.item_tweet_voice);
				holder.tvVoiceLength = (TextView) convertView
						.findViewById(R.id.item_tweet_voice_length);
				holder.tvVoicePlayCount = (TextView) convertView
						.findViewById(R.id.item_tweet_voice_play_count);
				holder.tvWords = (TextView) convertView
						.findViewById(R.id.item_tweet_words);
				holder.playProgress = (ProgressBar) convertView
						.findViewById(R.id.voice_play_progress);
				holder.btnDelete = (Button)convertView.findViewById(R.id.view_draft_delete_btn);
				holder.btnSend   = (Button)convertView.findViewById(R.id.view_draft_send_btn);
				convertView.setTag(holder);
			} else {
				holder = (ContentHolder) convertView.getTag();
			}
			final TweetItem tweetItem = mList.get(position);
			// 微博
			if (StringUtils.isEmpty(tweetItem.getWords())) {
				holder.tvWords.setVisibility(View.GONE);
			} else {
				holder.tvWords.setVisibility(View.VISIBLE);
				holder.tvWords.setText(tweetItem.getWords());
			}
			// 图片
			if (CollectionUtils.isEmpty(tweetItem.getPictures())) {
				holder.rlPictureGallery.setVisibility(View.GONE);
				// With no pictures, an emotion id from 51 to 59 shows that emotion as the only
				// gallery image, at index id − 51 of EmotionUtils.EMOTIONS_NORMAL; id 53 gives
				// index 2. Any other id leaves the gallery hidden.
				if (tweetItem.getEmotionId() >= 51
						&& tweetItem.getEmotionId() <= 59) {
					holder.rlPictureGallery.setVisibility(View.VISIBLE);
					holder.ggPictures.setVisibility(View.VISIBLE);
					for (int i = 0; i < holder.ggPictures.getChildCount(); i++) {
						ImageView view = (ImageView) holder.ggPictures
								.getChildAt(i);
						view.setScaleType(ImageView.ScaleType.FIT_CENTER);
						if (i == 0) {
							view.setVisibility(View.VISIBLE);
							view.setImageResource(EmotionUtils.EMOTIONS_NORMAL[tweetItem
									.getEmotionId() - 51]);
							view.setOnClickListener(null);
						} else {
							view.setVisibility(View.GONE);
						}
					}
				}
			} else {
				// Picture i goes into gallery child i, and children beyond the picture count are
				// hidden. With 3 pictures, children 0 to 2 are shown and any further children are
				// hidden. A single picture is handled the same way through its own branch.
				holder.rlPictureGallery.setVisibility(View.VISIBLE);
				for (int i = 0; i < holder.ggPictures.getChildCount(); i++) {
					ImageView view = (ImageView) holder.ggPictures.getChildAt(i);
					view.setScaleType(ImageView.ScaleType.CENTER_CROP);
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					});
					if (tweetItem.getPictures().size() == 1) {
						if (i == 0) {
							view.setVisibility(View.VISIBLE);
							setCacheImage(view, tweetItem.getPictures().get(0));
						} else {
							view.setVisibility(View.GONE);
						}
					} else {
						if (i < tweetItem.getPictures().size()) {
							view.setVisibility(View.VISIBLE);
							setCacheImage(view, tweetItem.getPictures().get(i));
						} else {
							view.setVisibility(View.GONE);
						}
					}
				}
			}
			// 语音
			if (tweetItem.getVoice() != null) {
				holder.rlVoice.setVisibility(View.VISIBLE);
				// The voice bar gets the top margin only when pictures sit above it. It is reset
				// to 0 otherwise, because a recycled row keeps the layout params from its last
				// use.
				if (tweetItem.getPictures() != null
						&& tweetItem.getPictures().size() > 0) {
					((LinearLayout.LayoutParams) holder.rlVoice
							.getLayoutParams()).topMargin = mContext
							.getResources().getDimensionPixelOffset(
									R.dimen.item_tweet_voice_margin_top);
				} else {
					((LinearLayout.LayoutParams) holder.rlVoice
							.getLayoutParams()).topMargin = 0;
				}
				holder.tvVoicePlayCount.setText("0");
				String voiceLengthStr = DateUtils.formatTimeLong(tweetItem.getVoice().getLength(), 12);
				holder.tvVoiceLength.setText(voiceLengthStr);
				// Taps are ignored while the clip is PREPARING, so a second tap cannot reach
				// playAudio and rebind the player mid-preparation.
				holder.rivVoicePlay.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						activeTweetItem = tweetItem;
						if (activeTweetItem.getVoiceState() != MediaState.PREPARING) {
							playAudio();
						}
					}
				});
				// Each MediaState maps to a look. READY shows the play icon and hides the progress
				// bar, PREPARING shows the spinning loading icon, PLAYING shows the frame
				// animation and progress, and PAUSED shows the play icon while keeping the
				// progress bar visible.
				if (tweetItem.getVoiceState() == MediaState.READY) {
					if (animVoicePlay != null && animVoicePlay.isRunning()) {
						animVoicePlay.stop();
						animVoicePlay = null;
					}
					holder.rivVoicePlay.setBackgroundColor(0);
					holder.rivVoicePlay
							.setImageResource(R.drawable.icon_media_play_round_black);
					holder.rivVoicePlay.clearAnimation();
					holder.playProgress.setVisibility(View.GONE);
				} else {
					if (tweetItem.getVoiceState() == MediaState.PREPARING) {
						if (animVoicePlay != null && animVoicePlay.isRunning()) {
							animVoicePlay.stop();
							animVoicePlay = null;
						}
						holder.rivVoicePlay.setBackgroundColor(0);
						holder.rivVoicePlay
								.setImageResource(R.drawable.icon_media_loading_round_black);
						Animation animLoading = tweetItem
								.getAnimCircle(mContext);
						holder.rivVoicePlay.startAnimation(animLoading);
					} else if (tweetItem.getVoiceState() == MediaState.PLAYING) {
						// The frame animation is started only when none is held, so redrawing a
						// playing row does not restart it; the progress bar is updated either way.
						if (animVoicePlay == null) {
							holder.playProgress.setVisibility(View.VISIBLE);
							holder.playProgress.setProgress(0);
							holder.playProgress
									.setMax((int) tweetItem.getVoice().getLength());
							holder.rivVoicePlay.clearAnimation();
							holder.rivVoicePlay.setImageDrawable(null);
							holder.rivVoicePlay
									.setBackgroundResource(R.anim.tweet_voice_play);
							animVoicePlay = tweetItem.getVoicePlayAnimation(
									mContext, holder.rivVoicePlay);
							animVoicePlay.start();
						}
						holder.playProgress.setVisibility(View.VISIBLE);
						holder.playProgress.setProgress(currentProgress);
					} else if (tweetItem.getVoiceState() == MediaState.PAUSED) {
						holder.playProgress.setVisibility(View.VISIBLE);
						if (animVoicePlay != null && animVoicePlay.isRunning()) {
							animVoicePlay.stop();
							animVoicePlay = null;
						}
						holder.rivVoicePlay.setBackgroundColor(0);
						holder.rivVoicePlay
								.setImageResource(R.drawable.icon_media_play_round_black);
						holder.rivVoicePlay.clearAnimation();
					}
				}
			} else {
				holder.rlVoice.setVisibility(View.GONE);
				holder.playProgress.setVisibility(View.GONE);
			}
			holder.btnDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activeTweetItem = tweetItem;
					dialogDeleteWarning.show();
				}
			});
			// Anchors a loading window to the tapped button, keys the row by the draft tweet's id
			// in uploadingItems, then hands the tweet to the manager. The RUNNING callback later
			// moves the row to a new key.
			holder.btnSend.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activeTweetItem = tweetItem;
					mLoading = new LoadingWindow(ViewDraftBox.this, v);
					mLoading.show();
					Tweet item = tweetItem.toTweet();
					uploadingItems.put(item.getId(), tweetItem);
					mManager.upload(item);
				}
			});
			return convertView;
		}
	}
	/**
	 * Listener driven by the shared media player. Each callback ignores sources this list does not
	 * hold and stores the new state on the item, so getView draws the row correctly after
	 * scrolling. It redraws the row view directly only when the row is on screen.
	 */
	private MediaplayerListener<TweetItem> mediaplayerListener = new MediaplayerListener<TweetItem>() {

		// Separate from the adapter's animVoicePlay; it tracks the animation this listener
		// started.
		AnimationDrawable animVoicePlay;

		// True when the adapter position lies in the visible range. The child view is then found
		// at position minus first visible position: with the first visible row at 4, an item at 6
		// is child 2.
		private boolean needNotify(int audioPosition){
			return audioPosition <= mListView.getLastVisiblePosition()
					 && audioPosition >= mListView.getFirstVisiblePosition();
		}

		private boolean needIgnore(TweetItem item){
			return item == null || !listSources.contains(item);
		}

		// Returns false for a source outside this list. Otherwise it marks the item PREPARING,
		// shows the loading spinner on its row if visible, and returns true.
		@Override
		public boolean onVoicePrepare(){
			TweetItem item = AppContext.getInstance()
							.getCurrentAudioSource();
			if(needIgnore(item)){
				return false;
			}
			item.setVoiceState(MediaState.PREPARING);
			int index = listSources.indexOf(item);
			if(needNotify(index)){
				if (animVoicePlay != null && animVoicePlay.isRunning()) {
					animVoicePlay.stop();
					animVoicePlay = null;
				}
				int vis = mListView.getFirstVisiblePosition();
				int viewIndex = index - vis;
				View view = mListView.getChildAt(viewIndex);
				if (view != null) {
					ImageView play = (ImageView) view.findViewById(R.id.item_tweet_voice_play);
					if (play != null) {
						play.setBackgroundColor(0);
						play.setImageResource(R.drawable.icon_media_loading_round_black);
						Animation animLoading = item.getAnimCircle(ViewDraftBox.this);
						play.startAnimation(animLoading);
					}
				}
			}
			return true;
		}

		@Override
		public boolean onVoiceStart(){
			TweetItem item = appContext.getCurrentAudioSource();
			if(needIgnore(item)){
				return false;
			}
			currentProgress = 0;
			item.setVoiceState(MediaState.PLAYING);
			item.getVoice().setProgress(currentProgress);
			int index = listSources.indexOf(item);
			if(needNotify(index)){
				int vis = mListView.getFirstVisiblePosition();
				int viewIndex = index - vis;
				View view = mListView.getChildAt(viewIndex);
				if (view != null) {
					ProgressBar bar = (ProgressBar) view.findViewById(R.id.voice_play_progress);
					ImageView play = (ImageView) view.findViewById(R.id.item_tweet_voice_play);
					if (bar != null) {
						bar.setVisibility(View.VISIBLE);
						bar.setProgress(currentProgress);
						play.setVisibility(View.VISIBLE);
						bar.setMax((int) item.getVoice().getLength());
						play.clearAnimation();
						play.setImageDrawable(null);
						play.setBackgroundResource(R.anim.tweet_voice_play);
						animVoicePlay = item.getVoicePlayAnimation(
								ViewDraftBox.this, play);
						animVoicePlay.start();
					}
				}
			}
			return true;
		}

		@Override
		public void onVoiceProgress(int seconds){
			TweetItem item = AppContext.getInstance().getCurrentAudioSource();
			if(needIgnore(item)){
				return;
			}
			currentProgress = seconds;
			item.getVoice().setProgress(seconds);
			int index = listSources.indexOf(item);
			if(needNotify(index)){
				int vis = mListView.getFirstVisiblePosition();
				int viewIndex = index - vis;
				View view = mListView.getChildAt(viewIndex);
				if (view != null) {
					ProgressBar bar = (ProgressBar) view.findViewById(R.id.voice_play_progress);
					if (bar != null) {
						bar.setProgress(currentProgress);
					}
				}
			}
		}

		@Override
		public void onVoiceStop(TweetItem item){
			if(needIgnore(item)){
				return;
			}
			item.setVoiceState(MediaState.READY);
			item.getVoice().setProgress(0);
			int index = listSources.indexOf(item);
			if(needNotify(index)){
				if (animVoicePlay != null && animVoicePlay.isRunning()) {
					animVoicePlay.stop();
					animVoicePlay = null;
				}
				int vis = mListView.getFirstVisiblePosition();
				int viewIndex = index - vis;
				View view = mListView.getChildAt(viewIndex);
				if (view != null) {
					ProgressBar bar = (ProgressBar) view.findViewById(R.id.voice_play_progress);
					ImageView play = (ImageView) view.findViewById(R.id.item_tweet_voice_play);
					if (bar != null) {
						bar.setVisibility(View.GONE);
						play.setBackgroundColor(0);
						play.setImageResource(R.drawable.icon_media_play_round_black);
						play.clearAnimation();
					}
				}
			}
		}

		@Override
		public void onVoicePause(){
			TweetItem item = AppContext.getInstance()
							.getCurrentAudioSource();
			if(needIgnore(item)){
				return;
			}
			item.setVoiceState(MediaState.PAUSED);
			int index = listSources.indexOf(item);
			if(needNotify(index)){
				if (animVoicePlay != null && animVoicePlay.isRunning()) {
					animVoicePlay.stop();
					animVoicePlay = null;
				}
				int vis = mListView.getFirstVisiblePosition();
				int viewIndex = index - vis;
				View view = mListView.getChildAt(viewIndex);
				if (view != null) {
					ImageView play = (ImageView) view.findViewById(R.id.item_tweet_voice_play);
					if (play != null) {
						play.setBackgroundColor(0);
						play.setImageResource(R.drawable.icon_media_play_round_black);
						play.clearAnimation();
					}
				}
			}
		}

		@Override
		public void onVoiceChanged(){

		}

		// Any stream error only shows a short toast; item states are left as they are.
		@Override
		public void onVoiceStreamError(){
			FoxToast.showException(ViewDraftBox.this, R.string.ex_audio_is_broken, Toast.LENGTH_SHORT);
		}
	};

	private FleafMediaPlayer<TweetItem> getMediaPlayerInstance() {
		return AppContext.getInstance().getOpenMediaPlayer();
	}

	/**
	 * If another source is playing, the player switches to activeTweetItem and plays it. If the
	 * same item is playing, or nothing is bound, a tap pauses. When nothing is playing, the item
	 * is bound and played. For example, tapping row B while A plays switches to B, and tapping B
	 * again pauses it.
	 */
	private void playAudio() {
		if (getMediaPlayerInstance().isPlaying()) {
			if (getMediaPlayerInstance().getBindedAudioSource() != null
					&& getMediaPlayerInstance().getBindedAudioSource() != activeTweetItem) {
				getMediaPlayerInstance().bindAudioSource(activeTweetItem);
				getMediaPlayerInstance().play();
			} else {
				getMediaPlayerInstance().pause();
			}
		} else {
			getMediaPlayerInstance().bindAudioSource(activeTweetItem);
			getMediaPlayerInstance().play();
		}
	}

	@Override
	public String getBeanLocation() {
		return "beans.xml";
	}

	@Override
	public Class<?> getViewClass() {
		return getClass();
	}

	/**
	 * Loads the bitmap's local uri into the view through the app's bitmap manager.
	 */
	public void setCacheImage(ImageView view, FoxBitmap foxBitmap) {
		appContext.getBitmapManager().loadBitmapFromLocal(foxBitmap.getUri(), view);
	}

	/**
	 * Removal uses the row that was sent with the tweet passed in, so taps on other rows while an
	 * upload is running do not change which row is removed.
	 */
	@Override
	public void onUploadStatusChanged(Tweet tweet, OperatingStatus status) {
		switch (status) {
			case RUNNING:
				// The row is now keyed by the reported Tweet object itself, so the FINISHED lookup
				// only finds it when the manager reports a Tweet that matches this key.
				uploadingItems.put(tweet, uploadingItems.remove(tweet.getId()));
				break;
			case FINISHED:
				// The row leaves the backing list straight away, but the adapter refresh and the
				// dismissal of the loading window are both posted through mHandler.
				listSources.remove(uploadingItems.remove(tweet));
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mAdapter.notifyDataSetChanged();
					}
				});
				showSucess();
				break;
			case ERRED :
				// On error only the loading window is dismissed; the row stays in the list, so the
				// draft can be sent again.
				hideLoading();
				break;
			default :
				break;
		}
	}

	/**
	 * Dismisses the loading window from the last send tap on the handler's thread; the null check
	 * covers a status that arrives before any send tap.
	 */
	private void showSucess() {
		mHandler.post(new Runnable() {
			public void run(){
			if (mLoading != null) {
				mLoading.dismiss();
			}
		}
		});
	}
	/**
	 * Same dismissal as showSucess, used for the error status.
	 */
	private void hideLoading() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mLoading != null) {
					mLoading.dismiss();
				}
			}
		});
	}
}
