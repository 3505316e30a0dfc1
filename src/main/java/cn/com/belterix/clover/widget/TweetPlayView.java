/*
 * A compound view that plays one tweet's voice clip through the app-wide media player obtained
 * from AppContext. bindListener stores the item, registers this view as a player listener and
 * sizes the seek bar to the clip length in whole seconds. The play button's click handler is
 * swapped among StartStatus, PauseStatus and ResumeStatus, so the current listener encodes the
 * button's state. Player callbacks update the button, seek bar and item state only when the
 * player's current source is this view's item. An optional delete button stops playback, removes
 * the clip's file and then notifies a caller-supplied listener.
 */
package cn.com.belterix.clover.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.media.FleafMediaPlayer;
import cn.com.belterix.clover.media.MediaplayerListener;
import cn.com.belterix.clover.model.MediaState;
import cn.com.belterix.tweet.entity.TweetItem;
import cn.com.belterix.util.MathUtils;
import cn.com.belterix.util.StringUtils;

import java.io.File;

public class TweetPlayView extends RelativeLayout implements MediaplayerListener<TweetItem> {
	
	private AppContext appContext = AppContext.getInstance();
	
	private ImageView playAction;
	private ImageView deleteAction;
	private SeekBar seekBar;
	private TextView remain;
	/**
	 * Seek bar position, in seconds, captured when the user starts dragging; onStopTrackingTouch
	 * seeks by the difference from it.
	 */
	private int trackProgress;

	private TweetItem mVoiceItem;
	private int currentProgress;
	/**
	 * Clip length in whole seconds and the seek bar maximum; 0 means the length is not yet known
	 * and onVoiceStart fills it in.
	 */
	private int max;
	/**
	 * Set by onVoiceStreamError just before it clears the loading animation, so onAnimationEnd
	 * restores the start state instead of the pause state; reset there after use.
	 */
	private boolean isHaveErr;
	
	private View.OnClickListener deleteActionListener;
	
