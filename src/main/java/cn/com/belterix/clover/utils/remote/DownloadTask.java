/*
 * Downloads one remote file on an AsyncTask background thread into a temporary file in the target
 * folder, then renames it to the final name. The owning RemoteJob supplies the URL, folder, name,
 * suffix and mode from its ClassFileDTO. The job receives the total and loaded byte counts for
 * progress, and is told of the start, end or error through its notify methods. The job's cancel
 * flag is read between chunks.
 */
package cn.com.belterix.clover.utils.remote;

import android.os.AsyncTask;

import cn.com.belterix.clover.manager.dto.ClassFileDTO;
import cn.com.belterix.util.StringUtils;

import http.OkHttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Response;

public class DownloadTask extends AsyncTask<Object, Object, Void> {

	private RemoteJob mJob;
	private String url;
	private String savePath;
	private String saveName;
	private int model;
	private String suffix;

	public DownloadTask(RemoteJob job) {
		this.mJob = job;
		ClassFileDTO classfile = job.getClassFile();
		this.model = classfile.getModelId();
		this.url = classfile.getUrl();
		this.savePath = classfile.getSavePath();
		this.saveName = classfile.getSaveName();
		this.suffix = classfile.getSuffix();
	}

	/**
	 * 下载文件
	 */
	public void downloadFile() {
		Response response = null;
		// These four modes ask for an uncompressed body, send an old browser user agent and drop
		// any Authorization header; every other mode sends only a different user agent.
		if(model == RemoteJob.ENGLISH_FILE
				|| model == RemoteJob.IFLYTEK_ONLINE_DISK_MODE
				|| model == RemoteJob.CLOUD_WEIKE_MODE
				|| model == RemoteJob.CLOUD_BEIKE_MODE) {
			try {
				response = OkHttpUtils.get()
					.url(url)
					.addHeader("Accept-Encoding", "identity")
					.addHeader("User-Agent", "Mozilla/4.0 (compatible; MSIE 5.0; Windows NT; DigExt)")
					.removeHeader("Authorization")
					.build()
					.synExecute();
			} catch (IOException e) {
				mJob.notifyErro();
				return;
			}
		}else{
			try {
				response = OkHttpUtils.get()
					.url(url)
					.addHeader("User-Agent", "Mozilla/5.0 (compatible; MSIE 7.0; Windows NT 5.1)")
					.build()
					.synExecute();
			} catch (IOException e) {
				mJob.notifyErro();
				return;
			}
		}
		// Any status other than 200 ends the download as an error before the body is read.
		if (response.code() != 200) {
			mJob.notifyErro();
			return;
		}
		mJob.setTotalSize(response.body().contentLength());
		// When the server gives no usable length, the download goes on only if a non-empty
		// File-Mark header is present, and then uses the size stored in the DTO so progress can
		// still be computed.
		if(mJob.getTotalSize() <= 0) {
			String fileMark = response.header("File-Mark");
			if(StringUtils.isEmpty(fileMark)) {
				mJob.notifyErro();
				return;
			}else {
				mJob.setTotalSize(mJob.getClassFile().getSize());
			}
		}

		InputStream in = null;
		OutputStream os = null;
		try {
			in = response.body().byteStream();
			if (in == null) {
				mJob.notifyErro();
				return;
			}
			File file = new File(savePath);
			if (!file.exists()) {
				file.mkdirs();
			}
			// For saveName "lesson.mp4" with suffix "mp4", partial data goes to "lesson.tmp", the
			// same name RemoteManagerImpl deletes when a download is removed.
			String tempName = saveName.replace("." + suffix, "");
			File tempFile = new File(file, tempName + ".tmp");
			try {
				os = new FileOutputStream(tempFile);

				byte[] buffer = new byte[4096];
				int length = 0;
				do {
					length = in.read(buffer);
					// A cancel stops the copy after the current chunk; the end-of-stream read
					// breaks out before the loaded size is updated.
					if (length == -1 || mJob.isCancel()) {
						break;
					} else {
						os.write(buffer, 0, length);
					}
					mJob.setLoadedSize(mJob.getLoadedSize() + length);
				} while (true);
				os.flush();

				// A cancelled download keeps only the temporary file and sends no end notice.
				if (!mJob.isCancel()) {
					File meFile = new File(file, saveName);
					tempFile.renameTo(meFile);
					mJob.notifyLoadEnded();
				}
			} finally {
				if (os != null) {
					os.close();
					os = null;
				}
			}
		} catch (Exception e) {
			mJob.notifyErro();
		}
	}

	@Override
	protected Void doInBackground(Object... arg0) {
		downloadFile();
		return null;
	}

	@Override
	protected void onPreExecute() {
		mJob.notifyLoadStarted();
	}

}
