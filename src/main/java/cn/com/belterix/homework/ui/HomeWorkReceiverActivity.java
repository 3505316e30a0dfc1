/*
 * Lets the user pick which classes receive a homework and returns that choice to the calling
 * screen. The class list comes from the CacheClassDatas extra, with entries re-marked by id
 * against the Receivers extra, or, when that list is empty, from a FindClassesTask whose listener
 * fills both datas and cacheClassDatas. Each HWClassesDTO carries its own selected flag. The row
 * clicks and the select-all row keep selectedClassCount in step with those flags, and
 * refreshChooseCount shows it in the header. The header's right text returns the selected entries
 * and the full class list with RESULT_OK.
 */
package cn.com.belterix.homework.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.classcenter.task.FindClassesTask;
import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.task.DefaultFeedListener;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.homework.bean.HWClassesDTO;
import cn.com.belterix.schoolreport.ClassModel;

import com.torrevio.view.BaseActivity;
import com.widget.RotateImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class HomeWorkReceiverActivity extends BaseActivity {

    @Bind(R.id.classes_list)
    @SuppressWarnings("all")
    /* default */ ListView classesList;

    @Bind(R.id.all_receiver_checkbox)
    @SuppressWarnings("all")
    /* default */ CheckBox allReceiverCkb;

    @Bind(R.id.ll_choose_all)
    @SuppressWarnings("all")
    /* default */ LinearLayout chooseAllLL;
    private RotateImageView headerBack;
    private TextView headerRightTextView;
    private HeaderView headerView;
    private HWReceiverAdapter adapter;
    /**
     * Rows shown by the adapter. They are the same DTO objects as in cacheClassDatas, so toggling
     * a row also changes the flag on the cached entry that is sent back.
     */
    private ArrayList<HWClassesDTO> datas = new ArrayList<>();
    /**
     * Full class list, read from the caller and returned under CacheClassDatas; when it comes back
     * non-empty on a later launch, loadClasses is skipped.
     */
    private ArrayList<HWClassesDTO> cacheClassDatas = new ArrayList<>();
    /**
     * Receivers chosen earlier, read from the Receivers extra. Only their ids are used, to mark
     * matching entries of cacheClassDatas.
     */
    private ArrayList<HWClassesDTO> cacheSelectedClassDatas = new ArrayList<>();
    /**
     * Number of selected rows. It is never recomputed from the flags, so every path that changes a
     * flag must adjust it too.
     */
    private int selectedClassCount = 0;
    private AppContext appContext;
    private Resources res;
    private LayoutInflater inflater;

    /**
     * Message codes for MyHandler; REQUEST_ERROR has no case there and falls to the default no-op.
     */
    private static final int REQUEST_SUSSECC = 1000;
    private static final int REQUEST_ERROR = 1002;
    private static final int NETWORK_ERROR = 1003;

    /**
     * Holds the activity only through a weak reference, so a queued message does not keep a
     * finished activity reachable.
     */
    @Deprecated
    private MyHandler mHandler = new MyHandler(this);

    /**
     * Turns each ClassModel into an unselected HWClassesDTO with its numeric id as a string, and
     * stores the same new objects in cacheClassDatas and datas. An empty result leaves both lists
     * and the screen as they were, and the count is not touched.
     */
    private BaseTask.TaskListener<List<ClassModel>> classTaskListener = new BaseTask.TaskListener<List<ClassModel>>() {
        @Override
        public void onSuccess(List<ClassModel> result) {
            if (result.size() > 0) {
                cacheClassDatas.clear();
                List<HWClassesDTO> list = new ArrayList<>();
                for (ClassModel clazz : result) {
                    HWClassesDTO classDTO = new HWClassesDTO();
                    classDTO.setSelected(false);
                    classDTO.setId(String.valueOf(clazz.getId()));
                    classDTO.setName(clazz.getName());
                    list.add(classDTO);
                }
                cacheClassDatas.addAll(list);
                datas.clear();
                datas.addAll(list);
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onFailed(HttpConnectException exception) {
            // Shows the message of the exception's cause, not of the exception itself.
            FoxToast.showException(HomeWorkReceiverActivity.this, exception.getCause().getMessage(), Toast.LENGTH_LONG);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.homework_receivers_layout);
        appContext = (AppContext) getApplication();
        res = appContext.getResources();
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Must run before refreshChooseCount is first called below, since that method reads
        // headerRightTextView.
        initHeader(savedInstanceState);
        adapter = new HWReceiverAdapter();
        classesList.setAdapter(adapter);
        // Toggles one row. Selecting the last unselected row ticks select-all: with three classes,
        // the third pick raises the count to 3, which reaches datas.size(). Unselecting any row
        // clears select-all.
        classesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HWClassesDTO classDTO = adapter.getItem(position);
                boolean preStatus = classDTO.isSelected();
                boolean checked = preStatus ? false : true;
                classDTO.setSelected(checked);
                if (checked) {
                    selectedClassCount++;
                    if (selectedClassCount >= datas.size()) {
                        allReceiverCkb.setChecked(true);
                    }
                } else {
                    selectedClassCount--;
                    if (allReceiverCkb.isChecked()) {
                        allReceiverCkb.setChecked(false);
                    }
                }
                adapter.notifyDataSetChanged();
                refreshChooseCount();
            }
        });
        // Works as a toggle on the whole list. If the count already covers every row, all rows are
        // cleared and the count is set to 0. Otherwise all rows are selected and the count is set
        // to datas.size(), so with 2 of 3 selected a click selects all three.
        chooseAllLL.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                boolean checked = selectedClassCount >= datas.size() ? false : true;
                if (checked) {
                    selectedClassCount = datas.size();
                } else {
                    selectedClassCount = 0;
                }
                allReceiverCkb.setChecked(checked);
                for (HWClassesDTO dto : datas) {
                    dto.setSelected(checked);
                }
                adapter.notifyDataSetChanged();
                refreshChooseCount();
            }
        });

        // Restores a previous choice only when both lists are non-empty. Every cached class is
        // first cleared, then marked when its id equals that of any passed receiver. The count is
        // taken as the number of passed receivers.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            cacheSelectedClassDatas = bundle.getParcelableArrayList("Receivers");
            if (cacheSelectedClassDatas == null) {
                cacheSelectedClassDatas = new ArrayList<HWClassesDTO>();
            }
            cacheClassDatas = bundle.getParcelableArrayList("CacheClassDatas");
            if (cacheClassDatas == null) {
                cacheClassDatas = new ArrayList<HWClassesDTO>();
            }
            if (cacheSelectedClassDatas.size() > 0 && cacheClassDatas.size() > 0) {
                for (HWClassesDTO item : cacheClassDatas) {
                    item.setSelected(false);
                    for (HWClassesDTO selectedItem : cacheSelectedClassDatas) {
                        if (item.getId().equals(selectedItem.getId())) {
                            item.setSelected(true);
                            break;
                        }
                    }
                }
                selectedClassCount = cacheSelectedClassDatas.size();
            }
        }

        // Cached classes are shown at once; otherwise the list starts empty and is filled when the
        // task succeeds.
        if (cacheClassDatas.size() > 0) {
            datas.clear();
            datas.addAll(cacheClassDatas);
            adapter.notifyDataSetChanged();
            refreshChooseCount();
        } else {
            loadClasses();
        }
    }

    /**
     * Back finishes without setting a result. The right text starts hidden; when clicked, it
     * collects the rows whose flag is set and returns them together with the whole cached list.
     */
    private void initHeader(Bundle savedInstanceState) {
        headerView = new HeaderView(this);
        headerView.onCreate(savedInstanceState);
        headerView.setTitle(R.string.hw_homework_add_receiver_title);
        headerBack = headerView.getRivBack();
        headerRightTextView = headerView.getOperateTextView();
        headerRightTextView.setVisibility(View.GONE);
        headerBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        headerRightTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                ArrayList<HWClassesDTO> selectedClassDatas = new ArrayList<>();
                for (HWClassesDTO dto : datas) {
                    if (dto.isSelected()) {
                        selectedClassDatas.add(dto);
                    }
                }
                bundle.putParcelableArrayList("Receivers", selectedClassDatas);
                bundle.putParcelableArrayList("CacheClassDatas", cacheClassDatas);
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * 刷新已选择的班级数量
     */
    private void refreshChooseCount() {
        // A non-zero count first makes the right text visible, and it then stays visible. At zero
        // it only goes back to the plain confirm label; with 2 selected it shows the confirm
        // string formatted with 2.
        if (selectedClassCount == 0) {
            if (headerRightTextView.getVisibility() == View.VISIBLE) {
                headerRightTextView.setText(getString(R.string.confirm));
            }
        } else {
            if (headerRightTextView.getVisibility() == View.GONE) {
                headerRightTextView.setVisibility(View.VISIBLE);
            }
            headerRightTextView.setText(getString(R.string.hw_homework_add_receiver_comfirm, selectedClassCount));
        }
        // Only ever ticks the select-all box, once the count reaches the list size; unticking is
        // left to the click handlers.
        if (selectedClassCount >= datas.size() && !allReceiverCkb.isChecked()) {
            allReceiverCkb.setChecked(true);
        }
    }

    /**
     * Starts FindClassesTask with the host's id and the "homework" argument; its outcome arrives
     * in classTaskListener.
     */
    private void loadClasses() {
        FindClassesTask findClassesTask = new FindClassesTask(this);
        findClassesTask.setTaskListener(classTaskListener);
        findClassesTask.setFeedListener(new DefaultFeedListener(getWindow().getDecorView()));
        findClassesTask.execute(appContext.getHost().getId(), "homework");
    }

    /**
     * Adapter over datas. getItem returns the typed DTO so the click handler can read and flip its
     * flag directly.
     */
    class HWReceiverAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public HWClassesDTO getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Sets every row to one state and makes the count match, but touches neither the
         * select-all box nor the header. With an empty list it does nothing.
         */
        public void changeAllCheckedStatus(boolean checked) {
            if (datas != null && datas.size() != 0) {
                if (checked) {
                    selectedClassCount = datas.size();
                } else {
                    selectedClassCount = 0;
                }
                for (HWClassesDTO dto : datas) {
                    dto.setSelected(checked);
                }
                notifyDataSetChanged();
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses recycled rows through the ViewHolder kept in the view tag. The checkbox is
            // set from the DTO on every call, so a recycled row never keeps another row's state.
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_hw_receiver_layout, null);
                holder = new ViewHolder();
                holder.tv_class_name = (TextView) convertView.findViewById(R.id.tv_class_name);
                holder.cb_class_selected = (CheckBox) convertView.findViewById(R.id.cb_class_selected);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            HWClassesDTO classDTO = datas.get(position);
            holder.tv_class_name.setText(classDTO.getName());
            if (classDTO.isSelected()) {
                holder.cb_class_selected.setChecked(true);
            } else {
                holder.cb_class_selected.setChecked(false);
            }

            return convertView;
        }
    }

    static class ViewHolder {
        private TextView tv_class_name;
        private CheckBox cb_class_selected;
    }

    /**
     * A success message replaces datas with the list in msg.obj and redraws the list; a
     * network-error message shows a warning; other codes are ignored. It returns at once if the
     * activity has already been collected.
     */
    @Deprecated
    static class MyHandler extends Handler {

        WeakReference<HomeWorkReceiverActivity> reference;

        public MyHandler(HomeWorkReceiverActivity activity) {
            this.reference = new WeakReference<HomeWorkReceiverActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            HomeWorkReceiverActivity activity = reference.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case REQUEST_SUSSECC:
                    @SuppressWarnings("unchecked")
                    List<HWClassesDTO> myClassList = (ArrayList<HWClassesDTO>) msg.obj;
                    activity.datas.clear();
                    activity.datas.addAll(myClassList);
                    activity.adapter.notifyDataSetChanged();
                    break;
                case NETWORK_ERROR:
                    FoxToast.showWarning(activity.appContext, activity.res.getString(R.string.ex_network_error),
                            Toast.LENGTH_SHORT);
                    break;
                default:
                    break;
            }
        }
    }
}
