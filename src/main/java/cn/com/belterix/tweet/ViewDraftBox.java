/*
 * Shows tweets whose upload failed as a list where each row can be deleted, sent again, or have
 * its voice clip played. Rows are TweetItem wrappers built from the upload provider's failed data,
 * and the adapter draws text, pictures or an emotion image, and voice controls from each item's
 * MediaState. A player listener, bound between onResume and onPause, updates that state and
 * patches the visible row in place without rebuilding the list. Sending hands a Tweet to the
 * upload manager and tracks it in uploadingItems. Status callbacks, received between onCreate and
 * onDestroy, remove the row on FINISHED and close the loading window.
 */
package cn.com.belterix.tweet;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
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

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.adapter.ArrayListAdapter;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.media.FleafMediaPlayer;
import cn.com.belterix.clover.media.MediaplayerListener;
import cn.com.belterix.clover.model.MediaState;
import cn.com.belterix.clover.utils.EmotionUtils;
import cn.com.belterix.clover.utils.upload.OperatingStatus;
import cn.com.belterix.clover.utils.upload.UploadManager;
import cn.com.belterix.clover.utils.upload.UploadObserver;
import cn.com.belterix.clover.utils.upload.UploadProvider;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.tweet.entity.Tweet;
import cn.com.belterix.tweet.entity.TweetItem;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.util.DateUtils;
import cn.com.belterix.util.StringUtils;

