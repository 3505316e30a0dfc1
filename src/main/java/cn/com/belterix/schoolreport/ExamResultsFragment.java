/*
 * Shows a paged list of exam results, loaded 20 at a time by a background task into one shared
 * list that feeds the list adapter. Pull-to-refresh, pull-to-load-more and the teacher-only class
 * picker all call loadExamResults with a load type and the current classId. The type decides
 * whether the list is cleared and whether the page counter is rolled back on failure. Classes for
 * the picker are fetched once, get an extra entry for all classes in front, and are cached for a
 * popup window. Students and parents are filtered by their own class id from the start, while
 * teachers begin unfiltered and get a tappable title. Tapping a result opens a class members view
 * for teachers and a score view for everyone else.
 */
package cn.com.belterix.schoolreport;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.chat.bean.SysType;
import cn.com.belterix.classcenter.task.FindClassesTask;
import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.adapter.ArrayListAdapter;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.api.builder.JsonBuilder;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.task.DefaultFeedListener;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.dialog.PopupListWindow;
import cn.com.belterix.clover.entity.MsgResult;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.lechat.core.model.XmppMsgController;
import cn.com.belterix.schoolreport.api.ScoreApi;
import cn.com.belterix.schoolreport.api.ScoreApiImpl;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.widget.xlistview.IXListView;
import cn.com.belterix.widget.xlistview.IXListViewLoadMore;
import cn.com.belterix.widget.xlistview.IXListViewRefreshListener;

