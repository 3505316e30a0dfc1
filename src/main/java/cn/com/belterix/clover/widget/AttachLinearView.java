/*
 * Renders a list of homework attachments as clickable rows inside a given LinearLayout and, on a
 * tap, downloads the chosen file through MediaDownloadManager and opens it. Callers construct it,
 * optionally call setExpandSupport and setActivity, then call create, which draws either at most
 * two rows or all of them; expand later toggles between those counts. A row tap stops the app-wide
 * player, posts ATTACH_LOADING, builds a FoxMedia with path, URL and suffix and starts the
 * download. The weakly held DownloadListener then calls openAttachFile, which posts
 * ATTACH_LOADING_SUCCESS and, unless interrupted, plays audio in a dialog or hands other files to
 * FileUtils.
 */
package cn.com.belterix.clover.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.manager.MediaDownloadManager;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.media.FleafMediaPlayer;
import cn.com.belterix.homework.bean.HomeWorkAttachDTO;
import cn.com.belterix.tweet.entity.TweetItem;
import cn.com.belterix.util.CollectionUtils;
import com.tools.PhoneUtils;
import cn.com.belterix.util.StringUtils;

import com.media.FoxMedia;
import com.tools.FileUtils;
import com.tools.HttpUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class AttachLinearView {
	
	/**
	 * Message codes sent to mHandler: ATTACH_LOADING when a row is tapped, ATTACH_LOADING_SUCCESS
	 * when a downloaded file is about to be opened.
	 */
	public static final int ATTACH_LOADING = -1000;
	public static final int ATTACH_LOADING_SUCCESS = -1001;
	
	private HttpUtils mHttpUtils;  
	private LoadingDialog dialogLoading;
	private FoxMedia currFile;
	private MediaDownloadManager mediaDownloadManager;
	
	private ArrayList<HomeWorkAttachDTO> mAttachs;
	private LinearLayout mAttachLayout;
	
	private MediaPlayer mediaPlayer;
	private Dialog audioDialog;
	private String attachmentPath;
	/**
	 * Set true on each row tap and false when the audio dialog is dismissed or by
	 * interrupt(false); openAttachFile opens nothing while it is false.
	 */
	private boolean mInterrupt;
	
	private Context mContext;
	private Activity act;
	private Handler mHandler;
	private int mAttachIconSize;
	
	/**
	 * Read by expand: true means the next call shows every row, false means it shows at most two.
	 */
	private boolean flag = true;

	private boolean isExpandSupport = false;
	
	private MediaDownloadManager.OnMediaDownloadListener listener = new DownloadListener(this);
	
	public AttachLinearView(Context context, Handler handler, ArrayList<HomeWorkAttachDTO> attachs, LinearLayout attachLayout){
		this.mContext = context;
		this.mHandler = handler;
		this.mAttachs = attachs;
		this.mAttachLayout = attachLayout;
		this.dialogLoading = new LoadingDialog(this.mContext);
		this.dialogLoading.setCanceledOnTouchOutside(false);
		this.mediaDownloadManager = MediaDownloadManager.getInstance();
	}
	
	public void setExpandSupport(boolean isExpandSupport) {
		this.isExpandSupport = isExpandSupport;
	}

	/**
	 * Example with five attachments: the first call shows all five and flips flag to false, the
	 * second shows min(5, 2) = 2, and so on alternately, whatever init drew first.
	 */
	public void expand(){
		if(flag){
			fillView(mAttachs.size());
		}else{
			int attachSize = Math.min(mAttachs.size(), 2);
			fillView(attachSize);
		}
		
		flag = !flag;
	}
	
	public MediaDownloadManager getDownloadManager() {
		return mediaDownloadManager;
	}

	public void setActivity(Activity activity) {
		this.act = activity;
	}
	
	/**
	 * Must run after setExpandSupport, because init reads isExpandSupport; mHttpUtils supplies the
	 * host for non-CDN download URLs and attachIconSize is the icon's width and height in pixels.
	 */
	public void create(HttpUtils httpUtils, int attachIconSize){
		this.mHttpUtils = httpUtils;
		this.mAttachIconSize = attachIconSize;
		init();
	}
	
	/**
	 * Rebuilds the layout from scratch with rows for the first size attachments; each row's tag is
	 * its index into mAttachs, which the click listener uses, so size must not exceed
	 * mAttachs.size().
	 */
	private void fillView(int size) {
		mAttachLayout.removeAllViews();
		for(int i = 0; i < size; i++){
			String fileType = mAttachs.get(i).getSuffix();
			if(!StringUtils.isEmpty(fileType)){
				fileType = fileType.toLowerCase(Locale.getDefault());
			}
			
			RelativeLayout childLayout = new RelativeLayout(mContext);
			LayoutParams layoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			childLayout.setLayoutParams(layoutParams);
			
			ImageView attachIcon = new ImageView(mContext);
			LayoutParams attachIconParams = new LayoutParams(mAttachIconSize, mAttachIconSize);
			// RelativeLayout rules refer to sibling ids, so the icon gets i+1 and the size label
			// i+1000; for row 0 these are 1 and 1000, and the name is placed between them.
			attachIcon.setId(i+1);
			attachIconParams.setMargins(15, 5, 0, 0);
			attachIcon.setLayoutParams(attachIconParams);
			
			TextView attachFileSize = new TextView(mContext);
			attachFileSize.setId(i+1000);
			attachFileSize.setTextColor(Color.BLACK);
			LayoutParams attachFileSizeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			attachFileSizeParams.setMargins(0, 0, 10, 0);
			attachFileSizeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			attachFileSizeParams.addRule(RelativeLayout.CENTER_VERTICAL);
			// An empty size falls back to "0" before Long.valueOf, so a missing size shows as a
			// formatted zero.
			attachFileSize.setText(FileUtils.formatFileSize(Long.valueOf(!StringUtils.isEmpty(mAttachs.get(i).getSize()) ? mAttachs.get(i).getSize() : "0")) + "");
			attachFileSize.setLayoutParams(attachFileSizeParams);
			
			TextView attachName = new TextView(mContext);
			attachName.setSingleLine(true);
			attachName.setEllipsize(TextUtils.TruncateAt.END);
			attachName.setTextColor(Color.BLACK);
			attachName.setMaxEms(14);
			LayoutParams attachNameParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			attachNameParams.addRule(RelativeLayout.RIGHT_OF, attachIcon.getId());
			attachNameParams.addRule(RelativeLayout.LEFT_OF, attachFileSize.getId());
			attachNameParams.setMargins(10, 0, 0, 0);
			attachNameParams.addRule(RelativeLayout.CENTER_VERTICAL);
			attachName.setLayoutParams(attachNameParams);
			attachIcon.setImageBitmap(UIhelper.getFileBm(mContext, fileType));
			
			View line = new View(mContext);
			LayoutParams lineParams = new LayoutParams(LayoutParams.FILL_PARENT, 1);
			lineParams.setMargins(10, 5, 10, 5);
			lineParams.addRule(RelativeLayout.BELOW, attachIcon.getId());
			line.setLayoutParams(lineParams);
			
			childLayout.addView(attachIcon);
			// A missing name is replaced by the current time in milliseconds and written back into
			// the DTO, so the click handler later also sees a non-empty name.
			if(StringUtils.isEmpty(mAttachs.get(i).getResourceName())){
				mAttachs.get(i).setResourceName(new Date().getTime()+"");
				attachName.setText(mAttachs.get(i).getResourceName()+"."+mAttachs.get(i).getSuffix());	
			}else{
				String suffix = "." + mAttachs.get(i).getSuffix();
				String resourceName = mAttachs.get(i).getResourceName();
				// The suffix is appended only when not already present: notes with suffix pdf
				// shows notes.pdf, while notes.pdf stays unchanged.
				if (null != resourceName && resourceName.endsWith(suffix)) {
					attachName.setText(resourceName);
				} else {
					attachName.setText(resourceName + suffix);	
				}
			}
			childLayout.addView(attachName);
			childLayout.addView(attachFileSize);
			childLayout.addView(line);
			childLayout.setTag(i);
			childLayout.setOnClickListener(new mAttachOnClickListener());
			mAttachLayout.addView(childLayout);
		}
	}
	
	private void init() {
		if(!CollectionUtils.isEmpty(mAttachs)){
			int attachSize = isExpandSupport ? Math.min(mAttachs.size(), 2) : mAttachs.size();
			fillView(attachSize);
		}
	}
	
	/**
	 * The handler always gets ATTACH_LOADING_SUCCESS, but the file is opened only if no interrupt
	 * has happened since the tap.
	 */
	private void openAttachFile(FoxMedia foxMedia){
		mHandler.sendEmptyMessage(ATTACH_LOADING_SUCCESS);
		if(mInterrupt) {
			// Only the exact strings amr, mp3 and wav go to the built-in player; the dialog and
			// playback are posted through act, so setActivity must have been called first.
			if( "amr".equals(foxMedia.getSuffix()) || "mp3".equals(foxMedia.getSuffix()) || "wav".equals(foxMedia.getSuffix()) ){
			   attachmentPath = foxMedia.getUri();
			   act.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						showAudioDialog();
						playAudio();
					}
				}); 
			   
			}else{

				// A missing file or no app able to open it shows a short warning instead.
				try {
					FileUtils.openFile(foxMedia.getUri(), mContext);
				} catch (FileNotFoundException e) {
					FoxToast.showWarning(mContext,R.string.ex_file_not_found,Toast.LENGTH_SHORT);
				}catch (ActivityNotFoundException e) {
					FoxToast.showWarning(mContext,R.string.ex_file_not_open,Toast.LENGTH_SHORT);
				}
			}
		}
	}
	
	/**
	 * Creates the player once and reuses it; a call while playing stops playback instead of
	 * restarting. reset returns the player to the idle state, which MediaPlayer requires before a
	 * new data source is set.
	 */
	private void playAudio() {
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					stopAudio();
					if(audioDialog != null)audioDialog.dismiss();
				}
			});
			mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					// Returning false makes MediaPlayer also call the completion listener, which
					// stops playback.
					if(audioDialog != null)audioDialog.dismiss();
					return false;
				}
			});
		}

		if (mediaPlayer.isPlaying()) {
			stopAudio();
		} else {
			try {
				mediaPlayer.reset();
				PhoneUtils.playAudio(mediaPlayer, attachmentPath);
			} catch (IllegalArgumentException e) {
				stopAudio();
				e.printStackTrace();
			} catch (SecurityException e) {
				stopAudio();
				e.printStackTrace();
			} catch (IllegalStateException e) {
				stopAudio();
				e.printStackTrace();
			} catch (IOException e) {
				// Dismissing the dialog also runs its dismiss listener, which clears mInterrupt
				// and stops the player.
				FoxToast.showWarning(mContext, R.string.ex_audio_is_broken, Toast.LENGTH_SHORT);
				if(audioDialog != null)audioDialog.dismiss();
				e.printStackTrace();
			}
		}
	}
	
	public void stopAudio() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
		}
	}

	/**
	 * Stops the app-wide player from AppContext so it and an attachment do not play at the same
	 * time.
	 */
	private void stopFirstAudio() {
		if (getMediaPlayerInstance().isPlaying())
			getMediaPlayerInstance().stop();
	}
	
	private FleafMediaPlayer<TweetItem> getMediaPlayerInstance(){
		return AppContext.getInstance().getOpenMediaPlayer();
	}
	
	public void interrupt(boolean boo) {
		this.mInterrupt = boo;
	}
	
	/**
	 * The dialog is built once and reused, with its listeners reattached on every show; any
	 * dismissal clears mInterrupt and stops audio.
	 */
	private void showAudioDialog(){
		if (audioDialog == null) {
			audioDialog = new Dialog(act, R.style.Updatedialog);
			audioDialog.setContentView(R.layout.dialog_playing_attach_audio);
			audioDialog.setCanceledOnTouchOutside(false);
		}
		audioDialog.findViewById(R.id.btn_dialog_playing_audio_stop)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						audioDialog.dismiss();
					}
				});
		audioDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				mInterrupt = false;
				stopAudio();
			}
		});
		audioDialog.show();
	}
	
	/**
	 * The WeakReference means the manager holding this listener does not keep the view and its
	 * Context reachable; callbacks after the view is collected do nothing.
	 */
	private static class DownloadListener implements MediaDownloadManager.OnMediaDownloadListener<FoxMedia> {
		
		private WeakReference<AttachLinearView> reference;
		
		private DownloadListener(AttachLinearView view) {
			this.reference = new WeakReference<AttachLinearView>(view);
		}
		
		@Override
		public void onMediaDownloaded(FoxMedia foxMedia) {
			if(reference.get() != null){
				// A finished download is opened only if a file exists at its URI path.
				File file = new File(foxMedia.getUri());
				if (file.exists()) {
					reference.get().openAttachFile(foxMedia);
				}
			}
			
		}

		@Override
		public void onMediaAlreadyExist(FoxMedia foxMedia) {
			if(reference.get() != null)
				reference.get().openAttachFile(foxMedia);
		}
	}
	
	public void destroyDownload() {
		if(mediaDownloadManager != null) mediaDownloadManager.cancelDownload(0);
	}
	
	class mAttachOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			stopFirstAudio();
			mHandler.sendEmptyMessage(ATTACH_LOADING);
			mInterrupt = true;
			if(mAttachs != null) {
				// The tag is the row index set in fillView.
				int position = (Integer)v.getTag();
				HomeWorkAttachDTO attach = mAttachs.get(position);
				if("link".equals(attach.getFileType())){
					UIhelper.goToWebView(mContext, attach.getSuffix(), attach.getResourceName());
				}else {
					currFile = attach.toFoxMedia();
					// The local name drops the last extension and appends the attachment id:
					// notes.pdf with id 42 becomes notes_42, so attachments sharing a name get
					// distinct files.
					String name = attach.getResourceName();
					String srcName = name;
					if (name.lastIndexOf(".") != -1) {
						srcName = name.substring(0, name.lastIndexOf("."));
					}
					currFile.setFileName(srcName + "_" + attach.getId());
					if("audio".equals(attach.getFileType())){
						currFile.setFilePath(Constants.buildFilePath());
						// A non-empty transPath selects the transcoded copy on the CDN, saved as
						// mp3; otherwise the source file comes from the server host with its own
						// suffix.
						if(!StringUtils.isEmpty(attach.getTransPath())){
							currFile.setUrl(Constants.buildAttachCDNUrl(attach));
							currFile.setSuffix("mp3");
						}else{
							currFile.setUrl(Constants.buildFileUrl(mHttpUtils.getHost(), (String) currFile.obj));
							currFile.setSuffix(attach.getSuffix());
						}
					}else if("video".equals(attach.getFileType())){
						currFile.setFilePath(Constants.buildFilePath());
						// Same choice as for audio, with the transcoded copy saved as mp4.
						if(!StringUtils.isEmpty(attach.getTransPath())){
							currFile.setUrl(Constants.buildAttachCDNUrl(attach));
							currFile.setSuffix("mp4");
						}else{
							currFile.setUrl(Constants.buildFileUrl(mHttpUtils.getHost(), (String) currFile.obj));
							currFile.setSuffix(attach.getSuffix());
						}
					}else{
						// Other types are given no suffix here and always load from the server
						// host.
						currFile.setFilePath(Constants.buildFilePath());
						currFile.setUrl(Constants.buildFileUrl(mHttpUtils.getHost(), (String) currFile.obj));
					}
					// The listener is registered before the download starts so its callbacks reach
					// this view.
					mediaDownloadManager.setOnMediaDownloadListener(listener);
					mediaDownloadManager.download(currFile);
				}
			}
		}
	}

}