import com.torrevio.view.BaseActivity;
import com.media.FoxBitmap;
import com.elrazo.multiselectalbum.LoadingWindow;
import com.widget.GoogleGallery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ViewDraftBox extends BaseActivity implements UploadObserver<Tweet>{

    /**
     * Package-visible because the binder assigns these fields directly; both stay null until
     * binding runs.
     */
    @Bind(R.id.listView)
    ListView       mListView;
    @Bind(R.id.view_load_fail)
    View      emptyTips;
    
    private AppContext appContext;
    private DraftBoxAdapter                 mAdapter;
    /**
     * Rows handed to the adapter with setList; deletes and finished uploads remove from this list
     * and then notify the adapter.
     */
    private List<TweetItem>                 listSources  = new ArrayList<TweetItem>();
    /**
     * Last playback position given to the listener; reset to 0 on each start.
     */
    private int currentProgress;
    
    private UploadManager<Tweet> mManager;
    private UploadProvider<Tweet> mProvider;
    /**
     * Row last tapped for play, delete or send; the delete dialog and playAudio act on whatever it
     * holds when they run.
     */
    private TweetItem activeTweetItem;
    /**
     * Rows being sent: under the draft's id until the manager reports the upload running, then
     * under the tweet it reports (the service gets a serialized copy, whose id turns into the
     * server's before FINISHED).
     */
    private final Map<Object, TweetItem> uploadingItems = new HashMap<Object, TweetItem>();
    
	private FoxConfirmDialog dialogDeleteWarning;
    /**
     * Each send overwrites this, so the status callbacks dismiss only the latest window.
     */
    private LoadingWindow mLoading;
	/**
	 * Built with the activity on the main thread, so posted runnables run there; upload callbacks
	 * route their view work through it.
	 */
	private Handler mHandler = new Handler();
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_draft_box);
		
		appContext = (AppContext)getApplication();
		// Registered here and deregistered in onDestroy, so upload status reaches this screen for
		// its whole lifetime, even while paused.
		appContext.getUploadManager().registerRemoteObserver(this);
		mManager = appContext.getUploadManager();
		mProvider = mManager.getUploadJobProvider();
		// The adapter must exist before loadUploadFailedData hands it the rows.
		mAdapter = new DraftBoxAdapter(this);
		mListView.setAdapter(mAdapter);
		
		HeaderView header = new HeaderView(this);
		header.onCreate(savedInstanceState);
		header.setTitle(R.string.draft_box);
		
		// Built before any row is shown because the delete button only calls show on it.
		initDeleteDialog();
		
		loadUploadFailedData();
	}
	
    /**
     * Builds one reusable confirm dialog whose positive action removes activeTweetItem from the
     * provider's stored data and from the list, so activeTweetItem must be set before show.
     */
    private void initDeleteDialog() {
        dialogDeleteWarning = new FoxConfirmDialog(this, R.string.sys_exit_title, R.string.view_draft_delete_warning);
        dialogDeleteWarning.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mProvider.removeUploadData(activeTweetItem.toTweet());
                listSources.remove(activeTweetItem);
                mAdapter.notifyDataSetChanged();
            }
        }).setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialogDeleteWarning.hide();
            }
        }).setPositiveButtonText(R.string.sys_exit_now).setNegativeButtonText(R.string.sys_continue_edit);
    }
	
    /**
     * Player callbacks are taken only while visible; onPause unbinds the same listener.
     */
    @Override
    protected void onResume() {
        super.onResume();
        appContext.bindPlayerListener(mediaplayerListener);
    }
	
	/**
	 * Fills the list once from the provider's failed uploads; an empty result shows the empty tip
	 * and gives the adapter no rows.
	 */
	private void loadUploadFailedData(){
		 List<Tweet> mList = mProvider.getUploadFailedDatas();
		 if(CollectionUtils.isEmpty(mList)){
			 emptyTips.setVisibility(View.VISIBLE);
		 }else{
			 for (Tweet tweet : mList) {
				 // Inserting at 0 reverses order: failed data [a, b, c] ends up as [c, b, a].
				 listSources.add(0, new TweetItem(tweet));
			 }
			 mAdapter.setList(listSources);
		 }
	}
	
	@Override
	protected void onPause() {
	    super.onPause();
	    appContext.unbindPlayerListener(mediaplayerListener);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		appContext.getUploadManager().deregisterRemoteObserver(this);
	}

    /**
     * Reads the shared player from the application singleton on each call.
     */
    private FleafMediaPlayer<TweetItem> getMediaPlayerInstance() {
        return AppContext.getInstance().getOpenMediaPlayer();
    }
    
    /**
     * When the player is playing, a different non-null bound source is swapped for activeTweetItem
     * and played, and otherwise it pauses. When idle, it binds this item and plays. So tapping the
     * playing row pauses it and tapping another row switches to that row.
     */
    private void playAudio() {
        if (getMediaPlayerInstance().isPlaying()) {
            if (getMediaPlayerInstance().getBindedAudioSource() != null && getMediaPlayerInstance().getBindedAudioSource() != activeTweetItem) {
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
    
    /**
     * Loads the picture from its URI into the view through the app's bitmap manager.
     */
    public void setCacheImage(final ImageView view, final FoxBitmap foxBitmap) {
        appContext.getBitmapManager().displayImageFile(foxBitmap.getUri(), view);
    }
    
    /**
     * Keeps each TweetItem's MediaState and progress in step with the player and patches only a
     * row that is on screen; events for sources not among these rows are ignored.
     */
    private MediaplayerListener<TweetItem> mediaplayerListener = new MediaplayerListener<TweetItem>() {

        // Playing frame animation this listener started; stopped on stop, prepare and pause.
        private AnimationDrawable animVoicePlay;
        @Override
        public void onVoiceChanged() {
            //do nothing
        }

        @Override
        public void onVoiceStop(TweetItem audioSource) {
            // Unlike the other callbacks, this one gets its source as an argument instead of
            // reading the current audio source.
            if (needIgnore(audioSource)) {
                return;
            }
            // State is reset before the visibility check, so an off-screen row draws as stopped
            // when the adapter binds it again.
            audioSource.setVoiceState(MediaState.READY);
            audioSource.getVoice().setProgress(0);
            int index = listSources.indexOf(audioSource);
            if (needNotify(index)) {
                if(null != animVoicePlay && animVoicePlay.isRunning()){
                   animVoicePlay.stop();
                   animVoicePlay = null;
                }
                int vis = mListView.getFirstVisiblePosition();
                // ListView children cover only visible rows, so the child index is the list index
                // minus the first visible position: item 7 with row 5 on top is child 2.
                int viewIndex = index - vis;
                View view = mListView.getChildAt(viewIndex);
                if (null != view) {
                    ProgressBar bar = (ProgressBar) view.findViewById(R.id.voice_play_progress);
                    ImageView play = (ImageView) view.findViewById(R.id.item_tweet_voice_play);
                    // The play image is touched only when the row has the progress bar.
                    if (null != bar) {
                        bar.setVisibility(View.GONE);
                        play.setBackgroundColor(Color.TRANSPARENT);
                        play.setImageResource(R.drawable.icon_media_play_round_black);
                        play.clearAnimation();
                    }
                }
                
            }
        }

        @Override
        public boolean onVoiceStart() {
            TweetItem audioSource = appContext.getCurrentAudioSource();
            if (needIgnore(audioSource)) {
                return false;
            }
            // Progress restarts at 0 so both the item and the row's bar begin empty.
            currentProgress = 0;
            audioSource.setVoiceState(MediaState.PLAYING);
            audioSource.getVoice().setProgress(currentProgress);
            int index = listSources.indexOf(audioSource);
            if (needNotify(index)) {
                int vis = mListView.getFirstVisiblePosition();
                int viewIndex = index - vis;
                View view = mListView.getChildAt(viewIndex);
                if (null != view) {
                    ProgressBar bar = (ProgressBar) view.findViewById(R.id.voice_play_progress);
                    ImageView play = (ImageView) view.findViewById(R.id.item_tweet_voice_play);
                    if (null != bar) {
                        bar.setVisibility(View.VISIBLE);
                        bar.setProgress(currentProgress);
                        play.setVisibility(View.VISIBLE);
                        // The bar's max is the voice length, so later progress values are on the
                        // same scale.
                        bar.setMax((int) audioSource.getVoice().getLength());
                        play.clearAnimation();
                        play.setImageDrawable(null);
                        play.setBackgroundResource(R.anim.tweet_voice_play);
                        // Kept so a later stop, prepare or pause can stop it.
                        animVoicePlay = audioSource.getVoicePlayAnimation(ViewDraftBox.this,play);
                        animVoicePlay.start();
                    }
                }

            }
            return true;
        }

        @Override
        public void onVoiceProgress(int progress) {
            TweetItem audioSource = AppContext.getInstance().getCurrentAudioSource();
            if (needIgnore(audioSource)) {
                return;
            }
            // Stored on the activity and the item before checking whether the row is visible.
            currentProgress = progress;
            audioSource.getVoice().setProgress(progress);
            int index = listSources.indexOf(audioSource);
            if (needNotify(index)) {
                int vis = mListView.getFirstVisiblePosition();
                int viewIndex = index - vis;
                View view = mListView.getChildAt(viewIndex);
                if (null != view) {
                    ProgressBar bar = (ProgressBar) view.findViewById(R.id.voice_play_progress);
                    if (null != bar) {
                        bar.setProgress(currentProgress);
                    }
                }

            }
        }
        
        // A null current source, or one not among these rows, means the event is not for this
        // screen.
        private boolean needIgnore(TweetItem audioSource) {
            return audioSource == null || !listSources.contains(audioSource);
        }

        @Override
        public boolean onVoicePrepare() {
            TweetItem audioSource = AppContext.getInstance().getCurrentAudioSource();
            if (needIgnore(audioSource)) {
                return false;
            }
            // Preparing shows the loading icon with a spinning animation; any playing animation is
            // stopped first.
            audioSource.setVoiceState(MediaState.PREPARING);
            int index = listSources.indexOf(audioSource);
            if (needNotify(index)) {
                if(null != animVoicePlay && animVoicePlay.isRunning()){
                    animVoicePlay.stop();
                    animVoicePlay = null;
                 }
                 int vis = mListView.getFirstVisiblePosition();
                 int viewIndex = index - vis;
                 View view = mListView.getChildAt(viewIndex);
                 if (null != view) {
                     ImageView play = (ImageView) view.findViewById(R.id.item_tweet_voice_play);
                     if (null != play) {
                         play.setBackgroundColor(Color.TRANSPARENT);
                         play.setImageResource(R.drawable.icon_media_loading_round_black);
                         Animation animLoading = audioSource.getAnimCircle(ViewDraftBox.this);
                         play.startAnimation(animLoading);
                     }
                 }
            }
            return true;
        }

        @Override
        public void onVoiceStreamError() {
            // Shown for any source, since this callback receives none.
            FoxToast.showException(ViewDraftBox.this, R.string.ex_audio_is_broken, Toast.LENGTH_SHORT);
        }

        @Override
        public void onVoicePause() {
            TweetItem audioSource = AppContext.getInstance().getCurrentAudioSource();
            if (needIgnore(audioSource)) {
                return;
            }
            // Paused restores the play icon and stops the frame animation but leaves the progress
            // bar as it was.
            audioSource.setVoiceState(MediaState.PAUSED);
            int index = listSources.indexOf(audioSource);
            if (needNotify(index)) {
                if(null != animVoicePlay && animVoicePlay.isRunning()){
                    animVoicePlay.stop();
                    animVoicePlay = null;
                 }
                 int vis = mListView.getFirstVisiblePosition();
                 int viewIndex = index - vis;
                 View view = mListView.getChildAt(viewIndex);
                 if (null != view) {
                     ImageView play = (ImageView) view.findViewById(R.id.item_tweet_voice_play);
                     if (null != play) {
                         play.setBackgroundColor(Color.TRANSPARENT);
                         play.setImageResource(R.drawable.icon_media_play_round_black);
                         play.clearAnimation();
                     }
                 }
            }

        }

        // Inclusive check against the visible positions: with rows 3 to 8 on screen, 3 and 8 pass
        // and 9 does not.
        private boolean needNotify(int audioPosition) {
            return audioPosition <= mListView.getLastVisiblePosition()
                    && audioPosition >= mListView.getFirstVisiblePosition();
        }
    };
    
	/**
	 * Holds one row's views in the row's tag so reused rows skip the findViewById lookups.
	 */
	private static class ContentHolder {
        public ImageView rivVoicePlay;
		public GoogleGallery ggPictures;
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
	 * Each branch sets the visibility of the parts it covers because rows are reused and would
	 * otherwise keep an earlier draft's state.
	 */
	private class DraftBoxAdapter extends ArrayListAdapter<TweetItem>{
	    
	    private int currentProgress ;
	    /**
	     * The adapter's own playing animation, separate from the listener's.
	     */
	    AnimationDrawable animVoicePlay = null;

		public DraftBoxAdapter(Activity context) {
			super(context);
		}
		
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            
		    ContentHolder holder = null;
            // A new row is inflated and its views cached; a reused row takes the holder from its
            // tag.
            if(convertView == null){
            	convertView = LayoutInflater.from(mContext).inflate(R.layout.item_draft_box, null);
                holder = new ContentHolder();
                holder.ggPictures = (GoogleGallery) convertView.findViewById(R.id.item_tweet_pictures);
                holder.rivVoicePlay = (ImageView) convertView.findViewById(R.id.item_tweet_voice_play);
                holder.rlPictureGallery = (RelativeLayout) convertView.findViewById(R.id.item_tweet_picture_gallery);
                holder.rlVoice = (RelativeLayout) convertView.findViewById(R.id.item_tweet_voice);
                holder.tvVoiceLength = (TextView) convertView.findViewById(R.id.item_tweet_voice_length);
                holder.tvVoicePlayCount = (TextView) convertView.findViewById(R.id.item_tweet_voice_play_count);
                holder.tvWords = (TextView) convertView.findViewById(R.id.item_tweet_words);
                holder.playProgress = (ProgressBar)convertView.findViewById(R.id.voice_play_progress);
                holder.btnDelete = (Button) convertView.findViewById(R.id.view_draft_delete_btn);
                holder.btnSend = (Button) convertView.findViewById(R.id.view_draft_send_btn);
  
                convertView.setTag(holder);
            }else{
                holder = (ContentHolder) convertView.getTag();
            }
            
            final TweetItem tweetItem = mList.get(position);
            if (StringUtils.isEmpty(tweetItem.getWords())) {
                holder.tvWords.setVisibility(View.GONE);
            } else {
                holder.tvWords.setVisibility(View.VISIBLE);
                holder.tvWords.setText(tweetItem.getWords());
            }
          
            // Without pictures the gallery stays hidden unless the emotion id is 51 to 59, in
            // which case only the first gallery child shows that emotion.
            if (CollectionUtils.isEmpty(tweetItem.getPictures())) {
                holder.rlPictureGallery.setVisibility(View.GONE);
                if (tweetItem.getEmotionId() >= 51 && tweetItem.getEmotionId() <= 59) {
                    holder.rlPictureGallery.setVisibility(View.VISIBLE);
                    holder.ggPictures.setVisibility(View.VISIBLE);
                    for (int i = 0; i < holder.ggPictures.getChildCount(); i++) {
                        ImageView view = (ImageView) holder.ggPictures.getChildAt(i);
                        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        if (i == 0) {
                            view.setVisibility(View.VISIBLE);
                            // Ids 51 to 59 map to EMOTIONS_NORMAL indexes 0 to 8: id 53 shows
                            // entry 2.
                            view.setImageResource(EmotionUtils.EMOTIONS_NORMAL[tweetItem.getEmotionId() - 51]);
                            // Cleared so a reused view keeps no click handler from a picture row.
                            view.setOnClickListener(null);
                        } else {
                            view.setVisibility(View.GONE);
                        }
                    }
                }
            } else {
                holder.rlPictureGallery.setVisibility(View.VISIBLE);
                for (int i = 0; i < holder.ggPictures.getChildCount(); i++) {
                    ImageView view = (ImageView) holder.ggPictures.getChildAt(i);
                    view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                    // Children below the picture count show pictures and the rest are hidden: with
                    // 3 pictures, children 0 to 2 load and later ones are gone.
                    if (tweetItem.getPictures().size() == 1) {
                        if (i == 0) {
                            view.setVisibility(View.VISIBLE);
                            setCacheImage(view, tweetItem.getPictures().get(0));
                        } else {
                            view.setVisibility(View.GONE);
                        }
                    } else if (i < tweetItem.getPictures().size()) {
                        view.setVisibility(View.VISIBLE);
                        setCacheImage(view, tweetItem.getPictures().get(i));
                    } else {
                        view.setVisibility(View.GONE);
                    }
                }

            }
            
            if (tweetItem.getVoice() != null) {
                holder.rlVoice.setVisibility(View.VISIBLE);
                // The voice block gets a top margin only when pictures sit above it; otherwise the
                // margin is set to 0 because rows are reused.
                if (tweetItem.getPictures() != null && tweetItem.getPictures().size() > 0) {
                    ((LinearLayout.LayoutParams) holder.rlVoice.getLayoutParams()).topMargin = mContext.getResources().getDimensionPixelOffset(
                            R.dimen.item_tweet_voice_margin_top);
                } else {
                    ((LinearLayout.LayoutParams) holder.rlVoice.getLayoutParams()).topMargin = 0;
                }
                // A draft's play count is always shown as 0.
                holder.tvVoicePlayCount.setText("0");
                String voiceLengthStr = DateUtils.formatTimeLong(tweetItem.getVoice().getLength(), 12);
                holder.tvVoiceLength.setText(voiceLengthStr);
                holder.rivVoicePlay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	activeTweetItem = tweetItem;
                        // Taps during PREPARING are ignored, so no second play request starts
                        // while loading.
                        if(activeTweetItem.getVoiceState() != MediaState.PREPARING){
                            playAudio();
                        }
                    }
                });

                // Icon and progress bar follow the item's MediaState, which the player listener
                // keeps current, so a row bound again shows its present state.
                if(MediaState.READY == tweetItem.getVoiceState()){
                    if(null != animVoicePlay && animVoicePlay.isRunning()){
                        animVoicePlay.stop();
                        animVoicePlay = null;
                     }
                    holder.rivVoicePlay.setBackgroundColor(Color.TRANSPARENT);
                    holder.rivVoicePlay.setImageResource(R.drawable.icon_media_play_round_black);
                    holder.rivVoicePlay.clearAnimation();
                    holder.playProgress.setVisibility(View.GONE);
                }else if (MediaState.PREPARING == tweetItem.getVoiceState()) {
                    if(null != animVoicePlay && animVoicePlay.isRunning()){
                        animVoicePlay.stop();
                        animVoicePlay = null;
                     }
                    holder.rivVoicePlay.setBackgroundColor(Color.TRANSPARENT);
                    holder.rivVoicePlay.setImageResource(R.drawable.icon_media_loading_round_black);
                    Animation animLoading = tweetItem.getAnimCircle(mContext);
                    holder.rivVoicePlay.startAnimation(animLoading);
                } else if (MediaState.PLAYING == tweetItem.getVoiceState()) {
                    // The play animation starts only when the adapter holds none, so binding a
                    // playing row again keeps the running one.
                    if(null==animVoicePlay){
                        holder.playProgress.setVisibility(View.VISIBLE);
                        holder.playProgress.setProgress(0);
                        holder.playProgress.setMax((int) tweetItem.getVoice().getLength());
                        holder.rivVoicePlay.clearAnimation();
                        holder.rivVoicePlay.setImageDrawable(null);
                        holder.rivVoicePlay.setBackgroundResource(R.anim.tweet_voice_play);
                        animVoicePlay = tweetItem.getVoicePlayAnimation(mContext,holder.rivVoicePlay);
                        animVoicePlay.start();
                    }
                    holder.playProgress.setVisibility(View.VISIBLE);
                    holder.playProgress.setProgress(currentProgress);
                } else if (MediaState.PAUSED == tweetItem.getVoiceState()) {
                    // Paused keeps the progress bar and shows the play icon.
                    holder.playProgress.setVisibility(View.VISIBLE);
                    if(null != animVoicePlay && animVoicePlay.isRunning()){
                        animVoicePlay.stop();
                        animVoicePlay = null;
                     }
                    holder.rivVoicePlay.setBackgroundColor(Color.TRANSPARENT);
                    holder.rivVoicePlay.setImageResource(R.drawable.icon_media_play_round_black);
                    holder.rivVoicePlay.clearAnimation();
                }
            } else {
                // With no voice, both the block and the progress bar are hidden so a reused voice
                // row shows neither.
                holder.rlVoice.setVisibility(View.GONE);
                holder.playProgress.setVisibility(View.GONE);
            }
            
            
            // Handlers are set again on every bind so each one captures this position's tweetItem.
            holder.btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	activeTweetItem = tweetItem;
                	dialogDeleteWarning.show();
                }
            });
            
            holder.btnSend.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activeTweetItem = tweetItem;
					// Anchored to the tapped button; the upload status callbacks dismiss it.
					mLoading = new LoadingWindow(ViewDraftBox.this, v);
					mLoading.show();
					Tweet tweet = tweetItem.toTweet();
					// Recorded under the draft's current id before upload, so a RUNNING callback
					// can find the entry and key it by the reported tweet.
					uploadingItems.put(tweet.getId(), tweetItem);
					mManager.upload(tweet);
				}
			});
            
            return convertView;
        }

	}

	/**
	 * This can be called off the UI thread, so view work is posted to mHandler. On FINISHED the
	 * item removed is the one whose send button produced t, if any. Any other status is ignored.
	 */
	@Override
	public void onUploadStatusChanged(Tweet t, OperatingStatus status) {
		// RUNNING and FINISHED both post to mHandler, and posts run in the order made, so a re-key
		// runs before a later removal.
		switch (status) {
		case RUNNING:
			final Tweet running = t;
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// Moves the row from the draft's id to the reported Tweet; if no id entry
					// exists, the value stored is null.
					uploadingItems.put(running, uploadingItems.remove(running.getId()));
				}
			});
			break;
		case FINISHED:
			final Tweet finished = t;
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// With no tracked entry, remove gets null and the list is left as it is.
					listSources.remove(uploadingItems.remove(finished));
					mAdapter.notifyDataSetChanged();
				}
			});
			// The dismissal is posted after the removal, so the list updates before the window
			// closes.
			showSucess();
			break;
		case ERRED:
			// Only the loading window closes on error; the row stays listed and its map entry is
			// kept.
			hideLoading();
			break;
		}
	}
	
	/**
	 * Posts the dismissal of the latest loading window; it is null if no send has happened.
	 */
	private void showSucess(){
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if(mLoading != null){
					mLoading.dismiss();
				}
			}
		});
	}
	
	/**
	 * Same posted dismissal as showSucess, used on the error path.
	 */
	private void hideLoading(){
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if(mLoading != null){
					mLoading.dismiss();
				}
			}
		});
	}
}