import com.torrevio.view.BaseFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ExamResultsFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, IXListViewLoadMore, IXListViewRefreshListener {
  
  TextView title;
  @Bind(R.id.txt_neterr)
  TextView emptyText;
  @Bind(R.id.emptyView)
  View emptyView;
  private FragmentActivity mainActivity;
  private IXListView listView;
  private ExamResultAdapter madapter;
  /**
   * Volatile because doInBackground reads it on a worker thread while the UI thread changes it.
   * The value sent is whatever it holds when the background work runs. It is reset to 1 on refresh
   * and on filter.
   */
  private volatile int page = 1;
  /**
   * The three load types are only compared against each other; their values carry no other meaning
   * here.
   */
  private static final int LOAD_MORE = 272;
  private static final int LOAD_REFREASH = 273;
  private static final int LOAD_FILTER = 274;
  private static final int PAGE_SIZE = 20;
  private ExamJsonBuilder jsonBuilder = new ExamJsonBuilder();
  /**
   * Holds every row shown so far. Refresh and filter clear it, load-more appends to it, and the
   * same list is handed to the adapter each time.
   */
  private List<ExamResult> datas = new ArrayList<ExamResult>();
  /**
   * Cached class list for the picker. Once it is non-empty it is not fetched again, and the
   * popup's adapter keeps this same list.
   */
  private List<ClassModel> classes = new ArrayList<ClassModel>();
  View v;
  /**
   * Filter passed to each load; null means no class filter. It is set for students and parents in
   * onCreateView and changed by the picker.
   */
  String classId;
  private AppContext appContext;
  Fragment target;
  public void setTarget(Fragment target) {
    this.target = target;
  }
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mainActivity = getActivity();
    appContext = AppContext.getInstance();
    XmppMsgController.Factory.create(1).resert(SysType.SCORE_PUBLISH);
  }

  @Override
  public View onCreateView(com.torrevio.view.BaseFragment.BaseLayoutInflater inflater,
      ViewGroup container, Bundle savedInstanceState) {
    // The inflated view is kept when the view is recreated. On reuse it is only detached from its
    // old parent, because Android refuses to add a view that already has one, and no new load is
    // started.
    if (v != null) {
      if ((v.getParent()) instanceof ViewGroup) {
        ((ViewGroup) v.getParent()).removeView(v);
      }
    } else {
      v = inflater.inflate(R.layout.exam_result_fragment, null);
      listView = (IXListView) v.findViewById(R.id.listview);
      listView.setPullRefreshEnable(this);
      listView.setPullLoadEnable(this);
      madapter = new ExamResultAdapter(mainActivity);
      listView.setAdapter(madapter);
      initHeader(v);
      // Teachers keep classId null here, so their first load is unfiltered.
      if (appContext.getHost().isStudent() || appContext.getHost().isParent()) {
        classId = appContext.getHost().getClassId();
      }
      listView.startRefresh();
      emptyText.setText(R.string.no_score_tips);
    }
    return v;
  }

  private void initHeader(View v) {
    v.findViewById(R.id.header_plus).setVisibility(View.GONE);
    v.findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        mainActivity.getSupportFragmentManager().popBackStack();
      }
    });
    title = ((TextView) v.findViewById(R.id.header_title));
    title.setText(R.string.school_Report);
    // Only teachers get the dropdown arrow and a click listener on the title. For everyone else
    // the title is plain text and the class picker cannot open.
    if (appContext.getHost().isTeacher()) {
      Drawable right = getResources().getDrawable(R.drawable.action_expand);
      right.setBounds(0, 0, right.getIntrinsicWidth(), right.getIntrinsicHeight());
      title.setCompoundDrawables(null, null, right, null);
      title.setOnClickListener(this);
    }
  }

  boolean isSelected;
  int y;
  public void onClick(View v) {
    switch (v.getId()) {
    case R.id.header_title:
      // The selected state drives the title's expanded look; the popup's dismiss listener sets it
      // back to false.
      isSelected = !isSelected;
      v.setSelected(isSelected);
      loadMyClasses();
      break;
    default:
      break;
    }
  }
  private PopupListWindow mWindow;
  private void popClassesWinow() {
    // The window and its adapter are built once; later calls only dim the background and show the
    // window again.
    if (mWindow == null) {
      y = getResources().getDimensionPixelSize(R.dimen.class_window_y_offset);
      mWindow = new PopupListWindow(mainActivity);
      classModelAdapter adapter = new classModelAdapter(mainActivity);
      mWindow.setAdapter(adapter);
      mWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
      // The height is the screen height minus the same offset used to drop the window below the
      // title, e.g. a 1920 px screen and a 100 px offset give 1820 px.
      mWindow.setFixHeight(UIhelper.getScreenHeight() - y);
      mWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
          mWindow.setWindowAlpha(1.0f);
          isSelected = false;
          title.setSelected(isSelected);
        }
      });
      mWindow.setSelector(R.drawable.dialog_item_selector);
      mWindow.setOnItemClickListener(this);
      // The adapter gets the shared classes list, which loadMyClasses has already filled before
      // the first call.
      adapter.setList(classes);
    }
    mWindow.setWindowAlpha(0.6f);
    mWindow.showAsDropDown(title, 0, y);
  }
  private void loadMyClasses() {
    // Classes are fetched only while the cache is empty. A failed fetch leaves it empty, so the
    // next tap tries again.
    if (classes.size() > 0) {
      popClassesWinow();
    } else {
      FindClassesTask mTask = new FindClassesTask(mainActivity);
      mTask.setFeedListener(new DefaultFeedListener(mainActivity.getWindow().getDecorView()));
      mTask.setTaskListener(new BaseTask.TaskListener<List<ClassModel>>() {
        public void onSuccess(List<ClassModel> result) {
          // Skipped if the fragment was detached in the meantime, since getString needs an
          // attached fragment.
          if (getActivity() != null) {
            // Added in front with only a name set. onItemClick treats any entry whose id is not
            // above zero as clearing the filter.
            ClassModel all = new ClassModel();
            all.setName(getString(R.string.view_note_publish_visual_for_all));
            classes.add(all);
            classes.addAll(result);
            popClassesWinow();
          }
        }
        public void onFailed(HttpConnectException exception) {
          FoxToast.showWarning(mainActivity, exception.getMessage(),
              Toast.LENGTH_SHORT);
        }
    });
      mTask.execute("", "");
    }
  }
  /**
   * With the fixed seed 47, each fragment instance draws the same sequence of icons, though which
   * row gets which depends on the order in which getView is called.
   */
  private Random randow = new Random(47);
  private void updateEmptyStatus(boolean empty) {
    if (empty) {
      listView.setVisibility(View.GONE);
      emptyView.setVisibility(View.VISIBLE);
    } else {
      listView.setVisibility(View.VISIBLE);
      emptyView.setVisibility(View.GONE);
    }
  }
  private void loadExamResults(final int type, String id) {
    BaseTask<String, ExamResultList> mTask = new BaseTask<String, ExamResultList>() {
      @Override
      protected ExamResultList doInBackground(String... params) {
        ExamResultList list = null;
        // A leading comma is dropped from the id, e.g. ",12" becomes "12"; null and other ids pass
        // unchanged.
        if (params[0] != null && params[0].startsWith(",")) {
          params[0] = params[0].substring(1);
        }
        ScoreApi service = new ScoreApiImpl();
        // Any request or parse error, including the HttpConnectException thrown by
        // ExamJsonBuilder, is reported through publishProgress, and null is returned.
        try {
          String result = service.loadExamResults(mainActivity, params[0],
              String.valueOf(page), String.valueOf(PAGE_SIZE));
          if (result != null) {
            list = jsonBuilder.build(result);
          }
        } catch (Exception e) {
          publishProgress(new HttpConnectException(e.getMessage()));
        }
        return list;
      }
    };
    mTask.setTaskListener(new BaseTask.TaskListener<ExamResultList>() {
      @Override
      public void onSuccess(ExamResultList result) {
        // Results that arrive after the fragment is detached are ignored.
        if (getActivity() != null) {
          listView.stopRefresh();
          listView.stopLoadMore();
          if (result.isSuccess()) {
            if (madapter == null) {
              madapter = new ExamResultAdapter(mainActivity);
            }
            // Only a filter load shows a toast when no list comes back. A refresh with no list
            // just falls through to the empty view.
            if (type == LOAD_FILTER) {
              if (result.list == null) {
                FoxToast.showToast(mainActivity, R.string.no_query_report, Toast.LENGTH_SHORT);
              }
            }
            // A short page means there is nothing further. With PAGE_SIZE 20, a page of 13 rows
            // disables load-more until a refresh or filter enables it again.
            if (result.list == null || result.list.size() < PAGE_SIZE) {
              listView.disablePullLoad();
            }
            // Refresh and filter replace the rows; load-more keeps them and appends.
            if (type == LOAD_REFREASH || type == LOAD_FILTER) {
              datas.clear();
            }
            if (!CollectionUtils.isEmpty(result.list)) {
              datas.addAll(result.list);
            }
            if (datas.size() == 0) {
              updateEmptyStatus(true);
            } else {
              updateEmptyStatus(false);
            }
            madapter.setList(datas);
          } else {
            // A load-more whose response is not a success also rolls the page back, the same as a
            // failed request in onFailed.
            if (type == LOAD_MORE) {
              page--;
            }
            FoxToast.showToast(mainActivity, result.getMsg(), Toast.LENGTH_SHORT);
          }
        }
      }

      @Override
      public void onFailed(HttpConnectException exception) {
        // Rows already shown are kept; the empty view appears only when there is nothing at all.
        if (datas.size() == 0) {
          updateEmptyStatus(true);
        }
        // The page that failed is asked for again next time.
        if (type == LOAD_MORE) {
          page--;
        }
        listView.setLoadFailed();
        listView.stopRefresh();
        FoxToast.showWarning(mainActivity, exception.getMessage(), Toast.LENGTH_SHORT);
      }
    });
    mTask.execute(id);
  }


  /**
   * Picker adapter: each class shows as its level followed by its name, or the name alone when the
   * level is null.
   */
  class classModelAdapter extends ArrayListAdapter<ClassModel> {
    public classModelAdapter(Activity context) {
      super(context);
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
      ViewHolder viewHolder;
      if (v == null) {
        viewHolder = new ViewHolder();
        v = LayoutInflater.from(mContext).inflate(R.layout.simple_list_item_1, null);
        viewHolder.text1 = (TextView) v.findViewById(R.id.text1);
        v.setTag(viewHolder);
      } else {
        viewHolder = (ViewHolder) v.getTag();
      }
      ClassModel result = mList.get(position);
      if (result.getLevel() != null) {
        viewHolder.text1.setText(result.getLevel() + result.getName());
      } else {
        viewHolder.text1.setText(result.getName());
      }
      
      return v;
    }
  }

  /**
   * Holder shared by both adapters. The class adapter uses only text1; the result adapter uses all
   * five text fields and panel.
   */
  static class ViewHolder {
    TextView text1;
    TextView text2;
    TextView text3;
    TextView text4;
    TextView text5;
    View panel;
  }

  class ExamResultAdapter extends ArrayListAdapter<ExamResult> {

    int margin = 0;

    public ExamResultAdapter(Activity context) {
      super(context);
      Resources res = context.getResources();
      margin = res.getDimensionPixelSize(R.dimen.tweet_view_padding);
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
      ViewHolder viewHolder;
      if (v == null) {
        viewHolder = new ViewHolder();
        v = LayoutInflater.from(mContext).inflate(R.layout.exam_result_item, null);
        viewHolder.text1 = (TextView) v.findViewById(R.id.title);
        viewHolder.text2 = (TextView) v.findViewById(R.id.class_name);
        viewHolder.text3 = (TextView) v.findViewById(R.id.date);
        viewHolder.text4 = (TextView) v.findViewById(R.id.subjet);
        viewHolder.text5 = (TextView) v.findViewById(R.id.score);
        viewHolder.panel = v.findViewById(R.id.exam_panel);
        v.setTag(viewHolder);
      } else {
        viewHolder = (ViewHolder) v.getTag();
      }
      final ExamResult result = mList.get(position);
      viewHolder.text1.setText(result.name);
      // Picks one of the first five LINE_RESIDS icons at random on every bind, so a recycled row
      // can change its icon when scrolled back into view.
      Drawable left = getResources().getDrawable(Constants.LINE_RESIDS[randow.nextInt(5)]);
      viewHolder.text1.setCompoundDrawablesWithIntrinsicBounds(left, null, null, null);
      viewHolder.text2.setText(getString(R.string.exam_class_pre, result.className));
      String dateString = result.date;
      // The date line is hidden when the date is null or empty.
      if (!TextUtils.isEmpty(dateString)) {
        viewHolder.text3.setText(getString(R.string.exam_time_pre, dateString));
        viewHolder.text3.setVisibility(View.VISIBLE);
      } else {
        viewHolder.text3.setVisibility(View.GONE);
      }
      viewHolder.text4.setText(getString(R.string.exam_subject_pre, result.subjects));
      // 判断用户是否为教师
      if (!appContext.getHost().isTeacher()) {
        // The score line is set only for non-teachers; for teachers it is left as the layout
        // defines it.
        viewHolder.text5.setVisibility(View.VISIBLE);
        // The formatted score is parsed as HTML; an empty sum is replaced by a fixed placeholder.
        if (!TextUtils.isEmpty(result.sum)) {
          viewHolder.text5.setText(Html.fromHtml(getString(R.string.exam_score_pre, result.sum)));
        } else {
          viewHolder.text5.setText(Html.fromHtml(getString(R.string.exam_score_pre, "无")));
        }
      }
      // A new listener is set on every bind, so a recycled row opens the result it now shows.
      viewHolder.panel.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (null != result) {
            // 判断用户是否为教师
            if (appContext.getHost().isTeacher()) {
              // Teachers go to the class members view for this exam's class and id.
              UIhelper.addFragmentToStack(mainActivity, ClassMembersFragment.newInstance(result.classId,result.id));
            } else {
              // Everyone else goes to the score view, with null as the third argument.
              UIhelper.addFragmentToStack(mainActivity, ScoreResultFragment.newInstance(result.classId,result.id, null));
            }
          }
        }
      });
      return v;
    }
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // The clicked class fills the title and becomes the filter when its id is above zero.
    // Otherwise the filter is cleared and the default title returns.
    ClassModel result = (ClassModel) parent.getAdapter().getItem(position);
    if (result.getId() > 0) {
      classId = String.valueOf(result.getId());
      title.setText(result.getLevel() + result.getName());
    } else {
      classId = null;
      title.setText(R.string.school_Report);
    }
    // Filtering restarts at page 1, re-enables load-more that a short page may have disabled, and
    // scrolls back to the top before closing the popup.
    page = 1;
    loadExamResults(LOAD_FILTER, classId);
    listView.setPullLoadEnable(this);
    listView.setSelection(0);
    mWindow.dismiss();
  }

  /**
   * Row data filled in from the response JSON by the builder's Gson.
   */
  static class ExamResult {
    String id;
    String classId;
    String name;
    String className;
    String subjects;
    String date;
    String sum;
  }

  /**
   * Parsed response: the status and message from MsgResult plus the page of rows, which may be
   * null.
   */
  class ExamResultList extends MsgResult {
    List<ExamResult> list;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // On destruction, passes RESULT_OK with request code 10 and no intent to the target fragment,
    // if one was set.
    if (target != null) {
      target.onActivityResult(10, Activity.RESULT_OK, null);
    }
  }

  private class ExamJsonBuilder extends JsonBuilder<ExamResultList> {
    @Override
    public ExamResultList build(String jsonString) throws HttpConnectException {
      try {
        return gson.fromJson(jsonString, ExamResultList.class);
      } catch (Exception e) {
        throw new HttpConnectException(e);// 数据解析异常
      }
    }
  }

  public void onLoadMore() {
    // The page moves forward before the request is made. A failed load-more moves it back, so the
    // next attempt asks for the page that failed again.
    page++;
    loadExamResults(LOAD_MORE, classId);
  }

  /**
   * Pull-to-refresh reloads page 1 for the current filter and re-enables load-more.
   */
  public void onRefresh() {
    page = 1;
    loadExamResults(LOAD_REFREASH, classId);
    listView.setPullLoadEnable(this);
  }
}
