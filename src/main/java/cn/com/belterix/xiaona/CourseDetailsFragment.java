/*
 * Shows one course unit's text and audio and lets the user practise it in three modes picked from
 * a popup menu. The modes are full playback through the app-wide media player, evaluation of a
 * reading of the whole text, and a repeat list where each sentence is spoken by speech synthesis
 * and evaluated on its own. The int field model holds the mode and every click handler branches on
 * it. The play button cycles through the StartStatus, PauseStatus and ResumeStatus listeners, each
 * installing the next. Synthesizer and evaluator callbacks update either the main controls or the
 * list row at curPlayIndex.
 */
package cn.com.belterix.xiaona;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.SettingManager;
import cn.com.belterix.clover.dialog.GuideWindow;
import cn.com.belterix.clover.dialog.PopupListWindow;
import cn.com.belterix.clover.media.FleafMediaPlayer;
import cn.com.belterix.clover.media.MediaplayerListener;
import cn.com.belterix.clover.model.MediaState;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.homework.bean.BookUnitBean;
import cn.com.belterix.tweet.entity.TweetItem;
import cn.com.belterix.util.LogUtils;
import cn.com.belterix.util.StringUtils;
import cn.com.belterix.xiaona.bean.Result;
import cn.com.belterix.xiaona.bean.Sentence;
import cn.com.belterix.xiaona.bean.Word;
import cn.com.belterix.xiaona.utils.SpeechEvaluatorProxy;
import cn.com.belterix.xiaona.utils.SpeechSynthesizerProxy;
import cn.com.belterix.xiaona.utils.XmlResultParser;