	public TweetPlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}
	
	public void setOnDeleteListener(View.OnClickListener deleteActionListener){
		this.deleteActionListener = deleteActionListener;
	}
	
	
	private void init(Context context, AttributeSet attrs){
		// Inflating with this as the root attaches the layout's children directly to this view.
		View parent = View.inflate(context, R.layout.tweet_play_view, this);
		playAction = (ImageView)parent.findViewById(R.id.play);
		seekBar = (SeekBar)parent.findViewById(R.id.seekbar);
		remain = (TextView)parent.findViewById(R.id.remain);
		
		if (attrs != null) {
			TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.TweetPlayView);
			try{
				// Attributes are read by index into R.styleable.TweetPlayView: 5 gives the play
				// drawable, 3 and 4 the play button's size, 6 the delete-button switch.
				Drawable playDrawable = array.getDrawable(5);
				if(playDrawable != null){
					playAction.setImageDrawable(playDrawable);
				}
				
				// -1 marks an absent attribute; only a positive size overrides the layout's own
				// value, so 0 leaves it unchanged too.
				final int width = array.getDimensionPixelSize(3, -1);
				final int height = array.getDimensionPixelSize(4, -1);
				RelativeLayout.LayoutParams playParms = (RelativeLayout.LayoutParams) playAction.getLayoutParams();
				if (width > 0) {
					playParms.width = width;
				}
				if (height > 0) {
					playParms.height = height;
				}
				// The delete button is added unless the attribute turns it off.
				if (array.getBoolean(6, true)) {
					initDeletection(context);
				}
			}finally{
				// Recycling in finally releases the TypedArray even if a read throws.
				array.recycle();
			}
		}
		
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// A drag only seeks while the item is PLAYING; otherwise it just moves the bar.
				if(trackProgress!= -1 
						&& mVoiceItem.getVoiceState() == MediaState.PLAYING){
					// Bar units are seconds, hence the factor of 1000 for milliseconds. Example:
					// dragging from 12 to 30 gives distance 18 and forward(18000); from 30 back to
					// 5 gives -25 and rewind(25000).
					int distance = seekBar.getProgress() - trackProgress;
					if(distance > 0){
						getMediaPlayerInstance().forward(distance * 1000);
					}else if( distance < 0){
						getMediaPlayerInstance().rewind(-distance * 1000);
					}
				}
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				trackProgress = seekBar.getProgress();
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}
		});
	}
	
	/**
	 * Creates the 40 by 40 dp delete button with 5 dp padding only on the first call, placing it
	 * right of R.id.rl_box; later calls just make it visible again.
	 */
	private void initDeletection(Context context){
		if (deleteAction == null) {
			deleteAction = new ImageView(context);
			deleteAction.setId(R.id.deleteAction);
			int deleteWidth = MathUtils.dip2px(context, 40);
			int deleteHeight = MathUtils.dip2px(context, 40);
			int padding = MathUtils.dip2px(context, 5);
			RelativeLayout.LayoutParams deleteParms = new RelativeLayout.LayoutParams(deleteWidth, deleteHeight);
			deleteParms.addRule(RelativeLayout.RIGHT_OF, R.id.rl_box);
			deleteParms.addRule(RelativeLayout.CENTER_VERTICAL);
			addView(deleteAction, deleteParms);
			deleteAction.setPadding(padding, padding, padding, padding);
			deleteAction.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			deleteAction.setImageResource(R.drawable.audio_ic_del_nor);
			deleteAction.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Hides this whole view, not only the button. Unbinding after stopping keeps
					// later player callbacks from reaching the hidden view.
					setVisibility(GONE);
					
					stopAudio();
					seekBar.setProgress(0);
					unbindListener();
					
					// The voice URI is treated as a file system path; the file is deleted only if
					// the path is non-empty and exists.
					String filePath = mVoiceItem.getVoice().getUri();
					if (!TextUtils.isEmpty(filePath)) {
						File file = new File(filePath);
						if (file.exists()) {
							file.delete();
						}
					}

					if(deleteActionListener != null){
						deleteActionListener.onClick(v);
					}
				}
			});
		}else{
			deleteAction.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * true creates or re-shows the delete button; false hides it only if it was already created.
	 */
	public void setDeleteActionVis(boolean vis){
		if(vis){
			initDeletection(getContext());
		}else{
			if(deleteAction != null){
				deleteAction.setVisibility(View.GONE);
			}
		}
	}
	
	
	/**
	 * An item without a voice is ignored and keeps any earlier binding. Example: a duration of
	 * 65400 ms gives max 65, so the bar runs 0 to 65; below 1000 ms max is 0 and the label and bar
	 * wait for onVoiceStart.
	 */
	public void bindListener(TweetItem voice){
		if(voice != null && voice.getVoice() != null){
			this.mVoiceItem = voice;
			appContext.bindPlayerListener(this);
			playAction.setOnClickListener(new StartStatus());
			max = (int)(mVoiceItem.getVoice().getDuration()/1000);
			if(max > 0){
				TweetPlayView.this.remain.setText(StringUtils.secondsToString(max));
				TweetPlayView.this.seekBar.setMax(max);
			}
		}	
	}
	
	public void unbindListener(){
		appContext.unbindPlayerListener(this);
	}
	
	/**
	 * Stops whatever is playing, possibly another item, then starts this one; the button has no
	 * listener until the loader animation ends or onVoiceStart installs PauseStatus, so taps while
	 * loading do nothing.
	 */
	private class StartStatus implements  View.OnClickListener{

		@Override
		public void onClick(View v) {
			if(getMediaPlayerInstance().isPlaying()){
				stopAudio();
			}
			
			playAction.setOnClickListener(null);
			playAudio();
		}
		
	}
	
	/**
	 * While playing, playAudio pauses; the button then shows the play icon and the next tap
	 * resumes.
	 */
	private class PauseStatus implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			playAudio();
			playAction.setOnClickListener(new ResumeStatus());
			playAction.setImageResource(R.drawable.bg_tweet_audio_play);
		}
	}
	
	/**
	 * While paused, playAudio rebinds this item and plays; the button then shows the pause icon
	 * and the next tap pauses.
	 */
	private class ResumeStatus implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			playAudio();
			playAction.setOnClickListener(new PauseStatus());
			playAction.setImageResource(R.drawable.bg_tweet_audio_pause);
		}
	}

	
	/**
	 * Compares by reference, so true means the callback concerns a different item and each
	 * callback returns early.
	 */
	private boolean checkSource(){
		TweetItem item = appContext.getCurrentAudioSource();
		return item != mVoiceItem ;
	}
	
	/**
	 * Toggles the shared player: pause if it is playing, otherwise bind this item and play.
	 */
	private void playAudio(){
		if (getMediaPlayerInstance().isPlaying()) {
			getMediaPlayerInstance().pause();
		} else {
			getMediaPlayerInstance().bindAudioSource(mVoiceItem);
			getMediaPlayerInstance().play();
		}
	} 
	
	private void stopAudio(){
		if(getMediaPlayerInstance().isPlaying()){
			getMediaPlayerInstance().stop();
		}
	}
	
	private FleafMediaPlayer<TweetItem> getMediaPlayerInstance(){
		return appContext.getOpenMediaPlayer();
	}

	/**
	 * Shows a spinning loader; when the animation ends, either naturally or via clearAnimation in
	 * onVoiceStart or onVoiceStreamError, the button enters the pause state, or the start state
	 * after an error.
	 */
	@Override
	public boolean onVoicePrepare() {
		if (!checkSource()) {
			playAction.setImageResource(R.drawable.icon_media_loading_black);
			Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.circle);
			animation.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					if(!isHaveErr){
						playAction.setImageResource(R.drawable.bg_tweet_audio_pause);
						playAction.setOnClickListener(new PauseStatus());
					}else{
						playAction.setImageResource(R.drawable.bg_tweet_audio_play);
						playAction.setOnClickListener(new StartStatus());
						isHaveErr = false;
					}
				}
			});
			
			playAction.startAnimation(animation);
		}
		return false;
	}

	@Override
	public boolean onVoiceStart() {
		
		if (!checkSource()) {
			// If the loader is still running, clearing it lets onAnimationEnd install the pause
			// state; otherwise it is installed here.
			if(playAction.getAnimation() != null){
				playAction.clearAnimation();
			}else{
				playAction.setImageResource(R.drawable.bg_tweet_audio_pause);
				playAction.setOnClickListener(new PauseStatus());
			}
			
			if(max == 0){
				max = (int)(mVoiceItem.getVoice().getDuration()/1000);
				TweetPlayView.this.remain.setText(StringUtils.secondsToString(max));
				TweetPlayView.this.seekBar.setMax(max);
			}
			
			currentProgress = 0;
			mVoiceItem.setVoiceState(MediaState.PLAYING);
		}
		
		return false;
	}

	@Override
	public void onVoiceChanged() {
	}

	@Override
	public void onVoiceProgress(int seconds) {
		
		if (!checkSource()) {
			// The player's seconds feed the bar directly, in the same units as max.
			currentProgress = seconds;
			TweetPlayView.this.seekBar.setProgress(currentProgress);
			
		}
	}

	/**
	 * Returns the item to READY and the button to its start state, with the bar back at 0.
	 */
	@Override
	public void onVoiceStop(TweetItem tweetItem) {
		if (!checkSource()) {
			mVoiceItem.setVoiceState(MediaState.READY);
			playAction.setOnClickListener(new StartStatus());
			playAction.setImageResource(R.drawable.bg_tweet_audio_play);
			currentProgress = 0;
			TweetPlayView.this.seekBar.setProgress(currentProgress);
		}
	}
	
	@Override
	public void onVoicePause() {
		
		if (!checkSource()) {
			// Only the item state changes; PauseStatus has already swapped the icon and listener.
			mVoiceItem.setVoiceState(MediaState.PAUSED);
		}
	}

	@Override
	public void onVoiceStreamError() {
	
		if (!checkSource()) {
			// Clearing a running loader triggers onAnimationEnd, which sees the error flag and goes
			// back to the start state; otherwise that is done here directly.
			if(playAction.getAnimation() != null){
				isHaveErr = true;
				playAction.clearAnimation();
			}else{
				playAction.setImageResource(R.drawable.bg_tweet_audio_play);
				playAction.setOnClickListener(new StartStatus());
			}
			FoxToast.showException(getContext(), R.string.ex_audio_is_broken, Toast.LENGTH_SHORT);
		}
	}
}
