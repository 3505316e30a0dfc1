/*
 * Shows the classes that sat one exam in a pull-to-refresh list and lets the user open statistics
 * for a class. onCreate reads the ExamDTO extra, sets up the header and list, and calls
 * loadExamClasses. Each pull-to-refresh calls loadExamClasses again. A worker task fetches JSON by
 * exam id, parses it with Gson and parks the rows in mLoadedList. mListener then copies them into
 * mList, which the adapter draws from, and stops the refresh animation. Tapping a class that has
 * submissions starts ExamStdsView; otherwise an information dialog is shown.
 */
package cn.com.belterix.exam;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.adapter.ArrayListAdapter;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.view.BaseStackActivity;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.RefreshListView;
import cn.com.belterix.exam.api.ExamApi;
import cn.com.belterix.exam.api.ExamApiImpl;
import cn.com.belterix.exam.bean.ExamClass;
import cn.com.belterix.exam.bean.ExamClasses;
import cn.com.belterix.exam.bean.ExamDTO;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class ExamClassList extends BaseStackActivity {
    /**
     * Assigned by ExamClassList$$ViewBinder from R.id.listView.
     */
    @Bind(R.id.listView)
    RefreshListView mListView;

    private ExamClassAdapter mAdapter;
    /**
     * Holds the latest load; loadExamClasses cancels it if it is still running before starting
     * another.
     */
    private BaseTask<Void, Boolean> mTask;
    private ExamDTO examDTO;
    private HeaderView header;
    private FoxConfirmDialog dialogInfo;
    /**
     * The rows ExamClassAdapter.getView reads by position; they are replaced in
     * mListener.onSuccess, never on the worker thread.
     */
    private List<ExamClass> mList = new ArrayList<ExamClass>();
    /**
     * Hand-off from doInBackground to onSuccess, set to a fresh copy on each successful parse.
     */
    private List<ExamClass> mLoadedList;
    private AdapterView.OnItemClickListener mItemListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The item is fetched through the parent's adapter, and a null item is ignored.
            ExamClass exam = (ExamClass) parent.getAdapter().getItem(position);
            if(exam != null){
            	Intent intent = new Intent();
            	Bundle b = new Bundle();
                // Only a class with at least one submission has statistics; for example submit 3
                // opens ExamStdsView, while submit 0 shows the dialog.
                if(exam.getSubmit() > 0){
                	b.putParcelable("ExamDTO", examDTO);
                	// Sent as text; ExamStdsView reads it back with getString("classId", "").
                	b.putString("classId", String.valueOf(exam.getId()));
                	b.putString("HeaderTitle", exam.getName());
                	intent.putExtras(b);
                	intent.setClass(ExamClassList.this, ExamStdsView.class);
                	startActivity(intent);
                }else{
                	// nothing submitted yet, no statistics to show
                	showDialog();
                }
            }

        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.commons_layout);
        Bundle b = getIntent().getExtras();
        if(b != null){
        	// The exam chosen by the caller; its name titles the header and its id is sent with
        	// each request.
        	examDTO = b.getParcelable("ExamDTO");
        }
        header = new HeaderView(this);
        header.onCreate(savedInstanceState);
        header.setTitle(examDTO.getExamName());
        // The classes arrive in one request, so load-more is switched off and loadMoreData below
        // is empty.
        mListView.noMoreDataToBeLoaded();
        mAdapter = new ExamClassAdapter(this);
        mListView.setAdapter(mAdapter);
        mListView.showHeaderView();
        // The animation runs until refreshingDataComplete is called in either listener callback.
        mListView.startLoadingAnimation();
        mListView.setOnItemClickListener(mItemListener);
        mListView.setOnTaskDoingListener(new RefreshListView.OnTaskDoingListener() {
            @Override
            public void refreshingData(RefreshListView view) {
                // Pull-to-refresh repeats the full load rather than appending.
                loadExamClasses();
            }

            @Override
            public void loadMoreData(RefreshListView view) {
            }
        });
        loadExamClasses();
    }
    
    private void showDialog(){
        // A new dialog is built on each tap, and the reference is kept so onDestroy can dismiss
        // it.
        dialogInfo = new FoxConfirmDialog(this, R.string.sys_exit_title,
        		R.string.dialog_exam_statistics_content);
        dialogInfo.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener()
        {
            // The positive button has no extra action.
            @Override
            public void onClick(DialogInterface dialog, int location)
            {
            }
        }).setPositiveButtonText(R.string.btn_dialog_confirm);
        
        dialogInfo.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                // Cancelling drops the reference, so onDestroy does not dismiss this dialog again.
                if(dialogInfo!=null)
                {
                	dialogInfo=null;
                }
            }
        });
        dialogInfo.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps a dialog that is still showing from outliving the activity's
        // window.
        if(dialogInfo!=null)
        {
        	dialogInfo.dismiss();
        	dialogInfo=null;
        }
    }

    private void loadExamClasses() {
        // Only a RUNNING task is cancelled (with interruption); a PENDING one is simply replaced.
        if (mTask != null && mTask.getStatus() == AsyncTask.Status.RUNNING) {
            mTask.cancel(true);
        }
        mTask = new BaseTask<Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                ExamApi service = new ExamApiImpl();
                ExamClasses classes;
                try {
                    String result = service.getExamClasses(String.valueOf(examDTO.getId()));
                    // An empty response returns false and leaves both lists untouched.
                    if (TextUtils.isEmpty(result))
                        return false;
                    Gson gson = new Gson();
                    classes = gson.fromJson(result, ExamClasses.class);
                    // The rows are collected on the worker thread. mList and the adapter are only
                    // updated in onSuccess.
                    if (classes.isSuccess()) {
                        // The parsed list is copied, so mLoadedList does not share the bean's
                        // list.
                        mLoadedList = new ArrayList<ExamClass>(classes.getList());
                        return true;
                    } else {
                        // A server-side failure is wrapped with the server's message and reported
                        // the same way as a connection error.
                        publishProgress(new HttpConnectException(classes.getMsg()));
                    }
                } catch (HttpConnectException e) {
                    publishProgress(e);
                }
                // Both error paths end here and return null rather than false.
                return null;
            }
        };

        // mListener is an instance field, initialised when the activity is constructed, so it is
        // already set when onCreate first gets here.
        mTask.setTaskListener(mListener);
        mTask.execute();
    }

    private BaseTask.TaskListener<Boolean> mListener = new BaseTask.TaskListener<Boolean>() {

        @Override
        public void onSuccess(Boolean result) {
            // The refresh spinner is stopped whatever the result.
            if (result) {
                // Clearing and refilling keeps the same list instance that getView reads.
                mList.clear();
                mList.addAll(mLoadedList);
                mAdapter.setList(mList);
            }
            mListView.refreshingDataComplete();
        }

        @Override
        public void onFailed(HttpConnectException exception) {
            // The message is either the server's msg or the text of the connection exception.
            FoxToast.showWarning(ExamClassList.this, exception.getMessage(), Toast.LENGTH_SHORT);
            mListView.refreshingDataComplete();
        }
    };

    /**
     * getView reads the outer mList directly by position.
     */
    private class ExamClassAdapter extends ArrayListAdapter<ExamClass> {

        private String format;

        public ExamClassAdapter(Activity context) {
            super(context);
            // The format takes two values, the submitted count first and the user count second;
            // for example, submit 12 and user 30 fill its placeholders in that order.
            format = mContext.getResources().getString(R.string.view_exam_class_readcount);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row inflates the layout and caches its two TextViews in a ViewHolder; a
            // recycled row gets them back from its tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getLayoutInflater()
                            .inflate(R.layout.item_exam_class_list, null);
                holder.examClass = (TextView) convertView.findViewById(R.id.item_exam_class);
                holder.examReadCounter = (TextView) convertView
                            .findViewById(R.id.item_exam_readcount);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ExamClass exam = mList.get(position);
            holder.examClass.setText(exam.getName());
            String submit = String.format(format, exam.getSubmit(), exam.getUser());
            holder.examReadCounter.setText(submit);
            return convertView;
        }

        class ViewHolder {
            TextView examClass;
            TextView examReadCounter;
        }

    }

}
