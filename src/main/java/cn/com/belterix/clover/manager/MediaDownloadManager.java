/*
 * Downloads media over HTTP into local storage and reports results to weakly held listeners.
 * Callers take an instance from getInstance(), set listeners, then call download or
 * downloadNoCache. An existing local file short-circuits with onMediaAlreadyExist; otherwise a
 * Task is queued on a static executor. Each Task runs an OkHttp GET, rejects non-200 replies,
 * checks that the target name stays inside the save directory, and writes the stream through
 * FileUtils. Failures go out only when the media listener implements OnVoiceDownloadListener;
 * success goes to onMediaDownloaded.
 */
package cn.com.belterix.clover.manager;

import cn.com.belterix.chat.bean.XmppMsg;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.util.LogUtils;
import cn.com.belterix.util.StringUtils;

import com.media.FoxMedia;
import com.tools.FileUtils;

import http.OkHttpUtils;
import http.request.OkRequest;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import okhttp3.Response;

public class MediaDownloadManager {

	private static final String TAG = MediaDownloadManager.class.getSimpleName();
	
	private static MediaDownloadManager mediaDownloadManager;
	private static ExecutorService singleThread;
	private static ExecutorService pool;
	/**
	 * Listeners are held weakly, so one with no other strong reference may be collected, and its
	 * callbacks are then skipped.
	 */
	private WeakReference<OnMediaDownloadListener> onMediaDownloadListenerRef;
	private WeakReference<onFilesListener> onFilesListenerRef;
	private WeakReference<FileUtils.OnFileSaveListener> onFileSaveListenerRef;
	private WeakReference<FileUtils.OnFileDownloadListener> onFileDownloadListenerRef;
	/**
	 * Written by every running Task from executor threads and read by destroy().
	 */
	private OkRequest request;
	
	public void setOnFilesListener(onFilesListener onFilesListener) {
		this.onFilesListenerRef = new WeakReference<onFilesListener>(onFilesListener) ;
	}

	public ExecutorService getXmppFileLoader(){
		return singleThread;
	}

	private MediaDownloadManager(){}
	
	/**
	 * Each call builds a new instance and replaces the static field, so listeners and the request
	 * field belong to that instance alone, while both executors are static and shared.
	 */
	public static MediaDownloadManager getInstance(){
		mediaDownloadManager = new MediaDownloadManager();
		return  mediaDownloadManager;
	}
	
	/**
	 * 音频文件下载完毕回调监听
	 *
	 *
	 */
	public interface OnMediaDownloadListener<T>{

		void onMediaAlreadyExist(T media);
		void onMediaDownloaded(T media);

	}

	/**
	 * Task reports failures only when the registered media listener implements this subinterface.
	 */
	public interface OnVoiceDownloadListener<T> extends OnMediaDownloadListener<T>{
		void onVoiceDownloadFailed(T media);
	}

	public interface onFilesListener {
		/**
		 * 音频页面UI绘制  => 转圈动画设置, 最好放在下载前, 应该同步操作
		 * @param uuid
		 */
		void onFileDownloadStart(String uuid);
	}

	/**
	 * Returns null after notifying onMediaAlreadyExist when the message's local path already
	 * exists; otherwise returns the Future of the queued Task.
	 */
	public Future<?> download(XmppMsg xMsg){
		if(!StringUtils.isEmpty(xMsg.getLocalPath())) {
			File file = new File(xMsg.getLocalPath());
			if(file.exists()) {
				if(onMediaDownloadListenerRef != null && onMediaDownloadListenerRef.get() != null){
					onMediaDownloadListenerRef.get().onMediaAlreadyExist(xMsg);
				}
				return null;
			}
		}
		// XmppMsg downloads run one at a time on a lazily created single thread. FoxMedia
		// downloads share a lazily created pool of five threads. Both are shared by every
		// instance that getInstance() returns.
		if(singleThread == null) {
			singleThread = Executors.newSingleThreadExecutor();
		}
		return singleThread.submit(new Task(xMsg));
	} 
	
	/**
	 * getDownloadFile rewrites the media's file name and URI before the Task constructor reads
	 * them, so this order must be kept.
	 */
	public void download(FoxMedia foxMedia){
		File file = getDownloadFile(foxMedia);
		if(file.exists()){
			if(onMediaDownloadListenerRef != null && onMediaDownloadListenerRef.get() != null){
				onMediaDownloadListenerRef.get().onMediaAlreadyExist(foxMedia);
			}
			return;
		}
		if (pool == null) {
			pool = Executors.newFixedThreadPool(5);
		}
		pool.submit(new Task(foxMedia));
	}

	/**
	 * Deletes any file already at the target path so the download always goes to the network; the
	 * delete result is not checked.
	 */
	public void downloadNoCache(FoxMedia foxMedia){
		File file = getDownloadFile(foxMedia);
		if(file.exists()){
			file.delete();
		}
		if (pool == null) {
			pool = Executors.newFixedThreadPool(5);
		}
		pool.submit(new Task(foxMedia));
	}
	
