/*
 * Runs one file upload for a RemoteJob off the UI thread. The constructor copies the URL, file
 * path and parameter map from the job's class-file DTO. onPreExecute reports the start on the UI
 * thread, and doInBackground calls uploadFile. uploadFile picks a post call by the DTO's model id,
 * feeds progress into the job, and hands the server response or an error back to it.
 */
package cn.com.belterix.clover.utils.remote;

import android.os.AsyncTask;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.manager.dto.ClassFileDTO;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.exception.HttpException;
import cn.com.belterix.util.StringUtils;

import com.tools.HttpUtils;

import http.WebCallback;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class UploadTask extends AsyncTask<Object, Object, Void> {

	private RemoteJob mJob;
	private HttpUtils httpUtils;

	private String url;
	private String filePath;
	private Map<String, Object> params;

	String serverResponse = null;

	public UploadTask(RemoteJob job) {
		mJob = job;

		ClassFileDTO classFile = mJob.getClassFile();

		url = classFile.getUrl();
		filePath = classFile.getFilePath();
		params = classFile.getParamas();

		// Model id 1 adds a generated uuid entry to the parameter map before any upload runs.
		if (1 == classFile.getModelId()) {
			params.put("uuid", StringUtils.getUUID());
		}

		httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
	}

	public void uploadFile() {

		Map<String, File> files = new HashMap<String, File>();
		try {
			// Model id 14 sends the file under the fixed field name attach, with User-Agent and
			// Authorization headers. Other ids use the file path itself as the field name and send
			// no extra headers.
			if (14 == mJob.getClassFile().getModelId()) {
				files.put("attach", new File(filePath));

				Map<String, String> header = new HashMap<String, String>();

				String userInfo = AppContext.getInstance().getUserAgent();

				header.put("User-Agent", userInfo);
				header.put("Authorization", Constants.leXueToken);

				serverResponse = httpUtils.commonPostWithProgress(url, params, files,
						new WebCallback.SimpleCallback<Object>() {
							@Override
							public boolean onProgress(long total, long current) {
								// Total is set before loaded so the job has a size to divide by
								// when it computes its percent.
								mJob.setTotalSize(total);
								mJob.setLoadedSize(current);
								return !mJob.isCancel();
							}
						}, mJob, header);
			} else {
				// 以文件路径作为上传文件的键
				files.put(filePath, new File(filePath));
				serverResponse = httpUtils.postWithProgress(url, params, files,
						new WebCallback.SimpleCallback<Object>() {
							@Override
							public boolean onProgress(long total, long current) {

								mJob.setTotalSize(total);
								mJob.setLoadedSize(current);
								return !mJob.isCancel();
							}
						}, mJob);
			}

			mJob.setUploadResult(serverResponse);
			mJob.notifyLoadEnded();

		} catch (HttpException e) {
			// An HttpException whose message is thread interrupted is not reported as an error;
			// any other message goes to notifyErro.
			if (!"thread interrupted".equals(e.getMessage()))
				mJob.notifyErro();
		}
	}

	@Override
	protected void onPreExecute() {

		mJob.notifyLoadStarted();
	}

	@Override
	protected Void doInBackground(Object... params) {

		uploadFile();
		return null;
	}

}
