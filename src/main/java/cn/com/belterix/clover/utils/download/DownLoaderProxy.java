/*
 * Tracks media downloads for chat messages. It wraps the MediaDownloadManager singleton and
 * reports progress and results to one registered observer. start hands a message to the manager
 * and keeps its Future in tasks, keyed by the message uuid. The listeners then drive the rest: a
 * start callback sets currentId and resets the byte count, size callbacks update the shared
 * counters, and the end callbacks remove the task. They also notify the observer and persist
 * progress or the local path. Directory downloads are unzipped on the app executor before FINISHED
 * is sent. All observer messages go through notifyDataSetChanged, whose first argument is an
 * OperatingStatus.
 */
package cn.com.belterix.clover.utils.download;

import cn.com.belterix.chat.bean.XmppMsg;
import cn.com.belterix.chat.db.XmppDbTool;
import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.manager.MediaDownloadManager;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.model.ThreadStatus;
import cn.com.belterix.clover.utils.upload.OperatingStatus;
import cn.com.belterix.util.ZipUtils;

import com.lidroid.xutils.db.DbException;
import com.tools.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

/**
 * 提供统一的后台下载,控制统一的view显示
 */
public class DownLoaderProxy {

    /**
     * Created on the first getDownloader call and reused afterwards.
     */
    private static DownLoaderProxy instance;
    private List<DownloadObserver> observers;
    private MediaDownloadManager downloader;
    /**
     * Keyed by message uuid. An entry lasts from a successful start until cancel or a finished,
     * already-existing or failed callback removes it.
     */
    private Map<String, Task> tasks;
    /**
     * These four fields describe a single current file, so progress is tracked for one download at
     * a time.
     */
    private long currFileLength = 0; //当前文件已经下载好了的大小
    private long currFileTotalLength = 0; //当前文件总大小
    private int oldProgress; //上次通知的下载进度
    private String currentId;//当前下载文件的Id

    private DownLoaderProxy() {
        tasks = new HashMap<>();
        observers = new ArrayList<>(2);
        downloader = MediaDownloadManager.getInstance();
    }

    public static DownLoaderProxy getDownloader() {
        if (instance == null) {
            instance = new DownLoaderProxy();
        }
        return instance;
    }

    /**
     * 分发数据给所有已注册的观察者
     */
    public void notifyDataSetChanged(Object... endData) {
        for (DownloadObserver observer : observers) {
            observer.statusChanged(endData);
        }
    }

    /**
     * 取消加载已经在缓冲队列的线程
     */
    public void cancel(XmppMsg bean) {
        // Only cancels a tracked task whose Future is still running. cancel(true) may interrupt
        // the worker thread, and the entry is then dropped.
        if (tasks.containsKey(bean.getUuid()) && !tasks.get(bean.getUuid()).getFuture().isDone()) {
            tasks.get(bean.getUuid()).getFuture().cancel(true);
            tasks.remove(bean.getUuid());
        }
    }

    /**
     * Returns the live map, so changes made by callers affect tracking here.
     */
    public Map<String, Task> getAllTask() {
        return tasks;
    }

    /**
     * 返回当前下载文件的Id
     */
    public String getDownloadId() {
        return currentId;
    }

    /**
     * Future of the download, last percentage and thread state for one message. Progress starts at
     * 0 and status at PENDING.
     */
    public class Task {

        Future<?> future;
        int progress;
        ThreadStatus status;

        Task(Future<?> future, int progress, ThreadStatus status) {
            this.future = future;
            this.progress = progress;
            this.status = status;
        }

        public Future<?> getFuture() {
            return future;
        }

        public int getProgress() {
            return progress;
        }

        public void setProgress(int progress) {
            this.progress = progress;
        }

        public ThreadStatus getStatus() {
            return status;
        }

        public void setStatus(ThreadStatus status) {
            this.status = status;
        }
    }

    /**
     * 开始下载,无网络时直接回调下载失败
     */
    public void start(XmppMsg mHomeWork) {
        // With no network, the failure listener is called directly. The observer then sees ERRED
        // and the message's progress is stored as -1, just as for a real failure.
        if (!AppContext.getInstance().isNetworkConnected()) {
            onMediaDownloadListener.onVoiceDownloadFailed(mHomeWork);
            return;
        }
        // A uuid that is already tracked is ignored, so repeated taps do not start a second
        // download.
        if (!tasks.containsKey(mHomeWork.getUuid())) {
            // The listeners are set again on the shared manager at each start, because it holds
            // only one of each.
            downloader.setOnFileDownloadListener(onFileDownloadListener);
            downloader.setOnFileSaveListener(onFileSaveListener);
            downloader.setOnMediaDownloadListener(onMediaDownloadListener);
            downloader.setOnFilesListener(onFilesListener);

            Future<?> f = downloader.download(mHomeWork);
            // A null Future leaves nothing tracked, so a later start for the same message tries
            // again.
            if (f != null) {
                Task task = new Task(f, 0, ThreadStatus.PENDING);
                tasks.put(mHomeWork.getUuid(), task);
            }
        }
    }

    /**
     * Ids with no task, such as already-removed ones, are ignored.
     */
    private void setStatus(String id, ThreadStatus status) {
        Task mTask = tasks.get(id);
        if (mTask == null) {
            return;
        }
        mTask.setStatus(status);
    }

    /**
     * 注册观察者,只保留最新注册的一个,用于实时更新UI显示
     */
    public void registerDownloadObserver(DownloadObserver observer) {
        // Clearing first means only the most recent observer gets updates. An earlier screen is
        // dropped without being told.
        observers.clear();
        observers.add(observer);
    }