import com.iflytek.cloud.EvaluatorResult;
import com.iflytek.cloud.SpeechError;
import com.torrevio.view.BaseFragment;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.media.FoxAudio;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CourseDetailsFragment extends BaseFragment implements OnClickListener,MediaplayerListener<TweetItem>{

	/**
	 * These values double as positions in the training menu and as indexes into normResIds and
	 * highLightResIds, so the menu's string array must list the modes in this order.
	 */
	private static final int MODEL_FULL_PLAY = 0x00;
	private static final int MODEL_REPEAT = 0x01;
	private static final int MODEL_EVALUATING = 0x02;
	
	private static final int[] normResIds = new int[]{
		R.drawable.menu_full_play_n,
		R.drawable.menu_listen_repeat_n,
		R.drawable.menu_evaluator_n
	};
	private static final int[] highLightResIds = new int[]{
		R.drawable.menu_full_play_s,
		R.drawable.menu_listen_repeat_s,
		R.drawable.menu_evaluator_s
	};
	
	private static final int PASS_LINE = 4;//评测通过线，低于此分值标红
	private static final int RADIO = 20;//得分换算倍率

	private SpeechSynthesizerProxy mTts;
	private SpeechEvaluatorProxy mIas;

	View root;
	@Bind(R.id.play)        ImageView playAction;
	@Bind(R.id.record)      ImageView recordAction;
	@Bind(R.id.menu_text)   TextView menuAction;
	@Bind(R.id.menu_icon)   ImageView menuIcon;
	@Bind(R.id.content)     TextView content;
	@Bind(R.id.header_title)TextView titleTv;
	@Bind(R.id.header_back) View backV;
	@Bind(R.id.play_seekbar)SeekBar seekBar;
	@Bind(R.id.remain)      TextView remain;
	@Bind(R.id.past)        TextView past;
	@Bind(R.id.repeat_list) ListView repeatList;
	@Bind(R.id.line)        View line;
	private PopupListWindow menu;
	/**
	 * Lines of the displayed text, split on newlines once when first needed and then reused; index
	 * 0 becomes the title in repeat mode.
	 */
	private String[] sentences;
	private String fullContentText;

	private int currentProgress;
	/**
	 * Seek bar position, in seconds, when the current drag began; -1 until the first drag starts.
	 */
	private int trackProgress;
	private String txt = "";
	private BookUnitBean unin;
	private TweetItem mVoiceItem;
	private RepeatListAdapter repeatAdapter;
	private int model;
	/**
	 * Adapter position of the row currently being spoken or evaluated; copied from curOpenIndex
	 * when an action starts, so a row selected meanwhile does not retarget callbacks already
	 * running.
	 */
	private int curPlayIndex;
	/**
	 * Adapter position of the row the user last selected in the repeat list.
	 */
	private int curOpenIndex;
	/**
	 * Row selected before the current one, so a new selection can clear its flag.
	 */
	private RepeatBean preRepeatBean;
	
	private AppContext appContext;
	private SettingManager setting;
	
	public CourseDetailsFragment(){
		// -1 means no drag has started yet, which onStopTrackingTouch checks before seeking.
		this.trackProgress= -1;
		this.appContext   = AppContext.getInstance();
		this.setting      = appContext.getSettingManager();
	}
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mTts = new SpeechSynthesizerProxy(this.getActivity(), mTtsListener);
		mIas = new SpeechEvaluatorProxy(this.getActivity(), mIasListener);
		
		// The "unin" argument is required; a fragment created without it fails on the next lines.
		unin = (BookUnitBean) getArguments().getSerializable("unin");
		
		FoxAudio media = new FoxAudio();
		// The first download path becomes the remote URL and the file path plus MP3 name the local
		// URI, which also serves as the item's id.
		media.setUrl(unin.getMp3DownPath().get(0));
		media.setUri(unin.getFilePath()+unin.getFileMp3Name());
		
		mVoiceItem = new TweetItem();
		mVoiceItem.setVoice(media);
		mVoiceItem.setId(media.getUri());
	}

	//录音播放控制
	private void playAudio() {
		// Toggles: pauses when playing, otherwise rebinds this unit's item to the shared player
		// and starts it.
		if(getMediaPlayerInstance().isPlaying()){
			getMediaPlayerInstance().pause();
		}else{
			getMediaPlayerInstance().bindAudioSource(mVoiceItem);
			getMediaPlayerInstance().play();
		}
	}

	/**
	 * Returns whether something was playing, so callers know whether the play button needs
	 * resetting to its start state.
	 */
	private boolean stopAudio() {
		boolean isPlaying = false;
		if(getMediaPlayerInstance().isPlaying()){
			isPlaying = true;
			getMediaPlayerInstance().stop();
		}
	    return isPlaying;
	}

	/**
	 * Looks the player up from the application context on each call, so every method here acts on
	 * the same app-wide instance.
	 */
	private FleafMediaPlayer<TweetItem> getMediaPlayerInstance(){
		return AppContext.getInstance().getOpenMediaPlayer();
	}

	@Override
	public View onCreateView(BaseLayoutInflater inflater,final ViewGroup container, Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.course_details, null);

		// Recording starts disabled because the initial mode is full playback; the menu enables it
		// for the other modes.
		recordAction.setEnabled(false);
		recordAction.setOnClickListener(this);
		menuAction.setOnClickListener(this);
		playAction.setOnClickListener(new StartStatus());
		
		initTxtWithPath(unin.getFilePath()+unin.getFileTxtName());
		
		content.setText(txt);
		content.setMovementMethod(ScrollingMovementMethod.getInstance());
		
		titleTv.setText(R.string.book_detail);
		backV.setOnClickListener(this);
		
		//设置录音播放器监听器
		appContext.bindPlayerListener(this);
		
		//seekbar
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				trackProgress = seekBar.getProgress();
			}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Seek bar units are seconds (see onVoiceStart), so the drag distance is scaled to
				// milliseconds; a drag from 10 to 25 while playing forwards 15000 ms, and a drag
				// from 25 to 10 rewinds 15000 ms.
				if(trackProgress != -1 && mVoiceItem.getVoiceState() == MediaState.PLAYING){
					int distance = seekBar.getProgress() - trackProgress;
					if(distance > 0){
						getMediaPlayerInstance().forward(distance * 1000);
					}else if(distance < 0){
						getMediaPlayerInstance().rewind(-distance * 1000);
					}
				}
			}
		});
		
		//listview
		repeatList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Before any row has been clicked the selection is row 0, which initData marks
				// selected.
				if(preRepeatBean != null){
					preRepeatBean.selected = false;
				}else {
					repeatAdapter.getItem(0).selected = false;
				}
				BaseAdapterHelper helper = (BaseAdapterHelper) view.getTag();
				RepeatBean curItem = (RepeatBean) helper.getAssociatedObject();
				// Rows whose text is "..." are not selectable.
				if(!"...".equals(curItem.content)) {
					curItem.selected = true;
					repeatAdapter.notifyDataSetChanged();
					preRepeatBean = curItem;
					curOpenIndex = position;
				}
			}
		});
		
		judgeIsShowGuide();
		
		return root;
	}

	/**
	 * Builds repeat-list rows from the even-indexed text lines and keeps per-row play, record and
	 * score state in RepeatBean objects.
	 */
	class RepeatListAdapter extends QuickAdapter<RepeatBean>{

		public RepeatListAdapter(Context context) {
			super(context, R.layout.repeat_list_item);
		}
		
		/**
		 * Copies the synthesizer's shared status into the row at curPlayIndex so convert can pick
		 * the matching button; only rows with an index above 0 and inside the list are updated.
		 */
		public void setPlayStatus(){
			if(curPlayIndex>0 && curPlayIndex<data.size()){
				data.get(curPlayIndex).playStatus = SpeechSynthesizerProxy.STATUS;
			}
		}
		
		public void setRecordStatus(){
			if(curPlayIndex>0 && curPlayIndex<data.size()){
				data.get(curPlayIndex).recordStauts = SpeechEvaluatorProxy.STATUS;
			}
		}
		
		/**
		 * Clears play and record state on every row and redraws, used before restarting speech or
		 * evaluation on another row.
		 */
		public void resetList(){
			for (RepeatBean item : data) {
				item.playStatus = 0;
				item.recordStauts = 0;
			}
			notifyDataSetChanged();
		}
		
		public void initData(){
			List<RepeatBean> data = new ArrayList<RepeatBean>(sentences.length/2);
			for (int i=2; i<sentences.length;i += 2) {
				RepeatBean bean = new RepeatBean();
				bean.content = sentences[i];
				data.add(bean);
			}
			data.get(0).selected = true;
			addAll(data);
		}
		
		@Override
		protected void convert(BaseAdapterHelper helper, RepeatBean item) {
			TextView contentTv = helper.getView(R.id.content);
			if(item.cs != null){
				contentTv.setText(item.cs);
			}else {
				contentTv.setText(item.content);
			}
			ImageView play = helper.getView(R.id.play);
			ImageView record = helper.getView(R.id.record);
			TextView score = helper.getView(R.id.score);
			TextView topScore = helper.getView(R.id.top_score);
			if(!item.selected){
				play.setVisibility(View.GONE);
				record.setVisibility(View.GONE);
				play.setOnClickListener(null);
				record.setOnClickListener(null);
				
				score.setVisibility(View.GONE);
				if(item.score > 0){
					topScore.setVisibility(View.VISIBLE);
					topScore.setText(String.valueOf(item.score));
				}else {
					topScore.setVisibility(View.GONE);
				}
			}else {
				// playStatus 0 shows the start action, 3 the pause action and 4 the resume action;
				// any other value leaves the button as the recycled view had it.
				switch (item.playStatus) {
				case 0:
					play.setOnClickListener(new StartStatus());
					play.setImageResource(R.drawable.bg_xiaona_play);
					break;
				case 3:
					play.setOnClickListener(new PauseStatus());
					play.setImageResource(R.drawable.bg_xiaona_pause);
					break;
				case 4:
					play.setOnClickListener(new ResumeStatus());
					play.setImageResource(R.drawable.bg_xiaona_play);
					break;
				}
				// recordStauts 1 disables recording for this row; any other value enables it and
				// starts evaluation on click.
				switch (item.recordStauts) {
				case 1:
					record.setEnabled(false);
					record.setOnClickListener(null);
					break;
				default:
					record.setEnabled(true);
					record.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							speechEvaluating();
						}
					});
					break;
				}
				play.setVisibility(View.VISIBLE);
				record.setVisibility(View.VISIBLE);
				
				if(item.score > 0){
					score.setVisibility(View.VISIBLE);
					score.setText(String.valueOf(item.score));
				}else {
					score.setVisibility(View.GONE);
				}
				topScore.setVisibility(View.GONE);
			}
		}
		
	}
	
	static class RepeatBean{
		String content;
		boolean selected;
		int playStatus;
		int recordStauts;
		/**
		 * Scaled score; 0 means not yet evaluated and keeps the score views hidden.
		 */
		int score;
		/**
		 * Evaluated text with low-scoring words colored; when present it is shown instead of
		 * content.
		 */
		CharSequence cs;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.record:
				speechEvaluating();
				break;
			case R.id.menu_text:
				showMenu();
				break;
			case R.id.header_back:
				this.getActivity().getSupportFragmentManager().popBackStack();
				break;
		}
	}

	@Override
	public boolean onVoicePrepare() { return false; }

	@Override
	public boolean onVoiceStart() {
		// Duration is in milliseconds and is converted to whole seconds, which becomes the seek
		// bar range; a 95500 ms track gives max 95, shown as the total time.
		int max = (int) (mVoiceItem.getVoice().getDuration() / 1000);
        remain.setText(StringUtils.secondsToString((max)));
        seekBar.setMax(max);
        currentProgress = 0;
        mVoiceItem.setVoiceState(MediaState.PLAYING);
		return false;
	}

	@Override
	public void onVoiceChanged() {}
	@Override
	public void onVoiceProgress(int seconds) {
		currentProgress = seconds;
		seekBar.setProgress(currentProgress);
        past.setText(StringUtils.secondsToString((seconds)));
	}
	@Override
	public void onVoiceStop(TweetItem tweetItem) {
		mVoiceItem.setVoiceState(MediaState.READY);
		playAction.setOnClickListener(new StartStatus());
		playAction.setImageResource(R.drawable.bg_xiaona_play);
		currentProgress = 0;
        seekBar.setProgress(currentProgress);
        past.setText("0:00");
	}
	@Override
	public void onVoicePause(){
		mVoiceItem.setVoiceState(MediaState.PAUSED);
	}
	@Override
	public void onVoiceStreamError() {
	}

	/**
	 * When synthesis of a sentence ends, restores the start action on the repeat row's button, or
	 * on the main play button in the other modes.
	 */
	private SpeechSynthesizerProxy.SimpleSynthesizerListener mTtsListener = new SpeechSynthesizerProxy.SimpleSynthesizerListener(){
		@Override
		public void onCompleted(SpeechError speechError) {
			super.onCompleted(speechError);
			if(model == MODEL_REPEAT){
				repeatAdapter.setPlayStatus();
				ImageView play = getRepeatPlayBtn();
				if(play != null){
					play.setImageResource(R.drawable.bg_xiaona_play);
					play.setOnClickListener(new StartStatus());
				}
			}else {
				playAction.setOnClickListener(new StartStatus());
				playAction.setImageResource(R.drawable.bg_xiaona_play);
			}
		}
	};

	private SpeechEvaluatorProxy.SimpleEvaluatorListener mIasListener = new SpeechEvaluatorProxy.SimpleEvaluatorListener(){
		@Override
		public void onResult(EvaluatorResult result, boolean isLast) {
			super.onResult(result, isLast);
			String str = result.getResultString();
			// Only the final, non-empty result is parsed; partial results are ignored.
			if (isLast && !TextUtils.isEmpty(str)) {
				str = "" + str;
				XmlResultParser resultParser = new XmlResultParser();
				Result mResult = resultParser.parse(str);
				recordAction.setEnabled(true);
				if(model == MODEL_REPEAT){
					repeatAdapter.setRecordStatus();
					View record = getRepeatRecordBtn();
					if(record != null){
						record.setEnabled(true);
					}
					RepeatBean bean = repeatAdapter.getItem(curPlayIndex);
					if(bean != null) {
						// The evaluator's total is scaled by RADIO and truncated, so a total of
						// 4.26 becomes 85.
						bean.score = (int) (mResult.total_score * RADIO);
						bean.cs = buildCharequence(bean.content,mResult);
						repeatAdapter.notifyDataSetChanged();
					}
				}else {
					// In the other modes the whole displayed text is recolored and the scaled
					// score is shown in a toast.
					CharSequence cs = buildCharequence(content.getText().toString(),mResult);
					content.setText(cs);
					FoxToast.showToast(appContext,"得分：" + (int) (mResult.total_score * RADIO),Toast.LENGTH_SHORT);
				}
			}
		}
		// Walks the result's words in order, keeping a counter of the next expected global index,
		// and colors red each counted word scoring below PASS_LINE. The search runs on a
		// lowercased copy of the text, and the span goes at the first occurrence of the word;
		// words not found are left uncolored.
		private CharSequence buildCharequence(String text,Result result){
			String src = text.toLowerCase();
			SpannableString ss = new SpannableString(text);
			int index = 0;
			for (Sentence sentence : result.sentences) {
				for (Word word : sentence.words) {
					// Words whose global index differs from the counter are skipped and do not
					// advance it.
					if(word.global_index == index){
						if(word.total_score < PASS_LINE){
							int start = src.indexOf(word.content);
							if(start != -1){
								ss.setSpan(new ForegroundColorSpan(Color.RED), start, word.content.length()+start, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							}
						}
						index ++;
					}
				}
			}
			return ss;
		}
		@Override
		public void onError(SpeechError error) {
			if(model == MODEL_REPEAT){
				repeatAdapter.setRecordStatus();
				View record = getRepeatRecordBtn();
				if(record != null){
					record.setEnabled(true);
				}
			}else {
				recordAction.setEnabled(true);
			}
			FoxToast.showWarning(appContext,error.getErrorDescription(), Toast.LENGTH_SHORT);
		}
		@Override
		public void onBeginOfSpeech() {
			FoxToast.showToast(appContext, R.string.start_evaluate_english_voice, Toast.LENGTH_SHORT);
		}
	};

	/**
	 * Maps the adapter position to a child of the list by subtracting the first visible position;
	 * for position 7 with row 5 at the top it takes child 2. Returns null when the row is scrolled
	 * out of view, so callers must check.
	 */
	private ImageView getRepeatPlayBtn(){
		int viewIndex = curPlayIndex - repeatList.getFirstVisiblePosition();
        View v = repeatList.getChildAt(viewIndex);
        ImageView play = null;
        if(v!=null){
        	play = (ImageView) v.findViewById(R.id.play);
        }
        return play;
	}
	
	/**
	 * Same mapping as getRepeatPlayBtn, returning the row's record button or null.
	 */
	private ImageView getRepeatRecordBtn(){
		int viewIndex = curPlayIndex - repeatList.getFirstVisiblePosition();
        View v = repeatList.getChildAt(viewIndex);
        ImageView record = null;
        if(v!=null){
        	record = (ImageView) v.findViewById(R.id.record);
        }
        return record;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The synthesizer and evaluator proxies live as long as the fragment, so they are released
		// here rather than with the view.
		mTts.destory();
		mIas.destory();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The player is shared app-wide, so this fragment stops listening and halts playback when
		// its views go away.
		appContext.unbindPlayerListener(this);
		stopAudio();
	}
	
	private void showMenu() {
		// The popup and its adapter are built once; later calls only show it again.
		if(this.menu == null){
			this.menu = new PopupListWindow(getActivity());
			this.menu.setWidth(appContext.getResources().getDimensionPixelSize(R.dimen.traning_window_width));
			this.menu.setHeight(appContext.getResources().getDimensionPixelSize(R.dimen.traning_window_height));
			this.menu.setBackgroundDrawable(appContext.getResources().getDrawable(R.drawable.calendar_detail_back));
			String[] arys = getResources().getStringArray(R.array.training_menu);
			QuickAdapter<String> adapter = new QuickAdapter<String>(getActivity(),R.layout.item_popup_list,Arrays.asList(arys)) {
				@Override
				protected void convert(BaseAdapterHelper helper, String s) {
					int position = helper.getPosition();
					// The row for the current mode gets the highlighted icon and text color, the
					// rest the normal ones.
					if(position == model){
						helper.setImageResource(R.id.image, highLightResIds[position]);
						helper.setTextColor(R.id.text, Color.parseColor("#1abc9c"));
					}else {
						helper.setImageResource(R.id.image, normResIds[position]);
						helper.setTextColor(R.id.text, Color.parseColor("#585858"));
					}
					helper.setText(R.id.text, s);
				}
			};
			menu.setSelector(R.drawable.dialog_item_selector);
			menu.setAdapter(adapter);
			menu.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					menu.setWindowAlpha(1.0f);
				}
			});
			menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent,View view,int position,long id) {
					menu.dismiss();
					// Choosing the current mode again only closes the menu.
					if(position == model) return;
					model = position;
					BaseAdapterHelper helper = (BaseAdapterHelper) view.getTag();
					menuAction.setText(helper.getAssociatedObject().toString());
					menuIcon.setImageResource(normResIds[position]);
					
					switch (model) {
					// Evaluation mode disables play and stops the player, resetting the button if
					// it had been playing.
					case MODEL_EVALUATING:
						content.setText(txt);
						recordAction.setEnabled(true);
						playAction.setEnabled(false);
						if(stopAudio()){
							playAction.setImageResource(R.drawable.bg_xiaona_play);
							playAction.setOnClickListener(new StartStatus());
						}
						break;
					// Full playback disables recording and stops any sentence synthesis.
					case MODEL_FULL_PLAY:
						playAction.setEnabled(true);
						recordAction.setEnabled(false);
						content.setText(txt);
						if(mTts.stopSpeaking()){
							playAction.setImageResource(R.drawable.bg_xiaona_play);
							playAction.setOnClickListener(new StartStatus());
						}
						break;
					case MODEL_REPEAT:
						playAction.setEnabled(true);
						recordAction.setEnabled(true);
						// The text is split from what the content view shows, and the adapter is
						// created and filled only once, so returning to this mode keeps earlier
						// scores.
						if(sentences == null){
							sentences = content.getText().toString().split("\n");
						}
						stopAudio();
						if(repeatAdapter == null){
							repeatAdapter = new RepeatListAdapter(getActivity());
							repeatList.setAdapter(repeatAdapter);
							repeatAdapter.initData();
						}
						break;
					}

					if(model == MODEL_REPEAT){
						repeatList.setVisibility(View.VISIBLE);
						content.setVisibility(View.GONE);
						playAction.setVisibility(View.INVISIBLE);
						recordAction.setVisibility(View.INVISIBLE);
						past.setVisibility(View.GONE);
						seekBar.setVisibility(View.GONE);
						
						titleTv.setText(sentences[0]);
						line.setVisibility(View.VISIBLE);
					}else {
						line.setVisibility(View.GONE);
						past.setVisibility(View.VISIBLE);
						repeatList.setVisibility(View.GONE);
						content.setVisibility(View.VISIBLE);
						playAction.setVisibility(View.VISIBLE);
						seekBar.setVisibility(View.VISIBLE);
						recordAction.setVisibility(View.VISIBLE);
						titleTv.setText(R.string.book_detail);
					}
				}
			});
		}
		int[] loaction = new int[2];
		// The window behind is dimmed while the menu is open; the dismiss listener restores full
		// opacity.
		menu.setWindowAlpha(0.8f);
		menuAction.getLocationOnScreen(loaction);
		// Right-aligns the menu with a 10 px margin and places it 20 px above the menu button;
		// with a 1080 px screen and a 400 px menu, x is 670.
		menu.showAtLocation(content, Gravity.NO_GRAVITY, UIhelper.getScreenWidth() - menu.getWidth() - 10, loaction[1] - menu.getHeight() - 20);
	}

	private void speechEvaluating() {
		if(model == MODEL_REPEAT){
			// A shared evaluator status of 1, the value that disables a row's record button in
			// convert, means an evaluation is running; it is cancelled and all rows reset first.
			if(SpeechEvaluatorProxy.STATUS == 1){
				mIas.cancel();
				repeatAdapter.resetList();
			}
			curPlayIndex = curOpenIndex;
			RepeatBean item = repeatAdapter.getItem(curPlayIndex);
			if(item == null)
				return;
			
			mIas.startEvaluating(item.content);
			repeatAdapter.setRecordStatus();
			View record = getRepeatRecordBtn();
			if(record != null){
				record.setEnabled(false);
			}
		}else {
			// For whole-text evaluation the even-indexed lines are joined with no separator; lines
			// "A","x","B" give "AB".
			if(fullContentText == null){
				if(sentences == null){
					sentences = content.getText().toString().split("\n");
				}
				StringBuilder sb = new StringBuilder();
				for(int i=0;i<sentences.length;i+=2){
					sb.append(sentences[i]);
				}
				fullContentText = sb.toString();
			}
			mIas.startEvaluating(fullContentText);
		}
		// The main record button stays disabled until onResult or onError enables it again.
		recordAction.setEnabled(false);
	}
	
	/**
	 * 读取文本文件内容
	 * 
	 * @param strFilePath
	 */
	private void initTxtWithPath(String strFilePath) {
		// Empty text results when the path is null or a directory, or the file cannot be opened;
		// an I/O error partway through keeps the lines read so far.
		String content = "";
		if(strFilePath != null){
			File file = new File(strFilePath);
			// 如果path是传递过来的参数，可以做一个非目录的判断
			if (!file.isDirectory()) {
				try {  
					InputStream instream = new FileInputStream(file);  
					if (instream != null) {  
						InputStreamReader inputreader = new InputStreamReader(instream);  
						BufferedReader buffreader = new BufferedReader(inputreader);
						String line="";
						//分行读取  
						while((line = buffreader.readLine()) != null) {  
							// Each line is trimmed and ends with a newline, so the later split on
							// "\n" recovers the same lines.
							content += line.trim() + "\n";
						}               
						instream.close();//关闭输入流  
					}   
				} catch (FileNotFoundException e) {  
					LogUtils.e("The File doesn't not exist.");  
				} catch (IOException e) {              
					LogUtils.e(e.getMessage());  
				}     
			}
		}
		txt = content;
	}
	
	/**
	 * 判断是否需要显示用户指引
	 */
	private void judgeIsShowGuide() {
		String userId = appContext.getHost().getId();
		// The flag is stored per user, so each user sees the guide once, and it is set right after
		// showing.
		boolean hasShown = setting.getBoolean(userId+"_xiaona_splash");
		if(!hasShown){
			new GuideWindow(this.getActivity(),this.getActivity().getWindow().getDecorView()){
				@Override
				protected int getCustomView() {
					return R.layout.course_detail_splash;
				}
			}.show();
			setting.putConfig(userId+"_xiaona_splash", true);
		}
	}
	
	/**
	 * Play-button action in its start state: begins full playback of the audio, or speaks the
	 * selected sentence in the other modes, then swaps in the pause action.
	 */
	private class StartStatus implements OnClickListener{

		@Override
		public void onClick(View v) {
			if(model == MODEL_FULL_PLAY){
				playAudio();
				playAction.setImageResource(R.drawable.bg_xiaona_pause);
				playAction.setOnClickListener(new PauseStatus());
			}else {
				// A shared synthesizer status above 2 means speech is already under way, so it is
				// stopped and all rows reset before speaking the newly selected sentence.
				if(SpeechSynthesizerProxy.STATUS > 2){
					mTts.stopSpeaking();
					repeatAdapter.resetList();
				}
				curPlayIndex = curOpenIndex;
				RepeatBean bean = repeatAdapter.getItem(curPlayIndex);
				if(bean == null)
					return;
				int code = mTts.startSpeaking(bean.content);
				repeatAdapter.setPlayStatus();
				// A nonzero code from startSpeaking is reported in a warning, and the button is
				// left in its start state.
				if(code!=0){
					FoxToast.showWarning(getActivity(), "err:"+code,  Toast.LENGTH_SHORT);
				}else {
					ImageView play = getRepeatPlayBtn();
					if(play != null){
						play.setImageResource(R.drawable.bg_xiaona_pause);
						play.setOnClickListener(new PauseStatus());
					}
				}
			}
		}
	}

	/**
	 * Play-button action while playing: pauses the audio or sentence speech and swaps in the
	 * resume action.
	 */
	private class PauseStatus implements OnClickListener{

		@Override
		public void onClick(View v) {
			if(model == MODEL_FULL_PLAY){
				playAudio();
				playAction.setOnClickListener(new ResumeStatus());
				playAction.setImageResource(R.drawable.bg_xiaona_play);
			}else {
				mTts.pauseSpeaking();
				ImageView play = getRepeatPlayBtn();
				repeatAdapter.setPlayStatus();
				if(play!=null){
					play.setImageResource(R.drawable.bg_xiaona_play);
					play.setOnClickListener(new ResumeStatus());
				}
			}
		}
	}


	/**
	 * Play-button action while paused: continues the audio or sentence speech and swaps in the
	 * pause action.
	 */
	private class ResumeStatus implements OnClickListener{

		@Override
		public void onClick(View v) {
			if(model == MODEL_FULL_PLAY){
				playAudio();
				playAction.setOnClickListener(new PauseStatus());
				playAction.setImageResource(R.drawable.bg_xiaona_pause);
			}else {
				mTts.resumeSpeaking();
				repeatAdapter.setPlayStatus();
				ImageView play = getRepeatPlayBtn();
				if(play != null){
					play.setImageResource(R.drawable.bg_xiaona_pause);
					play.setOnClickListener(new PauseStatus());
				}
			}
		}
	}
}
