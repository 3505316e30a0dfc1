/*
 * Loads in a background BaseTask the albums grouped by class, and flattens them into one list with
 * a non-selectable row per class name. Pull-to-refresh reloads the data, and load-more only ends
 * the spinner. Picking an album returns it to the caller under "model" with result code 24. A
 * failure shows a warning toast.
 */
package cn.com.belterix.clover.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.com.belterix.clover.adapter.ChooseClassAlbumAdapter;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.PhotoAlbumApiImpl;
import cn.com.belterix.classcenter.bean.AlbumModel;
import cn.com.belterix.classcenter.bean.ClassAlbumList;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.RefreshListView;
import cn.com.belterix.daxing.clover.R;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torrevio.annotation.ViewInject;
import com.torrevio.view.FoxIocActivity;
import cn.com.belterix.util.StringUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ChooseClassAlbum extends FoxIocActivity {

    @ViewInject(id = R.id.listView)
    private RefreshListView mListView;
    private HeaderView headerView;
    private ChooseClassAlbumAdapter mAdapter;
    private BaseTask<Void, List<ClassAlbumList>> mTask;
    /**
     * Shared by the adapter and the click handler, so row indexes in both refer to the same
     * flattened list.
     */
    private List<AlbumModel> list = new ArrayList<AlbumModel>();

    private BaseTask.TaskListener<List<ClassAlbumList>> albumTaskListener = new BaseTask.TaskListener<List<ClassAlbumList>>() {

        public void onSucess(List<ClassAlbumList> result) {
            if (mAdapter != null) {
                list = getList(result);
                mAdapter.setList(list);
            }
            // Called on both success and failure so the refresh animation always stops.
            mListView.refreshingDataComplete();
        }

        public void onFailed(AlbumConnectException exception) {
            FoxToast.showWarning(ChooseClassAlbum.this, getString(R.string.request_has_failed), 1000);
            mListView.refreshingDataComplete();
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Offsets by one for the list view's header row. For classes A with albums a1 and a2
            // and B with b1, the list is [A, a1, a2, B, b1], and position 3 gives index 2, a2.
            AlbumModel item = list.get(position - 1);
            // Class rows built by getList carry id -1, so tapping a class name does nothing.
            if (item != null && item.getId() != -1) {
                Intent intent = new Intent();
                intent.putExtra("model", item);
                setResult(24, intent);
                finish();
            }
        }
    };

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
                ChooseClassAlbum.this.finish();
            }
        });
    }

    private void initListView() {
        mListView.noMoreDataToBeLoaded();
        mAdapter = new ChooseClassAlbumAdapter(ChooseClassAlbum.this);
        mListView.setAdapter(mAdapter);
        mListView.showHeaderView();
        mListView.startLoadingAnimation();
        mListView.noMoreDataToBeLoaded();
        mListView.setOnItemClickListener(itemClickListener);
        mListView.setOnTaskDoingListener(new RefreshListView.OnTaskDoingListener() {

            public void refreshingData(RefreshListView l) {
                loadData();
            }

            public void loadMoreData(RefreshListView l) {
                // Nothing is paged, so load-more just closes the loading state.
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
                    // Only non-empty JSON is parsed. Any other reply or exception yields null,
                    // which getList turns into an empty list.
                    if (!StringUtils.isEmpty(data) && StringUtils.isJson(data)) {
                        Gson gson = new Gson();
                        // The TypeToken keeps the generic element type, so Gson builds
                        // ClassAlbumList objects instead of untyped maps.
                        Type objectType = new TypeToken<List<ClassAlbumList>>() {
                        }.getType();
                        return gson.fromJson(data, objectType);
                    }
                } catch (Exception e) {
                }
                return null;
            }
        };
        mTask.setTaskListener(albumTaskListener);
        mTask.execute();
    }

    private List<AlbumModel> getList(List<ClassAlbumList> list) {
        List<AlbumModel> result = new ArrayList<AlbumModel>();
        if (list != null) {
            for (ClassAlbumList info : list) {
                AlbumModel model = new AlbumModel();
                model.setName(info.getClassFullName());
                // Id -1 marks this model as a class-name row rather than a real album.
                model.setId(-1L);
                result.add(model);
                for (int i = 0; i < info.getAlbumList().size(); i++) {
                    // Copies the class name into each album, so the model returned to the caller
                    // carries its class.
                    info.getAlbumList().get(i).setClassFullName(info.getClassFullName());
                }
                result.addAll(info.getAlbumList());

            }
            // Returns an empty list for null input, so a failed parse clears the adapter.
            return result;
        } else
            return result;
    }
}
