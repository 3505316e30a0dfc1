/*
 * Starts file-transfer jobs described by a ClassFileDTO passed in the start intent and tracks them
 * through the shared RemoteProvider queue. Each job is stamped with the host user id and queued.
 * Only jobs the provider accepts get the listener and are sent to an executor chosen by model id.
 * When a job ends, an upload success is announced through MsgObservable, or recorded as group
 * operate info. The service stops itself once the queued list is empty, and the first error
 * cancels every job still queued.
 */
package cn.com.belterix.clover.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Message;

import cn.com.belterix.chat.ChatUtils;
import cn.com.belterix.chat.bean.SysType;
import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.common.MsgObservable;
import cn.com.belterix.clover.manager.dto.ClassFileDTO;
import cn.com.belterix.clover.utils.remote.RemoteJob;
import cn.com.belterix.clover.utils.remote.RemoteJobListener;
import cn.com.belterix.clover.utils.remote.RemoteManager;
import cn.com.belterix.clover.utils.remote.RemoteProvider;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ClassFileTaskService extends Service{

	public static final String JOB_ENTRY = "job_entry";
	public static final String EXTRA_CLASS_FILE = "class_file_entry";
	/**
	 * Core size 0, at most 1 thread and an unbounded queue mean jobs on this executor run one at a
	 * time in submission order, and the idle thread exits after 60 seconds. Each of the three
	 * executors is separate, so jobs of different categories can run in parallel.
	 */
	private static ExecutorService exec = new ThreadPoolExecutor(
			0, 1, 60, TimeUnit.SECONDS,
			new LinkedBlockingQueue<Runnable>());
	private static ExecutorService opusExec = new ThreadPoolExecutor(0, 1, 60, TimeUnit.SECONDS,  
			new LinkedBlockingQueue<Runnable>());  
	private static ExecutorService groupExec = new ThreadPoolExecutor(0, 1, 60, TimeUnit.SECONDS,  
			new LinkedBlockingQueue<Runnable>());
	/**
	 * These statics are read once, when the class is first loaded, so AppContext.getInstance()
	 * must already return a ready instance with its remote manager by then.
	 */
	private static AppContext app = AppContext.getInstance();
	private static RemoteManager remoteManager = app.getRemoteManager();
	private static RemoteProvider remoteProvider = remoteManager.getRemoteProvider();
	/**
	 * Shared list that the listener checks to decide when the service can stop and which jobs to
	 * cancel on error.
	 */
	private static List<RemoteJob> queued = remoteProvider.getQueuedRemotes();
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent arrives when the system restarts the service, and there is no job to
		// rebuild from it.
		if(intent==null){
			return super.onStartCommand(intent, flags, startId);
		}else{
			ClassFileDTO classFile = (ClassFileDTO)intent.getSerializableExtra(EXTRA_CLASS_FILE);
			if(classFile != null){
				classFile.setUid(AppContext.getInstance().getHost().getId());
				RemoteJob job = new RemoteJob(startId, classFile, this);
				// When the provider refuses the job, it gets no listener and is never executed.
				if(remoteProvider.queueRemote(job)){
					job.setListener(jobListener);
					execu(job);
				}
			}
			// Not sticky, so jobs killed with the process are not restarted with a null intent.
			return START_NOT_STICKY;
		}
	}
	
	/**
	 * Routes a job to its serial executor by model id: class files, group files, and
	 * opus/online-disk uploads and single downloads each share one queue. Any other model id runs
	 * through the job's own task execute() instead of these executors. continueLoad also uses this
	 * routing, so a resumed job goes back to the same queue.
	 */
	private static void execu(RemoteJob job){
		switch(job.getClassFile().getModelId()){
			case RemoteJob.CLASS_FILE_MODE:
				job.executeOnExecutor(exec);
				break;
			case RemoteJob.GROUP_FILE_MODE:
				job.executeOnExecutor(groupExec);
				break;
			case RemoteJob.OPUS_ID:
			case RemoteJob.ONLINE_DISK_MODE_UPLOAD:
			case RemoteJob.ONLINE_DISK_MODE_DOWN_SINGLE:
				job.executeOnExecutor(opusExec);
				break;
			default:
				job.getTask().execute();
				break;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	private RemoteJobListener jobListener = new RemoteJobListener(){

		//task已经开始
		@Override
		public void remoteTaskStarted(RemoteJob job) {
		}

		//task已经完成
		@Override
		public void remoteTaskEnded(RemoteJob job) {
			// The provider is told the job completed before the null check, so it is called even
			// for a null job.
			remoteProvider.loadCompleted(job);
			if(job == null || job.getClassFile() == null){
				return;
			}
			ClassFileDTO info = job.getClassFile();
			// Only upload actions produce notifications; every other action goes straight to the
			// stop check.
			if("upload".equals(info.getAction())){
				Message message;
				switch(info.getModelId()){
				case RemoteJob.CLASS_FILE_MODE:
					message = new Message();
					message.what = MsgObservable.CLASS_FILE_UPLOAD_SUCCESS;
					message.obj = job;
					MsgObservable.getInstance().notifyMsgObservers(message);
					break;
				case RemoteJob.ONLINE_DISK_MODE_UPLOAD:
					message = new Message();
					message.what = MsgObservable.CLASS_FILE_UPLOAD_SUCCESS;
					message.obj = job;
					MsgObservable.getInstance().notifyMsgObservers(message);
					break;
				// Unlike the class-file and disk cases, this message carries no job object.
				case RemoteJob.OPUS_ID:
					message = new Message();
					message.what = MsgObservable.TYPE_ACTIVITY_OPUS_UPLOAD_SUCCESS;
					MsgObservable.getInstance().notifyMsgObservers(message);
					break;
				case RemoteJob.GROUP_FILE_MODE:
					ChatUtils builder = new ChatUtils();
					String tableType = SysType.DOCUMENT.getSysTypeValue();
					String operateContent = getString(R.string.upload_syn_success);
					Map<String,Object> map = info.getParamas();
					if(map != null){
						String id = map.get("forumId").toString();
						String groupName = map.get("groupName").toString();
						String fieldId = map.get("fieldId").toString();
						// Any fieldId other than "3" is appended after a colon: forumId 12 with
						// fieldId 5 gives "12:5", while fieldId 3 leaves "12".
						if(fieldId != null && !fieldId.equals("3")){
							id += ":" + fieldId;
						}
						builder.insertGroupOperateInfo(tableType, id, groupName, operateContent, null, 0);
						MsgObservable.getInstance().sendEmptyMessage(MsgObservable.TYPE_GROUP_INFO);
						break;
					}
					// With no params map, the method returns here and skips the stop check below.
					return;
				default:break;
				}
			}
			// The service stops only when no queued job remains, so a batch keeps it alive until
			// its last job ends.
			if(queued.size()==0){
				stopSelf();
			}
		}

		//task取消执行
		@Override
		public void remoteTaskCanceled(RemoteJob job) {
		}

		//出现错误取消全部执行
		@Override
		public void remoteTaskErro(RemoteJob job) {
			remoteProvider.loadErro(job);
			if(queued.size()==0){
				stopSelf();
			}else{
				// One failure cancels every remaining queued job with interruption allowed.
				for(RemoteJob remoteJob :queued){
					remoteJob.cancel(true);
				}
			}
		}
		
	};
	
	//继续上传
	public static void continueLoad(int modelId){
		// Only jobs of the given model id whose isCancel() is true are resumed. Each has its
		// progress reset to 0 and is routed again through execu.
		List<RemoteJob> stopQueued = remoteManager.getQueuedRemotes(modelId);
		for(RemoteJob job :stopQueued){
			if(job.isCancel()){
				job.cancel(false);
				job.setProgress(0);//0%
				execu(job);
			}
		}
	}
}
