/*
 * An Android screen that lets the user pick at most one grade, one subject and one tag from lists
 * fetched from a server, then returns those picks to the screen that started it. onCreate seeds
 * the picks from the intent extras, shows the grade list, and starts a background request. The
 * radio group swaps which of three adapters the single ListView shows. The background task fills
 * three lists shared with the adapters and posts a result code to a handler, which on the main
 * thread either refreshes every adapter or shows the failure view. Taps toggle the pick in
 * whichever category is showing, and the confirm button returns the picks as parcelables with
 * result code 1.
 */
package cn.com.belterix.clover.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.manager.dto.PubWeiKeActionDTO;
import cn.com.belterix.clover.manager.dto.PubWeiKeGradDTO;
import cn.com.belterix.clover.manager.dto.PubWeiKeSiftDTO;
import cn.com.belterix.clover.manager.dto.PubWeiKeSubjectDTO;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.daxing.clover.R;
import cn.com.belterix.exception.HttpException;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.torrevio.annotation.ViewInject;
import com.torrevio.bean.BeanFactory;
import com.torrevio.view.FoxIocActivity;
import com.torrevio.xmlbeanfactory.XmlBeanFactory;
import com.tools.HttpUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class PubWeiKeSiftView extends FoxIocActivity {

    //检索业务类型
    private static final String SIFT_ACTION = "actionList";
    /**
     * SIFT_ACTION, GRADLEVELLIST and SUBJECTLIST are the only values assigned to sort, and each
     * one names the category that is currently on screen.
     */
    private static final String GRADLEVELLIST = "gradLevelList";
    private static final String SUBJECTLIST = "subjectList";

    @ViewInject(id = R.id.loading)
    private ImageView ivLoading;

    @ViewInject(id = R.id.grade_layout)
    private RelativeLayout grade_layout;

    @ViewInject(id = R.anim.circle)  //加载动画
    private Animation animLoading;

    @ViewInject(id = R.id.rb_grade)//年级
    private RadioButton rbGrade;

    @ViewInject(id = R.id.rb_subject)//学科
    private RadioButton rbSubject;

    @ViewInject(id = R.id.rb_action) //标签
    private RadioButton rbAction;

    @ViewInject(id = R.id.mylist) //筛选内容列表
    private ListView mListView;

    @ViewInject(id = R.id.view_load_fail)
    private View noDataView;

    @ViewInject(id = R.id.rg_sift)
    private RadioGroup rgSift;

    //头部
    private HeaderView headerView;
    private ImageView headerBack;
    private TextView tvOk;

    /**
     * Holds which category the list is showing, and onItemClick reads it to decide which pick to
     * toggle. It starts as the grade category to match the grade adapter set in onCreate, and the
     * radio listener changes it together with the adapter.
     */
    private String sort = GRADLEVELLIST; //默认显示年级
    private LayoutInflater inflater;
    private BeanFactory beanFactory;
    private HttpUtils httpUtils;
    /**
     * Result codes that requestDatasTask posts to mHandler. The handler treats 1 and -1 alike,
     * showing the failure view for both.
     */
    private static final int REQUEST_REFURBISH_SUSSECC = 0;
    private static final int REQUEST_REFURBISH_ERROR = 1;
    private static final int NETWORK_ERROR = -1;

    /**
     * The three data lists are handed to the adapters by reference, so the task refills them in
     * place with clear and addAll. Assigning new list objects here would leave the adapters
     * reading the old ones.
     */
    private ArrayList<PubWeiKeGradDTO> pubWeiKeGradList = new ArrayList<>(); //筛选年级列表
    private ArrayList<PubWeiKeSubjectDTO> pubWeiKeSubjectList = new ArrayList<>();  //筛选科目列表
    private ArrayList<PubWeiKeActionDTO> pubWeiKeActionList = new ArrayList<>();  //筛选标签列表
    /**
     * Each pick list holds zero or one item, and index 0 is the current pick. An empty list means
     * no filter in that category and is left out of the returned extras.
     */
    private ArrayList<PubWeiKeSubjectDTO> subjectSelected = new ArrayList<>();  //已选择科目
    private ArrayList<PubWeiKeGradDTO> gradeSelected = new ArrayList<>();   //已选择年级
    private ArrayList<PubWeiKeActionDTO> actionSelected = new ArrayList<>();  //已选择标签

    private SubjectAdater subjectAdater; //科目listadapter
    private GradeAdater gradeAdater; // 年级listadapter
    private ActionAdater actionAdater;  //标签listadaper

    /**
     * Built during field initialisation on the thread that creates the activity, so handleMessage
     * runs on that thread and can touch views.
     */
    private MyHandler mHandler = new MyHandler(this); // 消息处理

    /**
     * Picks passed in by the caller. They are used only in onCreate to seed the pick lists.
     */
    private PubWeiKeGradDTO cacheGradeDTO;
    private PubWeiKeSubjectDTO cacheSubjectDTO;
    private PubWeiKeActionDTO cacheActionDTO;

    /**
     * 描述: 界面创建
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pubweike_sift_layout);
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        //  初始化header
        initHeaderview(savedInstanceState);
        //获取到bean注入
        if (beanFactory == null) {
            beanFactory = new XmlBeanFactory("beans.xml", this);
            httpUtils = (HttpUtils) beanFactory.getBean("httpUtils");
        }

        // A key that is absent leaves its cache field null, and that category then starts with no
        // pick.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            cacheGradeDTO = (PubWeiKeGradDTO) b.get("PubGradeDTO");
            cacheSubjectDTO = (PubWeiKeSubjectDTO) b.get("PubSubjectDTO");
            cacheActionDTO = (PubWeiKeActionDTO) b.get("PubActionDTO");
        }
        //之前页面传递过来的已选择项
        if (cacheGradeDTO != null) {
            gradeSelected.add(cacheGradeDTO);
        }
        if (cacheSubjectDTO != null) {
            subjectSelected.add(cacheSubjectDTO);
        }
        if (cacheActionDTO != null) {
            actionSelected.add(cacheActionDTO);
        }


        // Each adapter wraps its shared data list, which is still empty at this point. Rows appear
        // only after the handler calls flushAdapter.
        subjectAdater = new SubjectAdater(pubWeiKeSubjectList);
        gradeAdater = new GradeAdater(pubWeiKeGradList);
        actionAdater = new ActionAdater(pubWeiKeActionList);

        mListView.setAdapter(gradeAdater);
        mListView.setOnItemClickListener(new mOnItemClickListener());

        // 请求数据
        showLoadingView();
        // Returns at once; the request runs on the app executor and reports back through mHandler.
        requestDatas();

        // Switching sort and the adapter together keeps tap handling in line with the rows on
        // screen. Picks are kept in separate lists, so they survive switching between categories.
        rgSift.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (rbGrade.getId() == checkedId) {
                    sort = GRADLEVELLIST;
                    mListView.setAdapter(gradeAdater);
                } else if (rbSubject.getId() == checkedId) {
                    sort = SUBJECTLIST;
                    mListView.setAdapter(subjectAdater);
                } else if (rbAction.getId() == checkedId) {
                    sort = SIFT_ACTION;
                    mListView.setAdapter(actionAdater);
                }
            }
        });

    }

    /**
     * 描述: 初始化header
     */
    private void initHeaderview(Bundle savedInstanceState) {
        headerView = new HeaderView(this);
        headerView.onCreate(savedInstanceState);
        headerView.setTitle(R.string.tv_sort);
        headerBack = headerView.getRivBack();
        tvOk = headerView.getOperateTextView();
        tvOk.setVisibility(View.VISIBLE);
        tvOk.setText(R.string.tv_ok);

        // Finishes without calling setResult, so the caller gets the default cancelled result and
        // no picks.
        headerBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //直接销毁自己
                finish();

            }
        });

        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only non-empty categories are written. For example, with a grade picked and no
                // subject or tag, the bundle holds just "pubGradeDTO", and the caller receives
                // result code 1.
                Intent intent = new Intent();
                Bundle b = new Bundle();
                if (gradeSelected.size() != 0) {
                    b.putParcelable("pubGradeDTO", gradeSelected.get(0));
                }
                if (subjectSelected.size() != 0) {
                    b.putParcelable("pubSubjectDTO", subjectSelected.get(0));
                }
                if (actionSelected.size() != 0) {
                    b.putParcelable("pubActionDTO", actionSelected.get(0));
                }
                intent.putExtras(b);
                PubWeiKeSiftView.this.setResult(1, intent);
                finish();
            }
        });
    }

    /**
     * 描述: 显示加载中动画
     */
    private void showLoadingView() {
        // Starts the spinner and hides the list so no empty rows show while the request is in
        // flight.
        ivLoading.setVisibility(View.VISIBLE);
        ivLoading.startAnimation(animLoading);
        mListView.setVisibility(View.GONE);
    }

    /**
     * Toggles a single pick per category. Tapping the row that is already picked clears that
     * category, while tapping any other row replaces the pick with that row. The row is found by
     * position in the list that sort names.
     */
    class mOnItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            if (GRADLEVELLIST.equals(sort)) { //年级
                // Grades count as the same only when both levelId and levelGradeName are equal,
                // the same test GradeAdater uses to show the check mark. Two grades sharing an id
                // but with different names are treated as different picks.
                if (gradeSelected.size() != 0 && gradeSelected.get(0).getLevelId().equals(pubWeiKeGradList.get(position).getLevelId()) && gradeSelected.get(0).getLevelGradeName().equals(pubWeiKeGradList.get(position).getLevelGradeName())) {
                    gradeSelected.clear();
                } else {
                    gradeSelected.clear();
                    gradeSelected.add(pubWeiKeGradList.get(position));
                }
                gradeAdater.notifyDataSetChanged();
            } else if (SUBJECTLIST.equals(sort)) { //科目

                // Subjects are matched by subjectId alone, the same test SubjectAdater uses for
                // its check mark.
                if (subjectSelected.size() != 0 && subjectSelected.get(0).getSubjectId().equals(pubWeiKeSubjectList.get(position).getSubjectId())) {
                    subjectSelected.clear();
                } else {
                    subjectSelected.clear();
                    subjectSelected.add(pubWeiKeSubjectList.get(position));
                }

                subjectAdater.notifyDataSetChanged();
            } else if (SIFT_ACTION.equals(sort)) { //标签

                // Tags are matched here by id alone, while ActionAdater also compares tagName when
                // deciding which row shows the check mark.
                if (actionSelected.size() != 0 && actionSelected.get(0).getId().equals(pubWeiKeActionList.get(position).getId())) {
                    actionSelected.clear();
                } else {
                    actionSelected.clear();
                    actionSelected.add(pubWeiKeActionList.get(position));
                }
                actionAdater.notifyDataSetChanged();
            }
        }
    }

    /**
     * 描述: 刷新适配器
     */
    private void flushAdapter() {
        // All three adapters are notified because the task may have refilled any of the lists,
        // including ones not on screen.
        ivLoading.clearAnimation();
        ivLoading.setVisibility(View.GONE);
        subjectAdater.notifyDataSetChanged();
        gradeAdater.notifyDataSetChanged();
        actionAdater.notifyDataSetChanged();
        mListView.setVisibility(View.VISIBLE);
    }

    /**
     * 描述: 未找到数据
     */
    private void onNotFoundData() {
        // Stops the spinner but leaves the list hidden. The toast shows the network error text for
        // both a bad response and a network failure.
        ivLoading.setVisibility(View.GONE);
        ivLoading.clearAnimation();
        FoxToast.showWarning(getApplicationContext(), getString(R.string.ex_network_error), Toast.LENGTH_SHORT);
    }

    /**
     * 描述: 请求数据
     */
    private void requestDatas() {
        // The executor thread runs requestDatasTask; the results reach the UI only through
        // mHandler.
        AppContext.getInstance().getExecutor().execute(requestDatasTask);
    }

    /**
     * 描述: 请求检索列表内容
     */
    private Runnable requestDatasTask = new Runnable() {
        @Override
        public void run() {
            // The endpoint is built by appending a fixed path to the host that httpUtils returns.
            String url = httpUtils.getHost() + "services/lexin/global/micro/category/get/";
            try {
                // An HttpException thrown here skips the parsing and posts NETWORK_ERROR from the
                // outer catch.
                String result = httpUtils.httpGetForString(PubWeiKeSiftView.this, url);
                Gson gson = new Gson();
                PubWeiKeSiftDTO tempPubWeiKeSift = null;
                try {
                    // A body that is not valid JSON leaves tempPubWeiKeSift null, which posts
                    // REQUEST_REFURBISH_ERROR below.
                    tempPubWeiKeSift = gson.fromJson(result, PubWeiKeSiftDTO.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                if (tempPubWeiKeSift != null) {
                    // A category is replaced only when the response carries a non-empty list. A
                    // missing or empty list keeps the current contents, which are empty on first
                    // load.
                    if (tempPubWeiKeSift.getGradLevelList() != null && tempPubWeiKeSift.getGradLevelList().size() > 0) {
                        pubWeiKeGradList.clear();
                        pubWeiKeGradList.addAll(tempPubWeiKeSift.getGradLevelList());
                    }
                    if (tempPubWeiKeSift.getSubjectList() != null && tempPubWeiKeSift.getSubjectList().size() > 0) {
                        pubWeiKeSubjectList.clear();
                        pubWeiKeSubjectList.addAll(tempPubWeiKeSift.getSubjectList());
                    }
                    if (tempPubWeiKeSift.getTagList() != null && tempPubWeiKeSift.getTagList().size() > 0) {
                        pubWeiKeActionList.clear();
                        pubWeiKeActionList.addAll(tempPubWeiKeSift.getTagList());
                    }
                    // Success is posted whenever parsing produced an object, even if all three
                    // lists came back empty.
                    mHandler.sendEmptyMessage(REQUEST_REFURBISH_SUSSECC);
                } else {
                    mHandler.sendEmptyMessage(REQUEST_REFURBISH_ERROR);
                }
            } catch (HttpException e) {
                e.printStackTrace();
                mHandler.sendEmptyMessage(NETWORK_ERROR);
            }
        }
    };

    @Override
    public String getBeanLocation() {
        // Names the same bean file that onCreate loads into beanFactory.
        return "beans.xml";
    }

    @Override
    public Class<?> getViewClass() {
        return getClass();
    }

    /**
     * 描述: 年级适配器
     */
    class GradeAdater extends BaseAdapter {
        private ArrayList<PubWeiKeGradDTO> gradeData;

        public GradeAdater(ArrayList<PubWeiKeGradDTO> gradeData) {
            this.gradeData = gradeData;
        }

        @Override
        public int getCount() {
            return gradeData.size();
        }

        @Override
        public Object getItem(int position) {
            return gradeData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the click listener works from position, not id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            if (convertView == null) {
                // Inflated with a null parent so each new row view gets a tag holding its child
                // views. Recycled rows then reuse that holder instead of repeating findViewById.
                convertView = inflater.inflate(R.layout.item_sift, null);
                holder = new ViewHolder();
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.rb_checked = (ImageView) convertView.findViewById(R.id.rb_checked);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The check mark is set on every bind, so a recycled row never keeps the visibility
            // from its previous position.
            holder.tv_name.setText(gradeData.get(position).getLevelGradeName());

            // Uses the same id-and-name match as the click listener, so only the picked grade
            // shows the mark.
            if (gradeSelected.size() != 0 && gradeSelected.get(0).getLevelId().equals(gradeData.get(position).getLevelId()) && gradeSelected.get(0).getLevelGradeName().equals(gradeData.get(position).getLevelGradeName())) {
                holder.rb_checked.setVisibility(View.VISIBLE);
            } else {
                holder.rb_checked.setVisibility(View.GONE);
            }

            return convertView;
        }

        class ViewHolder {
            private TextView tv_name;

            private ImageView rb_checked;
        }
    }

    /**
     * 描述: 科目适配器
     */
    class SubjectAdater extends BaseAdapter {
        private ArrayList<PubWeiKeSubjectDTO> subjectData;

        public SubjectAdater(ArrayList<PubWeiKeSubjectDTO> subjectData) {
            this.subjectData = subjectData;
        }

        @Override
        public int getCount() {
            return subjectData.size();
        }

        @Override
        public Object getItem(int position) {
            return subjectData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            if (convertView == null) {
                // Same row layout and holder pattern as GradeAdater.
                convertView = inflater.inflate(R.layout.item_sift, null);
                holder = new ViewHolder();
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.rb_checked = (ImageView) convertView.findViewById(R.id.rb_checked);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.tv_name.setText(subjectData.get(position).getSubjectName());
            // Matches by subjectId only, in line with the subject branch of onItemClick.
            if (subjectSelected.size() != 0 && subjectSelected.get(0).getSubjectId().equals(subjectData.get(position).getSubjectId())) {
                holder.rb_checked.setVisibility(View.VISIBLE);
            } else {
                holder.rb_checked.setVisibility(View.GONE);
            }
            return convertView;
        }

        class ViewHolder {
            private TextView tv_name;

            private ImageView rb_checked;
        }
    }

    /**
     * 描述: 标签适配器
     */
    class ActionAdater extends BaseAdapter {
        private ArrayList<PubWeiKeActionDTO> actionData;

        public ActionAdater(ArrayList<PubWeiKeActionDTO> actionData) {
            this.actionData = actionData;
        }

        @Override
        public int getCount() {
            return actionData.size();
        }

        @Override
        public Object getItem(int position) {
            return actionData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            if (convertView == null) {
                // Same row layout and holder pattern as the other two adapters.
                convertView = inflater.inflate(R.layout.item_sift, null);
                holder = new ViewHolder();
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.rb_checked = (ImageView) convertView.findViewById(R.id.rb_checked);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tv_name.setText(actionData.get(position).getTagName());
            // Requires both id and tagName to match before showing the mark.
            if (actionSelected.size() != 0 && actionSelected.get(0).getId().equals(actionData.get(position).getId()) && actionSelected.get(0).getTagName().equals(actionData.get(position).getTagName())) {
                holder.rb_checked.setVisibility(View.VISIBLE);
            } else {
                holder.rb_checked.setVisibility(View.GONE);
            }

            return convertView;
        }

        class ViewHolder {
            private TextView tv_name;

            private ImageView rb_checked;
        }
    }

    /**
     * 描述: 消息处理
     */
    static class MyHandler extends Handler {
        /**
         * A weak reference, so a queued message does not keep a finished activity from being
         * collected.
         */
        WeakReference<PubWeiKeSiftView> reference;

        public MyHandler(PubWeiKeSiftView activity) {
            reference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            PubWeiKeSiftView activity = reference.get();
            // 界面已被回收时不再处理
            if (activity == null) {
                // The activity is gone, so the message is dropped without touching any view.
                super.handleMessage(msg);
                return;
            }
            // Success, request errors and network errors are handled here. Every other code falls
            // through to default and changes nothing.
            switch (msg.what) {
                case REQUEST_REFURBISH_SUSSECC: {
                    activity.flushAdapter();
                    // Hides the failure view in case an earlier failed load left it showing.
                    activity.noDataView.setVisibility(View.GONE);
                    break;
                }
                case REQUEST_REFURBISH_ERROR:
                case NETWORK_ERROR: {
                    activity.onNotFoundData();
                    // The failure view is shown over the still-hidden list.
                    activity.noDataView.setVisibility(View.VISIBLE);
                    break;
                }
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }
}
