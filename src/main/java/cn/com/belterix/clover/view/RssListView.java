/*
 * An activity that lists the available RSS feeds by name. Tapping one starts RssContentListView
 * with that feed's id and name as extras. onCreate sets up the header and adapter and calls
 * initDataFromNet, which pull-to-refresh and the error page's retry button also call.
 * initDataFromNet restores the list's visibility and starts a background fetch of all feeds. The
 * task's listener copies a non-empty result into rssItemsList, which the adapter reads by
 * position. The empty or error view replaces the list only while rssItemsList holds nothing.
 */
package cn.com.belterix.clover.view;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.api.RssApiImpl;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.manager.dto.RssItem;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.RefreshListView;
import cn.com.belterix.util.CollectionUtils;

import com.torrevio.view.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class RssListView extends BaseActivity implements RefreshListView.OnTaskDoingListener,
		View.OnClickListener, AdapterView.OnItemClickListener {

	private HeaderView headerView;
	private ImageView back;
	@Bind(R.id.view_rss_listview)
	RefreshListView rssListview;
	private RssAdapter rssAdapter;
	@Bind(R.id.view_load_fail)
	View nodataView;
	@Bind(R.id.view_http_err)
	View erroView;
	@Bind(R.id.refresh_page)
	View errFreshView;
	/**
	 * Created in the constructor and refilled in place, so the adapter always reads the same list
	 * object.
	 */
	private ArrayList<RssItem> rssItemsList;
	private View.OnClickListener freshClickListener;
	/**
	 * RssContentListView reads the extras back under these same strings.
	 */
	private String RSS_ID = "id";
	private String RSS_NAME = "name";
	  private RssApiImpl api;
	    private BaseTask<Void, List<RssItem>> getRssListTask;

	/**
	 * The retry listener and API client exist before onCreate attaches the listener to the error
	 * page's refresh view.
	 */
	public RssListView() {
		rssItemsList = new ArrayList<RssItem>();
		freshClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				rssListview.showHeaderView();
				initDataFromNet();
			}
		};
		
		api = new RssApiImpl();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_rss_list);
		initHeaderview(savedInstanceState);
		rssListview.removeFooterView();
		rssListview.showHeaderView();
		rssListview.startLoadingAnimation();
		rssAdapter = new RssAdapter();
		rssListview.setAdapter(rssAdapter);
		rssListview.setOnTaskDoingListener(this);
		rssListview.setOnItemClickListener(this);
		errFreshView.setOnClickListener(freshClickListener);
		initDataFromNet();
	}

	private void initHeaderview(Bundle savedInstanceState) {
		headerView = new HeaderView(this);
		headerView.onCreate(savedInstanceState);
		headerView.setTitle(R.string.rss_header);
		back = headerView.getRivBack();
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Hides the empty and error views and shows the list again before each fetch, so a retry after
	 * a failure starts from a clean state.
	 */
	public void initDataFromNet() {
		erroView.setVisibility(View.GONE);
		nodataView.setVisibility(View.GONE);
		rssListview.setVisibility(View.VISIBLE);
		getRssList();
	}

	@Override
	public void refreshingData(RefreshListView view) {
		initDataFromNet();
	}

	@Override
	public void loadMoreData(RefreshListView view) {

	}

	/**
	 * Ends the pull-to-refresh state and redraws the rows from rssItemsList.
	 */
	private void freshView() {
		rssListview.refreshingDataComplete();
		rssAdapter.notifyDataSetChanged();
	}

	/**
	 * Each row shows only the feed's name, taken from rssItemsList at the given position.
	 */
	class RssAdapter extends BaseAdapter {
		public RssAdapter() {
		}

		@Override
		public int getCount() {
			return rssItemsList == null ? 0 : rssItemsList.size();
		}

		@Override
		public Object getItem(int position) {
			return rssItemsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(RssListView.this).inflate(
						R.layout.rss_list_item, null);
				holder.tv = (TextView) convertView.findViewById(R.id.rss_tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv.setText(rssItemsList.get(position).getName());
			return convertView;
		}

		class ViewHolder {
			TextView tv;
		}

	}

	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		// position 0 is the list header
		Intent intent = new Intent();
        intent.setClass(this, RssContentListView.class);
        // The header row shifts data positions by one. The name extra becomes the title of the
        // next screen's header.
        intent.putExtra(RSS_ID, rssItemsList.get(position-1).getId());
        intent.putExtra(RSS_NAME,  rssItemsList.get(position-1).getName());
        startActivity(intent);
	}

 /**
  * Zero or a negative change shows the "nothing new" message, and a positive change shows the
  * count of new feeds.
  */
 private void showToast(int rsscount) {
	 if(rsscount <= 0){
		 FoxToast.showToast(this, getString(R.string.item_no_rss_refreshed), Toast.LENGTH_SHORT);
	   }else{
	    	FoxToast.showToast(this, getString(R.string.item_rss_refreshed,rsscount), Toast.LENGTH_SHORT);
	   }
	}

    /**
     * A fetch that is still running is cancelled before a new one is created, so only the newest
     * task is kept in getRssListTask.
     */
    private void getRssList() {
        if (getRssListTask != null
                && getRssListTask.getStatus() == AsyncTask.Status.RUNNING) {
            getRssListTask.cancel(true);
        }
        
        getRssListTask = new BaseTask<Void, List<RssItem>>(){

			@Override
			protected List<RssItem> doInBackground(Void... params) {
				// If the request throws, the exception is published as progress wrapped in
				// HttpConnectException, and this empty list is still returned.
				List<RssItem> data = new ArrayList<RssItem>();
	                try {
	                	 data = api.getRssList();
	                } catch (Exception e) {
	                    publishProgress(new HttpConnectException(e
	                            .getMessage()));
	                }
	                return data;
	            }
			
		};

        getRssListTask.setTaskListener(new BaseTask.TaskListener<List<RssItem>>() {
            @Override
            public void onSuccess(List<RssItem> result) {
            	
            	// The change is worked out before the old contents are replaced. For example, 5
            	// feeds shown and 7 returned give 2.
            	int rsscount = result.size()-rssItemsList.size();
            	// An empty result keeps whatever is already shown and returns without touching the
            	// adapter. The empty view appears only if nothing was ever loaded.
            	if(CollectionUtils.isEmpty(result)){
            		showToast(0);
            		rssListview.refreshingDataComplete();
            		if(rssItemsList.size() == 0){
            			rssListview.setVisibility(View.GONE);
            			nodataView.setVisibility(View.VISIBLE);
            		}
            		return;
            	}
            	// The change is toasted only on a refresh over existing feeds, not on the first
            	// load.
            	if(!CollectionUtils.isEmpty(rssItemsList)){
            		showToast(rsscount);
            	}
            	// The result replaces the old contents inside the same list, and freshView then
            	// redraws it and ends the refresh.
            	rssItemsList.clear();
            	rssItemsList.addAll(result);
                freshView();
            }
            @Override
            public void onFailed(HttpConnectException exception) {
                // After a network failure the loaded feeds stay visible. The error page with its
                // retry button is shown only when the list is empty.
                FoxToast.showException(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
                rssListview.refreshingDataComplete();
                if(rssItemsList.size() == 0){
                	rssListview.setVisibility(View.GONE);
                	erroView.setVisibility(View.VISIBLE);
                }
            }
        });
        getRssListTask.execute();
    }

}
