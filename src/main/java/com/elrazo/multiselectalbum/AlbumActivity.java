/*
 * Lists the device's image folders in a grid and opens ImageGridActivity for the tapped folder,
 * passing along how many pictures are already chosen. AlbumHelper supplies the folder list. A tap
 * stores the folder in helper.curBucket and its index in position, and onActivityResult uses both
 * to write the child screen's image list and selected count back into that folder. The running
 * total is the sum of every folder's selectedCount plus totalNum from the launching intent. The
 * title and the header back button depend on the camera action held by AppContext.
 */
package com.elrazo.multiselectalbum;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.tweet.NotePubView;
import cn.com.belterix.util.CollectionUtils;

import com.torrevio.view.BaseActivity;
import com.widget.RotateImageView;

import java.util.List;

/**
 * 
 * 选择相册
 *
 */
public class AlbumActivity extends BaseActivity
{

    private GridView gridView;
    private ImageBucketAdapter adapter;// 自定义的适配器
    private AlbumHelper helper;
    private List<ImageBucket> dataList;
    public static final String EXTRA_IMAGE_LIST = "imagelist";
    /**
     * Static and reassigned to a freshly decoded placeholder each time onCreate runs initData.
     */
    public static Bitmap bimap;
    private HeaderView headerView;
    private RotateImageView back;
    private int totalNum = 0;// 用于标记分组中已选择的图片数量（文件夹间累加）
    /**
     * Index of the folder last opened; onActivityResult reads it to know which entry of dataList
     * to update, so it must be set before the child screen starts.
     */
    int position;
    public static final String EXTRA_SELECTED_SUM = "s_sum";// 图片文件夹间累加标识
    public static final String EXTRA_SELECTED_COUNT = "s_count";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_bucket);
        // The helper is initialised with the application context before initData asks it for
        // folders, and initData runs before initView because the adapter is built from dataList.
        helper = AlbumHelper.getHelper();
        helper.init(getApplicationContext());
        // Pictures already chosen before this screen opened, defaulting to 0 when the caller sends
        // none.
        totalNum = getIntent().getIntExtra("key_group_pub_number", 0);

        initData();
        initHeaderView(savedInstanceState);
        initView();
    }

    /**
     * 初始化数据
     */
    private void initData()
    {
        dataList = helper.getImagesBucketList();
        bimap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_unknown_pic);
    }

    private void initHeaderView(Bundle savedInstanceState)
    {
        headerView = new HeaderView(this);
        headerView.onCreate(savedInstanceState);
        String action = AppContext.getInstance().getCameraAction();
        if (!"chat_video".equals(action))
        {
            headerView.setTitle(R.string.album);
        }
        else
        {
            headerView.setTitle(R.string.video);
        }
        back = headerView.getRivBack();
        back.setOnClickListener(backListener);
    }

    /**
     * 初始化view的显示
     */
    private void initView()
    {
        // A null or empty folder list shows a storage warning and closes the screen.
        if (CollectionUtils.isEmpty(dataList))
        {
            FoxToast.showWarning(this, R.string.warn_check_meomery, 1000);
            finish();
        }
        gridView = (GridView) findViewById(R.id.gridview);
        adapter = new ImageBucketAdapter(this, dataList);
        gridView.setAdapter(adapter);

        // Tablets get three columns; other devices keep the layout's column count.
        if (UIhelper.isPad(this))
        {
            gridView.setNumColumns(3);
        }
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                AlbumActivity.this.position = position;
                Intent intent = new Intent(AlbumActivity.this, ImageGridActivity.class);
                // The action and the optional gId, sId and model extras are forwarded, and -1 is
                // treated as absent so the child sees the same defaults.
                intent.setAction(getIntent().getAction());
                helper.curBucket = dataList.get(position);
                // Example: two folders with 2 and 3 selected and totalNum 1 give the child a total
                // of 6.
                intent.putExtra(EXTRA_SELECTED_SUM, sumSelected() + totalNum);
                long gId = getIntent().getLongExtra("gId", -1);
                long sId = getIntent().getLongExtra("sId", -1);
                if (gId != -1)
                {
                    intent.putExtra("gId", gId);
                }
                if (sId != -1)
                {
                    intent.putExtra("sId", sId);
                }
                int model = getIntent().getIntExtra("model", -1);
                if (model != -1)
                {
                    intent.putExtra("model", model);
                }
                // Request code 1 is the only case onActivityResult handles.
                startActivityForResult(intent, 1);
            }
        });
    }

    private int sumSelected()
    {
        int sum = 0;
        for (ImageBucket ib : dataList)
            sum += ib.selectedCount;
        return sum;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (resultCode == RESULT_OK)
        {// 成功
            switch (requestCode)
            {
                case 1:
                    // The child works on helper.curBucket, and its list and count are copied into
                    // the folder at position so the next sumSelected includes them.
                    List<ImageItem> items = helper.curBucket.imageList;
                    int selectedCount = data.getIntExtra(EXTRA_SELECTED_COUNT, 0);
                    ImageBucket ib = dataList.get(position);
                    ib.imageList = items;
                    ib.selectedCount = selectedCount;
                    break;
            }
        }
    }

    /**
     * From the note flow, the header back button returns to NotePubView with "commond" set to
     * "finish", and CLEAR_TOP removes the screens above it; otherwise it uses the shared goBack.
     */
    private View.OnClickListener backListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            String cameraAction = AppContext.getInstance().getCameraAction();
            if ("start_from_note".equals(cameraAction))
            {
                Intent intent = new Intent(AlbumActivity.this, NotePubView.class);
                intent.putExtra("commond", "finish");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
            else
            {
                UIhelper.goBack(AlbumActivity.this);
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The hardware back key always uses goBack whatever the camera action, and returns true so
        // the default handling does not also run.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            UIhelper.goBack(AlbumActivity.this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
