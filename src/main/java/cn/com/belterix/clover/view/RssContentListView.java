/*
 * An activity that shows the entries of one RSS feed, whose id and title come in as intent extras,
 * and opens a tapped entry in a web view. onCreate sets up the header and adapter and calls
 * initDataFromNet, which is also reached from pull-to-refresh and from the error page's retry
 * button. initDataFromNet restores the list's visibility and starts a background task that fetches
 * the feed by id. The task's listener replaces the shared rssContentDTO only when the new result
 * has a list. It then notifies the adapter, which reads that field directly. The empty or error
 * view appears only when nothing has been loaded before, so a failed refresh keeps the old entries
 * on screen.
 */
package cn.com.belterix.clover.view;

import android.graphics.Typeface;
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

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.api.RssApiImpl;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.manager.dto.RssContentDTO;
import cn.com.belterix.clover.manager.dto.RssListDTO;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.RefreshListView;
import cn.com.belterix.util.StringUtils;

import com.torrevio.view.BaseActivity;
import com.tools.ImageSpanUtils;
import com.utils.BitmapManager;

import java.util.HashMap;
import java.util.Map;

public class RssContentListView extends BaseActivity implements AdapterView.OnItemClickListener, RefreshListView.OnTaskDoingListener {

	@Bind(R.id.view_rss_listview)
    RefreshListView rssListview;
	@Bind(R.id.view_load_fail)
	View nodataView;
	@Bind(R.id.view_http_err)
	View erroView;
	@Bind(R.id.refresh_page)
	View errFreshView;
	/**
	 * The last feed that loaded with a non-null list, or null before the first such load. The
	 * adapter and onItemClick both read it, and only onSuccess replaces it.
	 */
	private RssContentDTO rssContentDTO;
    private RssContentAdapter adapter;
    private View.OnClickListener freshClickListener;
	private HeaderView headerView;
	/**
	 * These extra keys use the same strings as the ones RssListView puts on the intent that opens
	 * this screen.
	 */
	private String RSS_ID = "id";
	private String RSS_NAME = "name";
	private ImageView back;
	private String id = "";
	private String name = "";
	/**
	 * Titles passed to the web view are cut once their length exceeds this. A 12-character title
	 * becomes its first 10 characters followed by "...".
	 */
	private int TITLE_MAX_LENGTH = 9;
    private BaseTask<Void, RssContentDTO> getRssContentTask;
    private RssApiImpl api;
    private AppContext appContext;
    private ImageSpanUtils imageSpanUtils;
    private BitmapManager bitmapManager;

    /**
     * The retry listener and the API client are built here so that they exist before onCreate
     * registers the listener. Retry first shows the refresh header and then reloads.
     */
    public RssContentListView() {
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
        appContext = (AppContext) getApplication();
        // name must be read before initHeaderview, because the header title is set from it.
        name = getIntent().getStringExtra(RSS_NAME);
        id = getIntent().getStringExtra(RSS_ID);
        initHeaderview(savedInstanceState);
        // The adapter's getView uses bitmapManager, so it has to be set before the adapter is
        // attached.
        bitmapManager = appContext.getBitmapManager();
        adapter = new RssContentAdapter();
        rssListview.setAdapter(adapter);
        // The loading header and animation are shown before the first fetch. The footer is removed
        // because loadMoreData does nothing here.
        rssListview.showHeaderView();
        rssListview.startLoadingAnimation();
        rssListview.removeFooterView();
        rssListview.setOnItemClickListener(this);
        rssListview.setOnTaskDoingListener(this);
        errFreshView.setOnClickListener(freshClickListener);
        initDataFromNet();
        
    }
	
