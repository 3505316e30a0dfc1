/*
 * Shows the albums of one group so the user can pick one, or tap a header row to create a new
 * album instead. onCreate reads forumDTO from the intent and builds the header bar and the list.
 * loadData then runs GetGroupAlbumTask, whose listener hands the returned list to
 * GroupChooseAlbumAdapter. Tapping an album returns it to the caller under the extra model with
 * result code 24. Tapping the header row opens GroupAlbumCreateAcitivity with isFromJXTgroup set
 * and closes this screen. Pull-to-refresh reloads, while load-more ends at once without a request.
 */
package cn.com.belterix.groupcenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import butterknife.Bind;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.RefreshListView;
import cn.com.belterix.contact.bean.ForumDTO;
import cn.com.belterix.groupcenter.bean.GroupAlbumListModel;
import cn.com.belterix.groupcenter.bean.GroupAlbumModel;
import cn.com.belterix.groupcenter.task.GetGroupAlbumTask;
import cn.com.belterix.util.CollectionUtils;

import com.torrevio.view.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class GroupChooseAlbumActivity extends BaseActivity {
    @Bind(R.id.listView)
    RefreshListView mListView;
    private HeaderView headerView;
    ForumDTO forumDTO;
    private GroupChooseAlbumAdapter mAdapter;
    /**
     * The same list object is handed to the adapter, so click positions index the rows the adapter
     * shows.
     */
    private List<GroupAlbumListModel> albumModels = new ArrayList<GroupAlbumListModel>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_choose_album);
        forumDTO = (ForumDTO)getIntent().getParcelableExtra("forumDTO");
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
        View v = View.inflate(this, R.layout.choose_class_album_first, null);
        mListView.addHeaderView(v);
        mListView.noMoreDataToBeLoaded();
        mAdapter = new GroupChooseAlbumAdapter(this);
        mListView.setAdapter(mAdapter);
        mListView.showHeaderView();
        mListView.startLoadingAnimation();
        mListView.noMoreDataToBeLoaded();
        mListView.setOnItemClickListener(itemClickListener);
        v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The forum goes under the forumDTO key, which the create screen reads when
				// isFromJXTgroup is true.
				Intent intent = new Intent(GroupChooseAlbumActivity.this, GroupAlbumCreateAcitivity.class);
				intent.putExtra("isFromJXTgroup", true);
				intent.putExtra("forumDTO", forumDTO);
				startActivity(intent);
				finish();
			}
		});
        mListView.setOnTaskDoingListener(new RefreshListView.OnTaskDoingListener() {
            @Override
            public void refreshingData(RefreshListView refreshListView) {
                loadData();
            }

            @Override
            public void loadMoreData(RefreshListView refreshListView) {
                // No paging: load-more only stops the loading indicator.
                mListView.refreshingDataComplete();
            }
        });
        loadData();
    }

    /**
     * Each call starts a new task, and earlier tasks are not cancelled.
     */
    private void loadData(){
        GetGroupAlbumTask mTask = new GetGroupAlbumTask(this);
        mTask.setTaskListener(albumTaskListener);
        mTask.execute(forumDTO.getId(),forumDTO.getFieldId(),Long.parseLong("-1"),Long.parseLong("-1"));
        }


    private BaseTask.TaskListener<GroupAlbumModel> albumTaskListener = new BaseTask.TaskListener<GroupAlbumModel>() {
        @Override
        public void onSuccess(GroupAlbumModel result) {
            if (!result.isSuccess()) {
                FoxToast.showWarning(GroupChooseAlbumActivity.this, result.getMsg(),
                        1000);
            } else {
                // An empty result keeps the previous list, so a refresh that returns nothing
                // leaves the earlier albums shown.
                if(!CollectionUtils.isEmpty(result.getList())){
                    albumModels = result.getList();
                }
                if(mAdapter != null) {
                    mAdapter.setList(albumModels);
                }
                // Stops the refresh indicator once the adapter has the new data.
                mListView.refreshingDataComplete();
            }
        }
        @Override
        public void onFailed(HttpConnectException exception) {
            FoxToast.showWarning(GroupChooseAlbumActivity.this,getString(R.string.request_has_failed),
                    1000);
            mListView.refreshingDataComplete();
        }

    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Positions count the header rows, so they are subtracted. With one header, tapping
            // position 1 gives albumModels index 0.
            GroupAlbumListModel item = albumModels.get(position - mListView.getHeaderViewsCount());
            // Rows with id -1 cannot be picked. The adapter draws them with the class-name text
            // and an arrow.
            if(item!=null&&item.getId()!=-1) {
                Intent intent = new Intent();
                intent.putExtra("model",item);
                // The caller reads the chosen album from the model extra when the result code is
                // 24.
                setResult(24,intent);
                finish();
            }

        }
    };

}