    public void deregisterDownloadObserver(DownloadObserver observer) {
        if (observers.contains(observer)) {
            observers.remove(observer);
        }
    }

    private MediaDownloadManager.onFilesListener onFilesListener = new MediaDownloadManager.onFilesListener() {

        @Override
        public void onFileDownloadStart(String uuid) {
            // Marks the task RUNNING and points the shared counters at this uuid. This must happen
            // before saving callbacks arrive, or progress is credited to the previous id.
            setStatus(uuid, ThreadStatus.RUNNING);
            currFileLength = 0L;
            currentId = uuid;
        }
    };

    private FileUtils.OnFileDownloadListener onFileDownloadListener = new FileUtils.OnFileDownloadListener() {

        @Override
        public void onFileDownloading(long fileSizeTotal) {
            //初始化当前文件总大小
            currFileTotalLength = fileSizeTotal;
        }
    };

    /**
     * 每次保存一段数据后回调,累加已下载大小并更新进度
     */
    private FileUtils.OnFileSaveListener onFileSaveListener = new FileUtils.OnFileSaveListener() {

        // The percentage is (bytes so far * 100) / total, computed in long before the cast. With a
        // total of 2048 and chunks adding up to 512 it is 25. The task and observer are updated
        // only when the value changes from the last one sent, so one notification is sent per
        // percent step.
        @Override
        public void onFileSaving(long fileSizeEverySave) {
            //累加当前文件下载大小
            currFileLength += fileSizeEverySave;
            if (currFileLength > 0) { //当前文件下载大小超过0了
                //更新进度
                int r = (int) (currFileLength * 100 / currFileTotalLength);
                if (r != oldProgress) {//与当前任务的不相同，要进行更新进度
                    if (tasks.containsKey(currentId)) {
                        tasks.get(currentId).setProgress(r);
                    }
                    //更新进度显示
                    notifyDataSetChanged(OperatingStatus.RUNNING, r);
                    oldProgress = r;
                }
            }
        }
    };


    private MediaDownloadManager.OnVoiceDownloadListener<XmppMsg> onMediaDownloadListener = new MediaDownloadManager.OnVoiceDownloadListener<XmppMsg>() {

        @Override
        public void onMediaDownloaded(XmppMsg o) {
            // The task is removed before anything else, so start may run again for this uuid.
            tasks.remove(o.getUuid());
            if (o.isDirectory()) {
                // For a directory, FINISHED is sent only after the unzip succeeds.
                unZipFile(o);
            } else {
                notifyDataSetChanged(OperatingStatus.FINISHED, o);
                String filePath = Constants.buildFilePath();
                String localPath = filePath + o.getName();
                // The stored local path is updated only when name joined to the folder resolves
                // inside that folder.
                if (isInsideFolder(filePath, localPath)) {
                    XmppDbTool.getInstance(null).updateLocalPath(o.getUserid(), o.getUuid(), localPath);
                }
            }
        }

        @Override
        public void onMediaAlreadyExist(XmppMsg o) {
            tasks.remove(o.getUuid());
            // An already-present file is reported as PENDING, not FINISHED.
            notifyDataSetChanged(OperatingStatus.PENDING, o);
        }

        @Override
        public void onVoiceDownloadFailed(XmppMsg o) {
            tasks.remove(o.getUuid());
            notifyDataSetChanged(OperatingStatus.ERRED, o);
            // The database is written only when progress is not already -1, which avoids repeated
            // writes for the same failure.
            if (o.getProgress() != -1) {
                o.setProgress(-1);
                try {
                    XmppDbTool.getInstance(null).updateMsg(o, "progress");
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    public interface DownloadObserver {
        /**
         * 用于更新UI界面的方法,供不同的view选择性更新
         */
        void statusChanged(Object... endData);
    }

    /**
     * 下载完成，解压
     */
    private void unZipFile(final XmppMsg msg) {
        // Runs on the app executor, so the database update and FINISHED notification happen on
        // that worker thread, not the caller's.
        AppContext.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                String filePath = Constants.buildFilePath();
                String srcFileFullPath = filePath + msg.getName() + ".zip";
                String desFileFullPath = filePath + msg.getName();
                // Both the archive and the target must resolve inside the download folder.
                // Otherwise the unzip is skipped and no status is sent.
                if (!isInsideFolder(filePath, srcFileFullPath) || !isInsideFolder(filePath, desFileFullPath)) {
                    return;
                }
                boolean flag = ZipUtils.unZip(srcFileFullPath, desFileFullPath);
                // If the unzip fails, no status is sent, and the task has already been removed.
                if (flag) {
                    //删除zip文件
                    FileUtils.deleteFile(srcFileFullPath);
                    msg.setProgress(100);
                    msg.setLocalPath(Constants.buildFilePath() + msg.getName());
                    try {
                        XmppDbTool.getInstance(null).updateMsg(msg, "progress", "localPath");
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    notifyDataSetChanged(OperatingStatus.FINISHED, msg);
                }
            }
        });
    }

    /**
     * 判断路径是否位于指定目录之内
     */
    private static boolean isInsideFolder(String folder, String path) {
        // Both paths are made canonical, and the folder gets a trailing separator. For a folder of
        // /sdcard/app/files, "/sdcard/app/files2/a" fails the prefix test, and a name of "../x"
        // resolves to /sdcard/app/x and also fails. An IOException counts as outside.
        try {
            String base = new File(folder).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

}