    private void initHeaderview(Bundle savedInstanceState) {
		headerView = new HeaderView(this);
		headerView.onCreate(savedInstanceState);
		headerView.setTitle(name);
		back = headerView.getRivBack();
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
    
    /**
     * Clears any earlier empty or error state before fetching, so a retry or refresh shows the
     * list again while it loads.
     */
    public void initDataFromNet(){
        erroView.setVisibility(View.GONE);
        nodataView.setVisibility(View.GONE);
        rssListview.setVisibility(View.VISIBLE);
        getRssContent();
    }
    /**
     * Ends the pull-to-refresh state and redraws the rows from the current rssContentDTO.
     */
    private void freshView() {
        rssListview.refreshingDataComplete();
        adapter.notifyDataSetChanged();
    }
    /**
     * The list has a header row at position 0, so item i of the data sits at position i + 1. A
     * click on the header itself, or before any data has loaded, is ignored.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	
    	String url = "";
		String title = "";
		String share = "true";
		String webContent = "";
		String imagePath = "";
		Map<String, Object> params = new HashMap<String, Object>();
		// position 0 is the list header
		if(position < 1 || rssContentDTO == null || rssContentDTO.getList() == null){
			return;
		}
    	if(rssContentDTO.getList().get(position - 1).getLink() != null){
			url = rssContentDTO.getList().get(position - 1).getLink();
		}
		if(rssContentDTO.getList().get(position - 1).getTitle() != null){
			title = rssContentDTO.getList().get(position - 1).getTitle();
			if(title.length() > TITLE_MAX_LENGTH){
				title = title.substring(0, TITLE_MAX_LENGTH + 1) +"...";
			}
		}else{
			title = getString(R.string.rss_title);
		}
		// The content sent to the web view is the text as rendered in the row's description view,
		// not the raw description string.
		TextView content = (TextView) view.findViewById(R.id.item_rss_content_description);
		webContent = content.getText().toString();
		// The image path is passed only when it is non-empty; otherwise it stays "".
		if(!StringUtils.isEmpty(rssContentDTO.getList().get(position - 1).getImage())){
			imagePath = rssContentDTO.getList().get(position - 1).getImage();
		}
		// UIhelper.goToWebView reads these keys. share is always "true" from this screen.
		params.put("key_url", url);
		params.put("key_title", title);
		params.put("key_content", webContent);
		params.put("key_share", share);
		params.put("key_imagepath", imagePath);
		UIhelper.goToWebView(this, params);
    	
    }

	@Override
	public void refreshingData(RefreshListView view) {
		initDataFromNet();
	}

	@Override
	public void loadMoreData(RefreshListView view) {
	}

	/**
	 * A count of zero or less shows the "nothing new" message. A positive count is formatted into
	 * the refreshed message, for example 3 new entries.
	 */
	private void showToast(int rsscount) {
		 if(rsscount <= 0){
			 FoxToast.showToast(this, getString(R.string.item_no_rss_refreshed), Toast.LENGTH_SHORT);
		   }else{
		    	FoxToast.showToast(this, getString(R.string.item_rss_refreshed,rsscount), Toast.LENGTH_SHORT);
		   }
	}
    
    class RssContentAdapter extends BaseAdapter{
    	public RssContentAdapter(){
    		// The adapter sets the activity's imageSpanUtils field, so the helper exists once the
    		// adapter has been built in onCreate.
    		imageSpanUtils = new ImageSpanUtils();
    	}

		@Override
		public int getCount() {
			// Returns 0 until a feed with a list has loaded, so the list starts out empty.
			return rssContentDTO != null && rssContentDTO.getList() != null ? rssContentDTO.getList().size() : 0 ;
		}

		@Override
		public Object getItem(int position) {
			return rssContentDTO.getList();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView == null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(RssContentListView.this).inflate(R.layout.item_rss_content, null);
				holder.imageView = (ImageView) convertView.findViewById(R.id.item_rss_content_photo);
				holder.title = (TextView) convertView.findViewById(R.id.item_rss_content_title);
				holder.description = (TextView) convertView.findViewById(R.id.item_rss_content_description);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			// Recycled rows keep their earlier text, so both text views are cleared before the new
			// item's values are filled in.
			holder.title.setText("");
			holder.description.setText("");
			holder.title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
    		if(rssContentDTO != null && rssContentDTO.getList() != null && rssContentDTO.getList().get(position).getTitle() != null){
    			holder.title.setText(rssContentDTO.getList().get(position).getTitle());
    		}
    		if(rssContentDTO != null && rssContentDTO.getList() != null && rssContentDTO.getList().get(position).getDescription() != null){
    			// The description is handed to ImageSpanUtils rather than set as plain text, so
    			// what shows in the row depends on that helper.
    			imageSpanUtils.setImgTextView(holder.description,rssContentDTO.getList().get(position).getDescription());
    		}
    		if(rssContentDTO != null && rssContentDTO.getList() != null && rssContentDTO.getList().get(position).getImage() != null){
    			bitmapManager.displayImage(rssContentDTO.getList().get(position).getImage(), holder.imageView);
    		}
			return convertView;
    	}
    	class ViewHolder{
    		ImageView imageView;
    		TextView title;
    		TextView description;
    	}
		
    }
    /**
     * A fetch that is still running is cancelled before a new one starts, so repeated refreshes
     * leave only the latest task in getRssContentTask.
     */
    private void getRssContent() {
        if (getRssContentTask != null
                && getRssContentTask.getStatus() == AsyncTask.Status.RUNNING) {
            getRssContentTask.cancel(true);
        }
        
        getRssContentTask = new BaseTask<Void, RssContentDTO>(){

			@Override
			protected RssContentDTO doInBackground(Void... params) {
				// If the request throws, the exception is published as progress wrapped in
				// HttpConnectException, and the empty DTO made here is still returned.
				RssContentDTO data = new RssContentDTO();
	                try {
	                	data = api.getRssContentList(id);
	                } catch (Exception e) {
	                    publishProgress(new HttpConnectException(e
	                            .getMessage()));
	                }
	                return data;
	            }
			
		};
        getRssContentTask.setTaskListener(new BaseTask.TaskListener<RssContentDTO>() {
            @Override
            public void onSuccess(RssContentDTO result) {
            	// A null result or a null list counts as "nothing new". The empty view replaces
            	// the list only if no entries were ever loaded.
            	if(result == null || result.getList() == null){
            		showToast(0);
            		if(rssContentDTO == null || rssContentDTO.getList() == null || rssContentDTO.getList().size() == 0){
            			nodataView.setVisibility(View.VISIBLE);
            			  rssListview.setVisibility(View.GONE);;
            		}
            	}else {
            		// The count change is toasted only when a list is already shown, so the first
            		// load shows no toast. For example, 20 old entries and 23 new ones give 3; 20
            		// old and 18 new give -2, which shows "nothing new".
            		if(rssContentDTO != null && rssContentDTO.getList() != null){
            			showToast(result.getList().size() - rssContentDTO.getList().size());
            		}
				}
            	
                // The stored feed is swapped only for a usable result, so an empty response leaves
                // the earlier entries in place.
                if (result != null && result.getList() != null) {
                	rssContentDTO = result;
                    freshView();
                }
                rssListview.refreshingDataComplete();
            }

            @Override
            public void onFailed(HttpConnectException exception) {
                // After a network failure the old entries stay visible. The error page with its
                // retry button replaces the list only when nothing has loaded yet.
                FoxToast.showException(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
                rssListview.refreshingDataComplete();
                if(rssContentDTO == null || rssContentDTO.getList() == null || rssContentDTO.getList().size() == 0){
                	erroView.setVisibility(View.VISIBLE);
                	rssListview.setVisibility(View.GONE);
                }
            }
        });
        getRssContentTask.execute();
    }
}
