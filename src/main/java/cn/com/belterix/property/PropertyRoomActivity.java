/*
 * Shows the equipment list of one room and loads more rows page by page as the user scrolls to the
 * bottom. onCreate reads the room labels, the first rows and a search code from the intent, then
 * initView fills the header and binds a PropertyRoomAdapter to that same list object. When the
 * last row becomes visible, the scroll listener calls getProperty, which runs an AsyncTask on the
 * thread pool and appends a non-empty result through the adapter. The flags isLoading and isOver
 * and the page counter are shared between the scroll listener and the task callbacks, and they
 * keep requests to one at a time.
 */
package cn.com.belterix.property;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.LoadingDialog;
import cn.com.belterix.util.CollectionUtils;

import com.torrevio.view.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class PropertyRoomActivity extends BaseActivity {
    private ImageView           header_back;   //顶部返回键
    private TextView            header_title;  //标题
    private Context             ctx;
    private ListView            listview;
    private PropertyRoomAdapter adapter;
    private String              roomName;
    private String              roomFatherName;
    private TextView            roomTitle;
    private TextView            roomFatherTitle;
    private String              fjbh;
    private TextView            fjbhTitle;
    private List<CaptureEquip>  list;
    private Resources           res;       //国际化String
    /**
     * Set once a page comes back empty; from then on, scrolling to the bottom no longer requests
     * pages.
     */
    private boolean             isOver      = false;
    /**
     * True from the moment a request starts until onSuccess or onFailed runs, so repeated onScroll
     * calls at the bottom start only one request.
     */
    private boolean             isLoading   = false;
    /**
     * Next page number to ask for. It starts at 2, so the first request asks for "2" while the
     * rows passed in the intent are already on screen, and it rises only after a non-empty page.
     */
    private int                 page        = 2;
    private LoadingDialog       dialogLoading;
    private BaseTask<Void, Object> getPropertyTask;
    private PropertyApiImpl        propertyApi;
    /**
     * Search code from the intent's "code" extra, passed unchanged to every page request.
     */
    private String global_code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.property_room_layout);
        ctx = this;
        res = this.getResources();
        dialogLoading = new LoadingDialog(this);
        Bundle bundle = getIntent().getExtras();
        // Without extras every value stays null: the titles then show "null" after their labels,
        // and initView replaces the list with an empty one.
        if (bundle != null) {
            roomName = bundle.getString("RoomName");
            roomFatherName = bundle.getString("RoomFatherName");
            fjbh = bundle.getString("fjbh");
            // Read from the intent as a Serializable extra and cast unchecked to a list of
            // CaptureEquip.
            list = (List<CaptureEquip>) getIntent().getSerializableExtra("list");
            global_code = bundle.getString("code");
        }
        initView();
    }

    // 初始化View
    private void initView() {
        // 顶部导航
        header_title = (TextView) findViewById(R.id.header_title);
        header_title.setText(R.string.property_room_detail_title);
        header_back = (ImageView) findViewById(R.id.header_back);
        header_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                PropertyRoomActivity.this.finish();
            }
        });

        //初始化数据

        roomTitle = (TextView) findViewById(R.id.title_roomname);
        roomFatherTitle = (TextView) findViewById(R.id.title_room_father_name);
        fjbhTitle = (TextView) findViewById(R.id.title_fjbh);
        roomTitle.setText(res.getString(R.string.property_room_fjmc) + roomName);
        roomFatherTitle.setText(res.getString(R.string.property_room_ssqy) + roomFatherName);
        fjbhTitle.setText(res.getString(R.string.property_room_fjbh) + fjbh);
        listview = (ListView) findViewById(R.id.captureroom_main_lv);
        // With an empty or null list an adapter is still set, so a later page result can be
        // appended through adapter.add.
        if (CollectionUtils.isEmpty(list)) {
            FoxToast.showToast(getApplicationContext(), R.string.property_room_no_equipment,
                    Toast.LENGTH_SHORT);
            if (list == null) {
                list = new ArrayList<CaptureEquip>();
            }
        }
        // The adapter keeps this same list object, so rows appended by adapter.add also appear in
        // list, and the positions used by the click listener stay aligned.
        adapter = new PropertyRoomAdapter(list, ctx);
        listview.setAdapter(adapter);

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the shared list, which holds both the initial rows and
                // every appended page.
                CaptureEquip captureEquip = list.get(position);
                Intent i = new Intent(ctx, PropertyDetailActivity.class);
                i.putExtra("code", captureEquip.getLsh());
                startActivity(i);
            }
        });

        listview.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {

                // True when the last row is on screen; with zero rows, 0 + 0 equals 0, so the
                // check passes whenever onScroll is reported on an empty list.
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    if (!isOver && !isLoading) {
                        // Set before the call so that further scroll events during the request
                        // fall through without starting another one.
                        isLoading = true;
                        getProperty(global_code);

                    }

                }

            }
        });

    }


    /**
     * 获取所有
     *
     * @param global_code 全局搜索字段
     */
    private void getProperty(String global_code) {
        showLoadingDialog();
        // A still-running earlier task is cancelled before the new one replaces it in the field.
        if (getPropertyTask != null) {
            if (getPropertyTask.getStatus() == AsyncTask.Status.RUNNING) {
                getPropertyTask.cancel(true);
            }
        }
        getPropertyTask = new BaseTask<Void, Object>() {
            @Override
            protected Object doInBackground(Void... params) {
                Object result = null;
                try {
                    // The API object is created once, on the worker thread, and reused by later
                    // pages.
                    if (null == propertyApi) {
                        propertyApi = new PropertyApiImpl();
                    }
                    // page is read when the task runs, so the request carries the value current at
                    // that moment.
                    result = propertyApi.getPropertyInfo(global_code, String.valueOf(page));
                } catch (Exception e) {
                    // On error the failure goes to publishProgress, and null is returned as the
                    // result.
                    publishProgress(new HttpConnectException(e.getMessage()));
                    e.printStackTrace();
                }
                return result;
            }
        };

        getPropertyTask.setTaskListener(new BaseTask.TaskListener<Object>() {
            @Override
            public void onSuccess(Object result) {
                hideLoadingDialog();
                isLoading = false;

                // Anything other than a CaptureResultFj, including null, is ignored here apart
                // from clearing isLoading.
                if (result instanceof CaptureResultFj) {
                    CaptureResultFj fjResult = (CaptureResultFj) result;
                    // Example: with page 2, a page of 10 rows is appended and page becomes 3; an
                    // empty page sets isOver and leaves page at 2.
                    if (fjResult.getValue().size() > 0) {
                        adapter.add(fjResult.getValue());
                        page ++;
                    } else {
                        isOver = true;
                    }
                }

            }

            @Override
            public void onFailed(HttpConnectException exception) {
                hideLoadingDialog();
                // isOver stays false and page is unchanged, so the next scroll to the bottom
                // retries the same page.
                isLoading = false;
                FoxToast.showException(getApplicationContext(), R.string.property_no_data,
                        Toast.LENGTH_SHORT);
            }
        });
        // Runs on the shared AsyncTask thread pool rather than the serial default executor.
        getPropertyTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isDo = false;
        // Back is handled here by finishing and returning true, so the superclass never sees it;
        // other keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            isDo = true;
        } else {
            isDo = super.onKeyDown(keyCode, event);
        }
        return isDo;
    }


    private void showLoadingDialog() {
        if (dialogLoading != null) {
            dialogLoading.show();
        }
    }

    private void hideLoadingDialog() {
        if (dialogLoading != null) {
            dialogLoading.hide();
        }
    }
}
