package cn.com.belterix.appstore;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.appstore.api.AppApi;
import cn.com.belterix.appstore.api.AppApiImpl;
import cn.com.belterix.appstore.bean.AppCategoryResult;
import cn.com.belterix.appstore.bean.AppListResult;
import cn.com.belterix.appstore.bean.ClassApp;
import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.entity.H5AppResult;
import cn.com.belterix.clover.entity.MsgResult;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.widget.xlistview.IXListView;
import cn.com.belterix.widget.xlistview.IXListViewLoadMore;
import cn.com.belterix.widget.xlistview.IXListViewRefreshListener;

import com.torrevio.view.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用商店: the apps of the store for the user's scope (their role), by kind (the tabs on top,
 * "all" first) or by name searched, page by page. Each shows whether the user has it (add /
 * remove; a system app cannot be removed, an app the school has not opened cannot be added); a
 * tap on one shows its details. The user's app list (the apps tab) is loaded again after a
 * change.
 */
public class AppStoreActivity extends BaseActivity implements View.OnClickListener {

    private static final int PAGE_SIZE = 15;
    private static final int REQUEST_DETAILS = 0x701;

    private final AppApi api = new AppApiImpl();
    private final List<ClassApp> apps = new ArrayList<ClassApp>();
    private final List<TextView> categoryTabs = new ArrayList<TextView>();
    private IXListView listView;
    private View emptyView;
    private LinearLayout llCategory;
    private EditText etSearch;
    private AppListAdapter adapter;
    private String appScope;
    private String appType;
    private String appName;
    private int page = 1;
    private boolean changed;
    private BaseTask<Void, AppListResult> listTask;
    private final LoadMoreListener loadMoreListener = new LoadMoreListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_store);
        appScope = AppContext.getInstance().getHost().getRole();
        ((TextView) findViewById(R.id.header_title)).setText(R.string.app_store_title);
        findViewById(R.id.header_back).setOnClickListener(this);
        findViewById(R.id.tv_search).setOnClickListener(this);
        llCategory = (LinearLayout) findViewById(R.id.ll_category);
        etSearch = (EditText) findViewById(R.id.et_search);
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search(v.getText().toString());
                    return true;
                }
                return false;
            }
        });
        emptyView = findViewById(R.id.empty_view);
        listView = (IXListView) findViewById(R.id.lv_apps);
        adapter = new AppListAdapter(this);
        adapter.setList(apps);
        adapter.setClickListener(new AppListAdapter.ClickListener() {
            @Override
            public void onFunctionBtnClick(ClassApp item, int position, View v) {
                operate(item);
            }
        });
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int index = position - listView.getHeaderViewsCount();
                if (index >= 0 && index < apps.size()) {
                    showDetails(apps.get(index));
                }
            }
        });
        listView.setPullRefreshEnable(new IXListViewRefreshListener() {
            @Override
            public void onRefresh() {
                load(1);
            }
        });
        listView.setPullLoadEnable(loadMoreListener);
        addCategoryTab(getString(R.string.all), null);
        selectTab(0);
        loadCategories();
        listView.startRefresh();
    }

    /** The apps listed. */
    public List<ClassApp> getApps() {
        return apps;
    }

    /** Lists the apps whose name holds text (all of the kind chosen when empty). */
    public void search(String text) {
        appName = TextUtils.isEmpty(text) ? null : text.trim();
        listView.startRefresh();
    }

    /** Lists the apps of a kind (null: all). */
    public void showCategory(String type) {
        appType = type;
        for (int i = 0; i < categoryTabs.size(); i++) {
            if (TextUtils.equals((String) categoryTabs.get(i).getTag(), type)) {
                selectTab(i);
            }
        }
        listView.startRefresh();
    }

    private void addCategoryTab(String name, final String type) {
        TextView tab = new TextView(this);
        tab.setText(name);
        tab.setTag(type);
        tab.setPadding(24, 12, 24, 12);
        tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCategory(type);
            }
        });
        llCategory.addView(tab);
        categoryTabs.add(tab);
    }

    private void selectTab(int index) {
        for (int i = 0; i < categoryTabs.size(); i++) {
            categoryTabs.get(i).setSelected(i == index);
            categoryTabs.get(i).setTextColor(getResources().getColor(
                    i == index ? R.color.theme_color : R.color.app_op_gray));
        }
    }

    private void loadCategories() {
        BaseTask<Void, AppCategoryResult> task = new BaseTask<Void, AppCategoryResult>() {
            @Override
            protected AppCategoryResult doInBackground(Void... params) {
                try {
                    return api.getAppCategoryList(appScope);
                } catch (Exception e) {
                    publishProgress(new HttpConnectException(e));
                    return null;
                }
            }
        };
        task.setTaskListener(new BaseTask.TaskListener<AppCategoryResult>() {
            @Override
            public void onSuccess(AppCategoryResult result) {
                if (result == null || !result.isSuccess() || result.getList() == null) {
                    return;
                }
                for (AppCategoryResult.Category c : result.getList()) {
                    addCategoryTab(c.getName(), c.getAppType());
                }
            }

            @Override
            public void onFailed(HttpConnectException exception) {
            }
        });
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void load(final int pageToLoad) {
        if (listTask != null && listTask.getStatus() == AsyncTask.Status.RUNNING) {
            listTask.cancel(true);
        }
        final String name = appName;
        final String type = appType;
        listTask = new BaseTask<Void, AppListResult>() {
            @Override
            protected AppListResult doInBackground(Void... params) {
                try {
                    return api.getAppList(name, type, appScope, pageToLoad, PAGE_SIZE);
                } catch (Exception e) {
                    publishProgress(new HttpConnectException(e));
                    return null;
                }
            }
        };
        listTask.setTaskListener(new BaseTask.TaskListener<AppListResult>() {
            @Override
            public void onSuccess(AppListResult result) {
                listView.stopRefresh();
                listView.stopLoadMore();
                if (result == null || !result.isSuccess()) {
                    FoxToast.showWarning(AppStoreActivity.this, result == null || result.getMsg() == null
                            ? getString(R.string.ex_network_error) : result.getMsg(), Toast.LENGTH_SHORT);
                    return;
                }
                List<ClassApp> list = result.getList() == null ? new ArrayList<ClassApp>() : result.getList();
                page = pageToLoad;
                if (pageToLoad == 1) {
                    apps.clear();
                }
                apps.addAll(list);
                if (list.size() < PAGE_SIZE) {
                    listView.disablePullLoad();
                } else {
                    listView.setPullLoadEnable(loadMoreListener);
                }
                adapter.notifyDataSetChanged();
                emptyView.setVisibility(apps.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailed(HttpConnectException exception) {
                listView.stopRefresh();
                listView.stopLoadMore();
                listView.setLoadFailed();
                FoxToast.showException(AppStoreActivity.this, R.string.ex_network_error, Toast.LENGTH_SHORT);
            }
        });
        listTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void showDetails(ClassApp app) {
        Intent intent = new Intent(this, AppDetailsActivity.class);
        intent.putExtra("app", app);
        startActivityForResult(intent, REQUEST_DETAILS);
    }

    /** Adds the app to the user's apps, or removes it, as its button says. */
    public void operate(final ClassApp app) {
        final boolean add;
        if ("0".equals(app.getAppStatus())) {
            add = true;
        } else if ("1".equals(app.getAppStatus())) {
            add = false;
        } else {
            FoxToast.showWarning(this, R.string.app_op_no_right, Toast.LENGTH_SHORT);
            return;
        }
        BaseTask<Void, MsgResult> task = new BaseTask<Void, MsgResult>() {
            @Override
            protected MsgResult doInBackground(Void... params) {
                try {
                    return add ? api.addApp(app.getId()) : api.removeApp(app.getId());
                } catch (Exception e) {
                    publishProgress(new HttpConnectException(e));
                    return null;
                }
            }
        };
        task.setTaskListener(new BaseTask.TaskListener<MsgResult>() {
            @Override
            public void onSuccess(MsgResult result) {
                if (result == null || !result.isSuccess()) {
                    FoxToast.showWarning(AppStoreActivity.this, result == null ? getString(R.string.ex_network_error)
                            : result.getMsg(), Toast.LENGTH_SHORT);
                    return;
                }
                onAppsChanged();
                FoxToast.showToast(AppStoreActivity.this, add ? R.string.app_added : R.string.app_removed,
                        Toast.LENGTH_SHORT);
            }

            @Override
            public void onFailed(HttpConnectException exception) {
                FoxToast.showException(AppStoreActivity.this, R.string.ex_network_error, Toast.LENGTH_SHORT);
            }
        });
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** The user's apps changed: the store shows it, and the app list of the apps tab is loaded again. */
    private void onAppsChanged() {
        changed = true;
        listView.startRefresh();
        // getTask() is raw: executed as it is, its no-arguments array is an Object[], which the
        // task's doInBackground(Void...) refuses (ClassCastException), so it is typed first.
        @SuppressWarnings("unchecked")
        BaseTask<Void, H5AppResult> reload = AppLoader.getInstance().getTask();
        reload.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_DETAILS && resultCode == Activity.RESULT_OK) {
            onAppsChanged();
        }
    }

    @Override
    public void finish() {
        if (changed) {
            setResult(Activity.RESULT_OK);
        }
        super.finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.header_back) {
            finish();
        } else if (id == R.id.tv_search) {
            search(etSearch.getText().toString());
        }
    }

    private class LoadMoreListener implements IXListViewLoadMore {
        @Override
        public void onLoadMore() {
            load(page + 1);
        }
    }
}