	/**
	 * Example: filePath "/a/", empty file name, id "42", suffix "mp3", and getExt finds no
	 * extension; the name becomes "42.mp3" and the URI "/a/42.mp3". The path is concatenated
	 * directly, so it needs a trailing separator.
	 */
	private File getDownloadFile(FoxMedia foxMedia) {
		String currentFileSavePath = foxMedia.getFilePath();
		String currentFileSaveName = foxMedia.getFileName();
		
		if(StringUtils.isEmpty(currentFileSaveName)){
			currentFileSaveName = foxMedia.getId();
		}
		
		//不带后缀
		String ext = FileUtils.getExt(currentFileSaveName);
		if(StringUtils.isEmpty(ext)){
			String name = currentFileSaveName;
			currentFileSaveName = name+"."+foxMedia.suffix;
		}
		foxMedia.setFileName(currentFileSaveName);
		foxMedia.setUri(currentFileSavePath+foxMedia.getFileName());
		return new File(foxMedia.getUri());
	}

	/**
	 * Cancels through destroy(), which acts on the whole pool and the latest request rather than
	 * on one download.
	 */
	public void cancelDownload(int index) {
		this.destroy();
	}

	public void start()
	{
	}

	/**
	 * Acts only on the shared FoxMedia pool; the XmppMsg executor is unaffected.
	 */
	public boolean isStop(){
		return this.pool.isShutdown();
	}

	public void stop(){
		this.pool.shutdown();
	}

	/**
	 * The shared pool is shut down (downloads already handed to it still run) and dropped, so the
	 * next FoxMedia download creates a new one. The single-thread executor is left running. Only
	 * the most recent task's request is cancelled, because each task overwrites the shared field.
	 */
	public void destroy(){
		if(this.pool != null){
			this.pool.shutdown();
			this.pool = null;
		}
		if(this.request != null){
			request.cancel();
		}
	}
	
	/**
	 * One download job: the FoxMedia and XmppMsg constructors fill url, directory and name, and
	 * taskAction records which source object the callbacks receive.
	 */
	class Task implements Runnable{
		
		private int taskAction;//0-下载文件&语音 1=语音专用下载(语音聊天单独处理的地方)
		private String url;
		private String savePath;
		private String saveName;
		private FoxMedia foxMedia;
		private XmppMsg voiceMsg;
		private long totalLength;
		
		public Task(FoxMedia foxMedia){
			this(foxMedia.getUrl(), foxMedia.getFilePath(), foxMedia.getFileName());
			this.foxMedia = foxMedia;
			this.taskAction = 0;
		}

		public Task(XmppMsg voiceMsg){
			// Directory messages are saved as a zip: a message named "docs" with isDirectory()
			// true is written as "docs.zip" under Constants.buildFilePath().
			this(voiceMsg.getSource(), Constants.buildFilePath(), (voiceMsg.isDirectory() ?  voiceMsg.getName()+".zip":voiceMsg.getName()));
			this.voiceMsg = voiceMsg;
			this.taskAction = 1;
		}
		
		public Task(String url, String savePath, String saveName) {
			this.url = url;
			this.savePath= savePath;
			this.saveName = saveName;
			File dir = new File(savePath);
			// Creates the save directory on the caller's thread, before the task is queued, so the
			// write in run() has a parent; the mkdirs result is ignored.
			if(dir != null && !dir.exists()) dir.mkdirs();
		}

