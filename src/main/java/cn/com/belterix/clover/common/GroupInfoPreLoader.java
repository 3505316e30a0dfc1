/*
 * Runs the current user's forum-list request in the background ahead of need and hands the result
 * to a later caller with a timeout. The singleton keeps one FutureTask: preLoad cancels any
 * earlier task and submits a new one to the app executor, getGroupInfos blocks on the current
 * task, and cancel interrupts it. preLoad has to run first, because cancel and getGroupInfos use
 * the field without a null check.
 */
package cn.com.belterix.clover.common;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.contact.bean.ForumDTO;
import cn.com.belterix.clover.manager.tweet.TweetServiceImpl;
import cn.com.belterix.exception.HttpException;
import cn.com.belterix.tweet.service.TweetService;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public class GroupInfoPreLoader {

    private GroupInfoPreLoader(){
    }

    /**
     * Volatile so that double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile GroupInfoPreLoader  instance  = null;
    public static GroupInfoPreLoader getInstance(){
        if(instance == null){
            synchronized(GroupInfoPreLoader.class){
                if(instance == null){
                    instance = new GroupInfoPreLoader();
                }
            }
        }
        
        return instance;
    }
    
    private FutureTask<ArrayList<ForumDTO>> future;

    public synchronized void preLoad(){
        try {
            // Cancelling with interruption stops a load still in flight, so getGroupInfos only
            // ever waits on the newest request.
            if(future != null){
                future.cancel(true);
                future = null;
            }
            future = new FutureTask<ArrayList<ForumDTO>>(new Callable<ArrayList<ForumDTO>>() {
                @Override
                public ArrayList<ForumDTO> call() throws Exception {
                    TweetService service = new TweetServiceImpl();
                    // The user id is read when the executor runs the task, not when preLoad is
                    // called.
                    String userId = AppContext.getSharedPreferenceUtils().getString("key_user_id");
                   return service.loadForumList(userId, AppContext.getInstance());
                }
            });
            AppContext.getInstance().getExecutor().execute(future);
        } catch (IllegalThreadStateException e) {
        }
       
    }

    public synchronized void cancel(){
        future.cancel(true);
    }

    public ArrayList<ForumDTO> getGroupInfos(long timeout) throws HttpException{
        try {
            // The timeout is in seconds, so 10 waits up to ten seconds; a timeout, a cancellation,
            // an interruption or a load error each becomes an HttpException carrying the cause's
            // message.
            return future.get(timeout, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new HttpException(e.getMessage());
        }
    }

}
