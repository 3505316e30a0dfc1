/*
 * Shows the albums of each class as one list and returns the album the user taps to the calling
 * screen. onCreate sets up the header bar and the list, and initListView then calls loadData,
 * which fetches a JSON album list on a background task. albumTaskListener flattens the result
 * through getList into the list field, which both the adapter and the item click listener read.
 * Tapping an album sets result code 24 with the album under "model" and finishes. Tapping the top
 * row opens ClassPictureCreate and finishes. Pull to refresh runs loadData again.
 */
package cn.com.belterix.classcenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import butterknife.Bind;

import cn.com.belterix.classcenter.api.PhotoAlbumApiImpl;
import cn.com.belterix.classcenter.bean.AlbumModel;
import cn.com.belterix.classcenter.bean.ClassAlbumList;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.enums.CustomVersion;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.RefreshListView;
import cn.com.belterix.util.StringUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torrevio.view.BaseActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ChooseClassAlbum extends BaseActivity {
	private HeaderView headerView;
	@Bind(R.id.listView)
	RefreshListView mListView;
	private ChooseClassAlbumAdapter mAdapter;
	
	/**
	 * Flat list of class headings and albums, replaced on each successful load; the click listener
	 * indexes into it, so it must match what the adapter shows.
	 */
	private List<AlbumModel> list = new ArrayList<AlbumModel>();
	
	private BaseTask<Void, List<ClassAlbumList>> mTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_class_album);
		initHeaderView(savedInstanceState);
		initListView();
	}
	
	private void initHeaderView(Bundle savedInstanceState) {
		headerView = new HeaderView(this);
		headerView.onCreate(savedInstanceState);
		headerView.getTitleTv().setText(getString(R.string.class_album_choose));
		headerView.getRivBack().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void initListView() {
		// This row becomes the first list header and acts as a create button, not an album entry.
		// Its clicks are handled separately, and item positions are offset by the header count.
		View view  = View.inflate(this, R.layout.choose_class_album_first, null);
		mListView.addHeaderView(view);
		mListView.noMoreDataToBeLoaded();
		mAdapter = new ChooseClassAlbumAdapter(this);
		mListView.setAdapter(mAdapter);
		mListView.showHeaderView();
		mListView.startLoadingAnimation();
		mListView.noMoreDataToBeLoaded();
		mListView.setOnItemClickListener(itemClickListener);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ChooseClassAlbum.this,ClassPictureCreate.class);
				// Only one of the two flags is added, chosen by Constants.SCHOOL_TYPE, and the
				// other extra is absent from the intent.
				if(Constants.SCHOOL_TYPE == CustomVersion.JXT)
					intent.putExtra("isFromClassJXT", true);
				else 
					intent.putExtra("isFromClassNormal", true);
				startActivity(intent);
				ChooseClassAlbum.this.finish();
			}
		});
		mListView.setOnTaskDoingListener(new RefreshListView.OnTaskDoingListener() {
			@Override
			public void refreshingData(RefreshListView view) {
				loadData();
			}
			
			@Override
			public void loadMoreData(RefreshListView view) {
				mListView.refreshingDataComplete();
			}
		});
		loadData();
	}
	
	private void loadData() {
		mTask = new BaseTask<Void, List<ClassAlbumList>>() {
			@Override
			protected List<ClassAlbumList> doInBackground(Void... params) {
				PhotoAlbumApiImpl service = new PhotoAlbumApiImpl();
				try {
					String data = service.findPowerAlbumList(mContext);
					if(!StringUtils.isEmpty(data) && StringUtils.isJson(data)) {
						Gson gson = new Gson();
						Type objectType = new TypeToken<List<ClassAlbumList>>() {}.getType();
						return gson.fromJson(data, objectType);
					}
				} catch(Exception e) {
					return null;
				}
				return null;
			}
		};
		mTask.setTaskListener(albumTaskListener);
		mTask.execute();
	}
	
	private BaseTask.TaskListener<List<ClassAlbumList>> albumTaskListener = new BaseTask.TaskListener<List<ClassAlbumList>>() {
        @Override
        public void onSuccess(List<ClassAlbumList> result) {
            // The list is replaced only while an adapter exists, but the refresh state is ended in
            // every case, on failure too.
            if (mAdapter != null) {
                list = getList(result);
                mAdapter.setList(list);
            }
            mListView.refreshingDataComplete();
        }

        @Override
        public void onFailed(HttpConnectException exception) {
            FoxToast.showWarning(ChooseClassAlbum.this, getString(R.string.request_has_failed), 1000);
            mListView.refreshingDataComplete();
        }
    };
    
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long viewId) {
        	// Positions include the header rows, so they are shifted back before indexing; with
        	// two header views, position 3 reads list index 1.
        	AlbumModel item = list.get(position - mListView.getHeaderViewsCount());
        	// entries with id -1 are class headings, not albums
        	if(item == null || item.getId() == -1) return;
        	Intent intent = new Intent();
        	intent.putExtra("model", item);
        	setResult(24, intent);
        	finish();
        }
    };
    
   // Flattens the classes into one list: a heading entry per class, followed by its albums
   private List<AlbumModel> getList(List<ClassAlbumList> list) {
	   // A null input gives an empty list. For example, class A with albums a1 and a2 and class B
	   // with none yields [A heading, a1, a2, B heading], and each album is also stamped with its
	   // class's full name.
	   List<AlbumModel> result = new ArrayList<AlbumModel>();
	   if(list != null)
	   for(ClassAlbumList info : list) {
		   AlbumModel model = new AlbumModel();
		   model.setName(info.getClassFullName());
		   model.setId(-1L);
		   result.add(model);
		   for(int i = 0; i < info.getAlbumList().size(); i++) {
			   info.getAlbumList().get(i).setClassFullName(info.getClassFullName());
		   }
		   result.addAll(info.getAlbumList());
	   }
	   return result;
   }
}