		@Override
		public void run() {
			FileUtils.OnFileSaveListener fileSaveListener = null;

			// Fires before the request so the UI can mark the item; it passes voiceMsg's uuid.
			if(onFilesListenerRef != null && onFilesListenerRef.get() != null) {
				onFilesListenerRef.get().onFileDownloadStart(voiceMsg.getUuid());
			}

			// Replaces the manager's shared request field, so destroy() can cancel this request
			// until another task replaces it.
			request = OkHttpUtils.get().url(url).build();

			Response response = null;
			try {
				response = request.synExecute();
			} catch (Exception e) {
				LogUtils.e(e.getMessage());
				if (onMediaDownloadListenerRef.get() instanceof OnVoiceDownloadListener) {
					OnVoiceDownloadListener temp = (OnVoiceDownloadListener) onMediaDownloadListenerRef.get();
					if (taskAction == 0) {
						temp.onVoiceDownloadFailed(this.foxMedia);
					} else {
						temp.onVoiceDownloadFailed(this.voiceMsg);
					}
				}
				// no response to continue with
				return;
			}

			
			// Any status other than 200 closes the body and counts as a failure, so a 206 partial
			// reply fails too.
			if(response.code() != HttpURLConnection.HTTP_OK){
				response.body().close();
				if (onMediaDownloadListenerRef.get() instanceof OnVoiceDownloadListener) {
					OnVoiceDownloadListener temp = (OnVoiceDownloadListener) onMediaDownloadListenerRef.get();
					if (taskAction == 0) {
						temp.onVoiceDownloadFailed(this.foxMedia);
					} else {
						temp.onVoiceDownloadFailed(this.voiceMsg);
					}
				}
				return;
			}
			// OkHttp gives -1 when no length is sent; that aborts only for voice listeners, and
			// otherwise -1 is passed to the progress listener and the writer.
			totalLength = response.body().contentLength();

			if(-1 == totalLength && onMediaDownloadListenerRef.get() instanceof OnVoiceDownloadListener){
				response.body().close();
				OnVoiceDownloadListener temp = (OnVoiceDownloadListener) onMediaDownloadListenerRef.get();
				if (taskAction == 0) {
					temp.onVoiceDownloadFailed(this.foxMedia);
				} else {
					temp.onVoiceDownloadFailed(this.voiceMsg);
				}
				return;
			}

			if(onFileDownloadListenerRef != null && onFileDownloadListenerRef.get() != null){
				onFileDownloadListenerRef.get().onFileDownloading(totalLength);
			}

			try {
				InputStream in = response.body().byteStream();

				// A null stream aborts only for voice listeners; otherwise it goes on to
				// persistFileToSdCard.
				if (in == null && onMediaDownloadListenerRef.get() instanceof OnVoiceDownloadListener) {
					response.body().close();
					OnVoiceDownloadListener temp = (OnVoiceDownloadListener) onMediaDownloadListenerRef.get();
					if (taskAction == 0) {
						temp.onVoiceDownloadFailed(this.foxMedia);
					} else {
						temp.onVoiceDownloadFailed(this.voiceMsg);
					}
					return;
				}

				// Rejects names that resolve outside savePath, such as "../x"; the IOException
				// lands in the catch below and is reported as a failed download.
				if (saveName != null && !isInsideSavePath()) {
					throw new IOException("Invalid file name: " + saveName);
				}

				// Messages of type 2 are written with no save listener; all others use the
				// registered one, or null if none was set.
				if(voiceMsg != null && 2 == voiceMsg.getMessageType()){
					FileUtils.persistFileToSdCard(savePath, saveName, in, totalLength, null);
				} else {
					FileUtils.persistFileToSdCard(savePath, saveName, in, totalLength, onFileSaveListenerRef != null ? onFileSaveListenerRef.get() : fileSaveListener);
				}
			} catch (Exception e) {
				response.body().close();
				if (onMediaDownloadListenerRef.get() instanceof OnVoiceDownloadListener) {
					OnVoiceDownloadListener temp = (OnVoiceDownloadListener) onMediaDownloadListenerRef.get();
					if (taskAction == 0) {
						temp.onVoiceDownloadFailed(this.foxMedia);
					} else {
						temp.onVoiceDownloadFailed(this.voiceMsg);
					}
				}
				return;
			}

			// Closes the body after a successful write; each failure branch above closes it before
			// returning.
			response.body().close();

			// Passes back the source object that matches taskAction: the FoxMedia for 0, the
			// XmppMsg for 1.
			if(onMediaDownloadListenerRef != null && onMediaDownloadListenerRef.get() != null){
				if(taskAction == 0){
					onMediaDownloadListenerRef.get().onMediaDownloaded(foxMedia);
				} else {
					onMediaDownloadListenerRef.get().onMediaDownloaded(voiceMsg);
				}
			}
		}

		private boolean isInsideSavePath() throws IOException {
			File base = new File(savePath).getCanonicalFile();
			File target = new File(base, saveName).getCanonicalFile();
			// Compares canonical paths, so ".." and symlinks are resolved first; the trailing
			// separator keeps base "/d/a" from accepting "/d/ab/f" as inside.
			String prefix = base.getPath().endsWith(File.separator) ? base.getPath() : base.getPath() + File.separator;
			return target.getPath().startsWith(prefix);
		}
	}

	/**
	 * The same object also receives failures if it implements OnVoiceDownloadListener.
	 */
	public void setOnMediaDownloadListener(OnMediaDownloadListener onMediaDownloadListener){
		this.onMediaDownloadListenerRef = new WeakReference<OnMediaDownloadListener>(onMediaDownloadListener);
	}

	/**
	 * Returns this for chaining; this listener receives the content length before writing starts.
	 */
	public MediaDownloadManager setOnFileDownloadListener(FileUtils.OnFileDownloadListener onFileDownloadListener){
		this.onFileDownloadListenerRef = new WeakReference<FileUtils.OnFileDownloadListener>(onFileDownloadListener);
		return this;
	}

	public MediaDownloadManager setOnFileSaveListener(FileUtils.OnFileSaveListener onFileSaveListener){
		this.onFileSaveListenerRef = new WeakReference<FileUtils.OnFileSaveListener>(onFileSaveListener);
		return this;
	}

}
