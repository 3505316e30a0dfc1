/*
 * Shows the calendars the user may view as one list and hands the chosen one back to the fragment
 * that opened this screen. Building the view starts a pull refresh, and onRefresh asks CalendarApi
 * for the calendar list. The callback caches the result, keeps the manager flag, and rebuilds the
 * shared list into header rows and calendar rows. Header rows have a null id, and the adapter both
 * disables them and styles them as tags. A tap on a calendar row sends that calendar and the
 * manager flag to the target fragment and pops the back stack, while the back controls only pop.
 */
package cn.com.belterix.calendar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.calendar.CalendarList.MobileCalendar;
import cn.com.belterix.calendar.CalendarList.OtherCalendar;
import cn.com.belterix.calendar.api.CalendarApi;
import cn.com.belterix.calendar.api.CalendarApiImpl;
import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.widget.xlistview.IXListView;
import cn.com.belterix.widget.xlistview.IXListViewRefreshListener;

import com.google.gson.Gson;
import com.torrevio.view.BaseFragment;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.tools.CacheUtils;

import http.WebCallback;
import http.WebCallback.SimpleCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

/**
 * Desc:切换日历界面
 */
public class ChangeCalendarFragment extends BaseFragment implements OnClickListener, IXListViewRefreshListener{

    @Bind(R.id.header_title) TextView titleTv;
    @Bind(R.id.header_back) View backV;
    @Bind(R.id.tv_back) TextView backTv;
    @Bind(R.id.listview) IXListView mListView;
    
    private CalendarApi service = new CalendarApiImpl();
    private QuickAdapter<MobileCalendar> mAdapter;
    /**
     * initDatas clears and refills this one list in place, and the same list is passed to the
     * adapter in initListView.
     */
    private List<MobileCalendar> list = new ArrayList<>();
    private AppContext appContext = AppContext.getInstance();
    private CacheUtils cacheUtils = appContext.getCacheUtils();
    private String cacheKey;
    /**
     * isManager is overwritten by each successful response and is sent back with the selected
     * calendar.
     */
    private boolean isManager;
    
    /**
     * Both paddings are pixel sizes read once in onCreate. Header rows use small vertical padding
     * and calendar rows use large padding on every side.
     */
    private int smallPadding;
    private int largePadding;
    
