/*
 * Captures either a photo or a short video with MovieRecorderView, plays the video back, and
 * returns the result to the calling activity. An int, record_state, drives the flow: 0 waits for a
 * tap (photo) or a long press (record), 1 is recording, 2 is recorded and ready to play, 3 is
 * playing, and -1 is set after a video is returned. Recorder callbacks, a Timer and a home-key
 * broadcast receiver all post messages to ShootHandler, so the finishing work runs on the main
 * thread through the same guarded methods. The finish button packs either the video path, length
 * and thumbnail size, or the photo path, into the result intent.
 */
package cn.com.belterix.clover.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.WeakReferenceHandler;
import cn.com.belterix.clover.widget.MovieRecorderView;
import cn.com.belterix.util.LogUtils;

import com.torrevio.view.BaseActivity;
import com.tools.BitmapUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class ShootingView extends BaseActivity
{
	/**
	 * These codes mirror record_state: RECORD_STOP means recording is running and the next tap
	 * stops it, RECORD_PLAY means a recording is ready to play, and RECORD_PLAY_RESET means
	 * playback is running.
	 */
	final static int RECORD_START=-1,RECORD_STOP=1,RECORD_PLAY=2,RECORD_PLAY_RESET=3,TAKE_PICTURE=0;
	/** 录制完成 */
	public static final int SHOOTING_RECORD_FINISH=0x1,SHOOTING_PLAY_FINISH=2;
	public static final int TASK_PICTURE_FINISH=2;
	/**
	 * Thumbnail size of the recorded video, set when recording ends and returned as "w" and "h".
	 */
	private int bmWidth,bmHeight;

	/**
	 * The back key is consumed and finishes the activity; other keys return false and are not
	 * handled here.
	 */
	@Override
	public final boolean onKeyDown(int keyCode,KeyEvent event)
	{
		boolean r=false;
		switch(keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
				onBack();
				r=true;
				break;
		}
		return r;
	}
	
	public void onBack(){
		finish();
	}

	protected void onDestroy()
	{
		// Each release step has its own try, so a failure in one, such as a null bitmap, does not
		// skip the rest.
		super.onDestroy();

		try
		{
			unregisterReceiver(mHomeKeyEventReceiver);
		}
		catch(Exception e)
		{}
		try
		{
			view.releasePlay();
		}
		catch(Exception e)
		{}
		try
		{
			view.stop();
		}
		catch(Exception e)
		{}
		try
		{
			if(mTimer!=null)
			mTimer.cancel();
		}
		catch(Exception e)
		{}
		try
		{
			bitmap.recycle();
		}
		catch(Exception e)
		{}
	}

	
	/**
	 * Holds the activity weakly, so queued or delayed messages do not keep it alive; messages that
	 * arrive after it is collected are dropped.
	 */
	private static class ShootHandler extends WeakReferenceHandler<ShootingView>{

		private ShootHandler(ShootingView reference) {
			super(reference);
		}

		@Override
		public void handleMessage(Message msg) {
			ShootingView outerClass = get();
			if(outerClass!=  null){
				switch(msg.what){
					case SHOOTING_RECORD_FINISH:
						outerClass.doRecordFinish();
						break;
					case SHOOTING_PLAY_FINISH:
						outerClass.doPlayFinish();
						break;
				}
			}
		}
	}

	private Handler mHandler=new ShootHandler(ShootingView.this);
	/**
	 * Timer ticks since playback began, compared with view.getTimeCount() to end playback.
	 */
	private int playTimeCount;
	private ProgressBar progress;
	private ImageButton button;
	private TextView back,finish,text;
	public MovieRecorderView view;
	private Timer mTimer;
	private int record_state=0;

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shooting_view);

		view=(MovieRecorderView)findViewById(R.id.view);
		back=(TextView)findViewById(R.id.back);
		finish=(TextView)findViewById(R.id.finish);
		button=(ImageButton)findViewById(R.id.button);
		text=(TextView)findViewById(R.id.text);
		progress=(ProgressBar)findViewById(R.id.progress);

		// Sizes the preview to a 3:4 portrait area; a 720-pixel-wide screen gives a height of 960.
		int h=UIhelper.getScreenWidth()*4/3;
		RelativeLayout.LayoutParams param;
		try
		{
			param=(RelativeLayout.LayoutParams)view.getLayoutParams();
			param.height=h;
			view.setLayoutParams(param);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		view.setProgressBar(progress);
		// Lets a home press during recording finish it; the receiver is unregistered in onDestroy.
		registerReceiver(mHomeKeyEventReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

		button.setOnLongClickListener(new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View v)
			{
				// A long press is ignored while a recording is ready to play or is playing.
				if(record_state!=RECORD_PLAY&&record_state!=RECORD_PLAY_RESET)
				startRecord();
				return true;
			}
		});
	}
	private Bitmap bitmap=null;
	private MovieRecorderView.OnRecordStateListener callback=new MovieRecorderView.OnRecordStateListener()
	{
		@Override
		public void onRecordStart()
		{}
		@Override
		public void onRecordFinish()
		{
			// Posted through mHandler so that doRecordFinish runs on the main thread.
			mHandler.sendEmptyMessage(SHOOTING_RECORD_FINISH);
		}
		@Override
		public void onCaptureFinish(byte[] data)
		{
			// After a photo the camera is released and the capture controls are hidden, leaving
			// only finish; the bytes go to the same ".png" path that finish later returns.
			view.freeCameraResource();
			button.setVisibility(View.GONE);
			text.setVisibility(View.GONE);
			finish.setEnabled(true);
			if(data!=null){
				BitmapUtils.persistImageToSdCard(view.getVecordFile(".png").getPath(), data);
			}
		}
	};
	private void startRecord(){
		record_state=1;
		text.setText("点击停止录制");
		back.setEnabled(false);
		finish.setEnabled(false);
		button.setBackgroundResource(R.drawable.shooting_stop);
		view.record(callback);
	}

	private void doRecordFinish()
	{
		// The state-2 guard lets the delayed short-recording message, the home-key message and the
		// recorder callback all arrive while the stop, player setup and thumbnail save happen
		// once. This local bitmap is not the field, so onDestroy does not recycle it.
		if(record_state!=2)
		{
			record_state=2;
			text.setText("点击播放");
			back.setEnabled(true);
			finish.setEnabled(true);
			button.setBackgroundResource(R.drawable.shooting_play);
			view.stop();
			view.initPlay();
			Bitmap bitmap=ThumbnailUtils.createVideoThumbnail(view.getmVecordFile().getPath(), MediaStore.Images.Thumbnails.MINI_KIND);
			if(bitmap!=null){
				bmWidth = bitmap.getWidth();
				bmHeight = bitmap.getHeight();
				saveBitmap(bitmap, view.getmVecordFile().getPath());
			}
		}
	}
	private void doPlayFinish(){
		// Once the state leaves 3, the timer posts SHOOTING_PLAY_FINISH on every tick until it is
		// cancelled; this guard makes only the first post stop playback.
		if(record_state!=2)
		{
			record_state=2;
			text.setText("点击播放");
			button.setBackgroundResource(R.drawable.shooting_play);
			try
			{
				if(mTimer!=null)
				mTimer.cancel();
				view.stopPlay();
			}
			catch(Exception e)
			{
				LogUtils.e(e.getMessage());
			}
			playTimeCount=0;
		}
	}

	protected void onResume()
	{
		super.onResume();
		// Playback paused in onPause restarts from the beginning, with the counter reset to match.
		if(view!=null&&record_state==3)
		{
			view.startPlay();
			progress.setProgress(0);
			playTimeCount=0;
		}
	}

	public void buttonClick(View v)
	{
		switch(v.getId())
		{
			case R.id.back:
				onBack();
				break;
			case R.id.button:
				switch(record_state)
				{
					case TAKE_PICTURE:
						view.takePicture(callback);
						break;
					case RECORD_STOP:
						// A recording shorter than 3 counts is stopped 1000 ms later instead of at
						// once; removeMessages keeps repeated taps from queuing several finishes.
						if(view.getTimeCount()<3){
							mHandler.removeMessages(SHOOTING_RECORD_FINISH);
							mHandler.sendEmptyMessageDelayed(SHOOTING_RECORD_FINISH, 1000);
						}else{
							doRecordFinish();
						}break;
					case RECORD_PLAY:
						record_state=3;
						text.setText("点击停止播放");
						button.setBackgroundResource(R.drawable.shooting_stop);
						progress.setProgress(0);
						// The maximum is reduced by PROGRESS_FRAM only when the count exceeds
						// twice PROGRESS_FRAM; with PROGRESS_FRAM at 10, a count of 50 gives 40
						// while 15 stays 15.
						progress.setMax(view.getTimeCount()>MovieRecorderView.PROGRESS_FRAM*2?view.getTimeCount()-MovieRecorderView.PROGRESS_FRAM:view.getTimeCount());
						LogUtils.d("record total time"+view.getTimeCount());
						
						playTimeCount=0;
						mTimer=new Timer();
						// Ticks PROGRESS_FRAM times a second on the timer's own thread and posts
						// to mHandler to end playback once the count reaches getTimeCount().
						mTimer.schedule(new TimerTask()
						{
							public void run()
							{
								if(record_state==3)
								{
									playTimeCount++;
									progress.setProgress(playTimeCount);
									if(playTimeCount>=view.getTimeCount())
									{
										mHandler.sendEmptyMessage(SHOOTING_PLAY_FINISH);
									}
								}
								else
								{
									mHandler.sendEmptyMessage(SHOOTING_PLAY_FINISH);
								}
							}
						},0,1000/MovieRecorderView.PROGRESS_FRAM);
						view.startPlay();
						break;
					case RECORD_PLAY_RESET:
						doPlayFinish();
						break;
				}
				break;
			case R.id.finish:
				Intent data = new Intent();
				// Any state above TAKE_PICTURE means a video was recorded; "time" is
				// getTimeCount() times 50.
				if(record_state > TAKE_PICTURE){
					//视频录制完成重置
					record_state=RECORD_START;
					button.setBackgroundResource(R.drawable.shooting_record);
					String videoUrl = view.getmVecordFile().getPath();
					data.putExtra("videoUrl", videoUrl);
					data.putExtra("time", view.getTimeCount()*50);
					data.putExtra("w", bmWidth);
					data.putExtra("h", bmHeight);
				}else{
					data.putExtra("filePath", view.getVecordFile(".png").getPath());
				}
				// The result code is FROM_SHOOTING, not RESULT_OK, so the caller must check for
				// that value.
				setResult(FROM_SHOOTING,data);
				finish();
				break;
		}
	}
	public static final int FROM_SHOOTING=0x28;
	private BroadcastReceiver mHomeKeyEventReceiver=new BroadcastReceiver()
	{
		String SYSTEM_REASON="reason";
		String SYSTEM_HOME_KEY="homekey";// home key
		String SYSTEM_HOME_KEY_LONG="recentapps";// long home key
		
		@Override
		public void onReceive(Context context,Intent intent)
		{
			String action=intent.getAction();
			if(action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))
			{
				String reason=intent.getStringExtra(SYSTEM_REASON);
				// The "homekey" reason marks a short home press; only that case acts, and only
				// while recording.
				if(TextUtils.equals(reason,SYSTEM_HOME_KEY))
				{
					// 短按Home键
					if(record_state==RECORD_STOP)
					{
						mHandler.sendEmptyMessage(SHOOTING_RECORD_FINISH);
					}
				}
				else if(TextUtils.equals(reason,SYSTEM_HOME_KEY_LONG))
				{
					// 长按Home键
				}
			}
		}
	};
	
	public void saveBitmap(Bitmap bitmap,String videoPath){
		// Drops the last four characters and appends ".png", so "/a/clip.mp4" becomes
		// "/a/clip.png" beside the video.
		String bitmapName = videoPath.substring(0, videoPath.length() - 4);
		File f = new File(bitmapName + ".png");
		if (f.exists()) {
			f.delete();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(f);
			// PNG is lossless, so the quality value is ignored; errors are only printed.
			bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
			out.flush();
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPause()
	{
		// Leaving while recording ends the recording as doRecordFinish does, but keeps the
		// thumbnail in the field so that onDestroy can recycle it.
		if(record_state==1){
			record_state=2;
			text.setText("点击播放");
			back.setEnabled(true);
			finish.setEnabled(true);
			button.setBackgroundResource(R.drawable.shooting_play);
			view.stop();
			view.initPlay();
			bitmap=ThumbnailUtils.createVideoThumbnail(view.getmVecordFile().getPath(), MediaStore.Images.Thumbnails.MINI_KIND);
			if(bitmap!=null){
				saveBitmap(bitmap, view.getmVecordFile().getPath());
				bmWidth = bitmap.getWidth();
				bmHeight = bitmap.getHeight();
			}
		}
		// Only playback is paused here; onResume restarts it if the state is still 3.
		if(view != null){
			if (view.isPlaying()) {
				view.onPause();
			}
		}
		super.onPause();
	}
}
