/*
 * Shows a group's latest notice above the chat, but only when it differs from the notice the
 * current user last closed. initContent starts a background request whose listener reaches the
 * view through a weak reference. The listener compares the first notice's id with the one stored
 * in shared preferences under the host user's id plus a fixed suffix. Tapping the close control
 * stores the fetched id under that same key and hides the header, so that notice stays hidden
 * until one with another id arrives. A still-running request is cancelled when the view leaves the
 * window.
 */
package cn.com.belterix.chat;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.groupcenter.api.GroupApiImpl;
import cn.com.belterix.groupcenter.bean.GroupNoticeListModel;
import cn.com.belterix.groupcenter.bean.GroupNoticeModel;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.util.SharedPreferenceUtils;

import com.google.gson.Gson;

import java.lang.ref.WeakReference;

public class ChatNoticeHeader extends RelativeLayout {
    /**
     * Suffix appended to the host user's id to form the preference key, so each signed-in user
     * keeps a separate closed-notice id.
     */
    private static final String LAST_GROUP_NOTICE_ID = "last_group_notice_id";

    private TextView    noticeTitle;
    private InitTask    task;
    
    public ChatNoticeHeader(@NonNull Context context) {
        super(context);
        init(context);
    }

    public ChatNoticeHeader(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ChatNoticeHeader(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
        // Only this three-argument constructor sets a white background; the other two keep
        // whatever the layout and attributes give.
        setBackgroundColor(Color.WHITE);
    }

    private void init(Context context){
        View.inflate(context, R.layout.chat_notice_header, this);
        // text2 acts as the close control and text1 holds the rendered notice text.
        View closeBtn = findViewById(R.id.text2);
        noticeTitle = (TextView) findViewById(R.id.text1);
        closeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closePage();
            }
        });
    }
    
    public void closePage(){
        // The task id stays 0 until a notice with content has arrived, so closing before that only
        // hides the view and leaves the stored id untouched.
        if (task != null && task.getId() > 0) {
            SharedPreferenceUtils prefer = AppContext.getSharedPreferenceUtils();
            String key = AppContext.getInstance().getHost().getId()+ LAST_GROUP_NOTICE_ID;
            prefer.put(key, task.getId());
        }
        setVisibility(GONE);
    }
    /**
     * The previous task reference is replaced without being cancelled, so closePage and
     * onDetachedFromWindow only see the latest task.
     */
    public void initContent(long groupId, long fieldId) {
        task = new InitTask(groupId, fieldId, this);
        task.run();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Only a task still in RUNNING state is cancelled; cancel(true) also interrupts its worker
        // thread.
        if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
            task.cancel(true);
        }
    }

    /**
     * Fetches the group's notices as JSON off the main thread and parses them into a
     * GroupNoticeModel; the weak reference lets a detached header be collected while a request is
     * pending.
     */
    private static class InitTask extends BaseTask<Void, GroupNoticeModel> {
        /**
         * Id of the last received notice that had content; read by closePage to record which
         * notice the user closed.
         */
        long    id;
        long groupId;
        long fieldId;

        public long getId() {
            return id;
        }

        WeakReference<ChatNoticeHeader> ref;

        InitTask(long groupId, long fieldId, ChatNoticeHeader view) {
            this.groupId = groupId;
            this.fieldId = fieldId;
            ref = new WeakReference<>(view);
        }

        @Override
        protected GroupNoticeModel doInBackground(Void... params) {
            GroupApiImpl groupApiImpl = new GroupApiImpl();
            GroupNoticeModel result = null;
            try {
                Gson gson = new Gson();
                String json = groupApiImpl.getGroupNotice(null,groupId, fieldId, 0, 1);
                result = gson.fromJson(json, GroupNoticeModel.class);
            } catch (Exception e) {
                publishProgress(new HttpConnectException(e.getMessage()));
                e.printStackTrace();
            }
            return result;
        }

        private void run(){
            setTaskListener(new TaskListener<GroupNoticeModel>() {
                @Override
                public void onSuccess(GroupNoticeModel groupNoticeModel) {
                    ChatNoticeHeader view = ref.get();
                    // Only the first notice in the list is used; an empty list or an already
                    // collected view leaves the header unchanged.
                    if (view != null && !CollectionUtils.isEmpty(groupNoticeModel.getList())) {
                        GroupNoticeListModel bean = groupNoticeModel.getList().get(0);
                        if (!TextUtils.isEmpty(bean.getContent())) {
                            SharedPreferenceUtils prefer = AppContext.getSharedPreferenceUtils();
                            String key = AppContext.getInstance().getHost().getId() + LAST_GROUP_NOTICE_ID;
                            long lastId = prefer.getLong(key);
                            // The id is recorded even when it equals the stored one, so closing
                            // again just rewrites the same value.
                            id = bean.getId();
                            // Example: stored id 42 and fetched id 42 keeps the header as it is;
                            // fetched id 43 fills in the text and makes it visible.
                            if (bean.getId() != lastId) {
                                // Rewriting "</br>" to "<br/>" lets Html.fromHtml render these
                                // breaks as new lines.
                                String content = bean.getContent().replaceAll("</br>", "<br/>");
                                String text = String.format(view.getContext().getString(R.string.chat_group_notice), content);
                                view.noticeTitle.setText(Html.fromHtml(text));
                                view.setVisibility(VISIBLE);
                            }
                        }
                    }
                }

                @Override
                public void onFailed(HttpConnectException exception) {

                }
            });
            asynExecute();
        }

    }

}