    private WebCallback<CalendarList> callback = new SimpleCallback<CalendarList>() {
    	
        @Override
        public CalendarList parseNetworkResponse(Response response) throws Exception {
            // The whole body is read as UTF-8 text and parsed by Gson into a CalendarList.
            String json = response.body().source().readUtf8();
            return new Gson().fromJson(json, CalendarList.class);
        }
        
        @Override
        public void onSuccess(CalendarList result) {
        	// The result is stored under cacheKey before the list is rebuilt. cacheKey was set in
        	// onCreate, before any refresh can start.
        	cacheUtils.saveObject(result, cacheKey);
            // Ends the refresh indicator that onCreateView started with startRefresh.
            mListView.stopRefresh();
            isManager = result.isSchoolCalendarManager();
            initDatas(result);
            mAdapter.notifyDataSetChanged();
        }
        
        @Override
        public void onFailure(Exception e) {
            // On failure the list keeps its previous rows. The exception message is shown as a
            // warning toast.
            mListView.stopRefresh();
            FoxToast.showWarning(appContext, e.getMessage(), Toast.LENGTH_SHORT);
        }
    };
    
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	cacheKey = CacheUtils.getCalendayCacheKey();
    	largePadding = appContext.getResources().getDimensionPixelSize(R.dimen.padding_large);
    	smallPadding = appContext.getResources().getDimensionPixelSize(R.dimen.padding_small);
    }
    
    @Override
    public View onCreateView(BaseLayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The layout is inflated with no parent ViewGroup.
        View root = inflater.inflate(R.layout.single_ixlistview, null);
        titleTv.setText(R.string.select);
        backTv.setText(R.string.schedules);
        backTv.setVisibility(View.VISIBLE);
        backV.setOnClickListener(this);
        backTv.setOnClickListener(this);
        
        // initListView must run before startRefresh, so that the adapter and the refresh listener
        // (this fragment) are in place when the refresh begins.
        initListView();
        mListView.startRefresh();
        mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// QuickAdapter stores its BaseAdapterHelper as the row view's tag, and the
				// helper's associated object is the row's MobileCalendar. Header rows are disabled
				// by isEnabled, so only calendar rows get here.
				BaseAdapterHelper helper = (BaseAdapterHelper) view.getTag();
				CalendarList.MobileCalendar calendar = (CalendarList.MobileCalendar) helper.getAssociatedObject();
				Intent data = new Intent();
				data.putExtra("calendar", calendar);
				data.putExtra("isManager", isManager);
				// The result goes straight to the target fragment with its request code and
				// RESULT_OK. The opener must have set a target fragment with setTargetFragment
				// before this screen is shown.
				getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
				getActivity().getSupportFragmentManager().popBackStack();
			}
        	
         
        });
        return root;
    }

    @Override
    public void onClick(View v) {
    	// backV and backTv both route here, and each simply leaves the screen without sending a
    	// result.
    	getActivity().getSupportFragmentManager().popBackStack();
    }
    
    /**
     * Builds the rows in a fixed order: personal header, self calendar, public header, department
     * calendars, school calendar, then a header and its calendars for each other group. Example:
     * one department, and one group holding two calendars, gives 8 rows. Headers are new
     * MobileCalendar objects with only a name, so their id is null.
     */
    private void initDatas(CalendarList calendarList){
    	
    	list.clear();
    	/**
    	 * 根据api返回的日历列表组装当排序后的list
    	 * list里的Title是主要分割标签，没有id之分
    	 * Item是子元素，有对应的日历id
    	 */
		MobileCalendar selfTitle = new MobileCalendar();
		selfTitle.setCalendarName(appContext.getString(R.string.personal_calendar));
		list.add(selfTitle);
		list.add(calendarList.getSelf());
		MobileCalendar commCalendarTitle = new MobileCalendar();
		commCalendarTitle.setCalendarName(appContext.getString(R.string.public_calendar));
		list.add(commCalendarTitle);
		// The department list and the other-group lists are iterated directly, so each must be
		// non-null in the response.
		for (MobileCalendar mc : calendarList.getDepartmentList()) {
			list.add(mc);
		}
		list.add(calendarList.getSchool());
		for (OtherCalendar oc : calendarList.getOtherList()) {
			MobileCalendar groupCalendarTitle = new MobileCalendar();
			groupCalendarTitle.setCalendarName(oc.getDeptName());
			list.add(groupCalendarTitle);
			for (MobileCalendar mc : oc.getCalendarNameList()) {
				list.add(mc);
			}
		}
    }
    
    private void initListView() {
    	
    	mAdapter = new QuickAdapter<MobileCalendar>(getActivity(), R.layout.textview, list) {
    		
    		@Override
    		public boolean isEnabled(int position) {
    			MobileCalendar item = getItem(position);
    			return item.getId() != null;
    		}

			@Override
			protected void convert(BaseAdapterHelper helper, MobileCalendar item) {

				// helper.getView() is the row's root view, so the root of R.layout.textview must
				// be a TextView.
				TextView text = (TextView) helper.getView();
				text.setGravity(Gravity.NO_GRAVITY);
				// Padding and background are set in both branches because a reused row view may
				// previously have shown the other kind of row.
				if (item.getId() == null) {
					text.setPadding(largePadding, smallPadding, largePadding, smallPadding);
					text.setBackgroundColor(appContext.getResources().getColor(R.color.calendar_tag_color));
				} else {
					text.setPadding(largePadding, largePadding, largePadding, largePadding);
					text.setBackgroundResource(R.drawable.bg_white_btn);
				}
				text.setText(item.getCalendarName());
				
			}
		};
		
		// Registers this fragment as the pull-refresh listener, so a pull or startRefresh leads to
		// onRefresh.
		mListView.setPullRefreshEnable(this);
		mListView.setAdapter(mAdapter);
    }

	
	@Override
	public void onRefresh() {
        // getCalendarList sends nothing when the host or the token is unset. In that case the
        // callback is never invoked.
        service.getCalendarList(callback);
	}

}
