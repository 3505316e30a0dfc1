package cn.com.belterix.homework.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.homework.bean.HomeWorkAttachDTO;

import com.tools.HttpUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 作业图片九宫格: the images of a homework, of a student's answer or of a teacher's marks, as
 * square thumbnails in a GridView. An image the teacher edited on this device (edited) is shown
 * from its local copy (Constants.buildFilePath() + id + ".png"), any other from the file server
 * by its resource id. A tap is reported to the ItemClickListener with the image's position.
 */
public class HomeWorkPicGridAdapter extends BaseAdapter {

    /** Told which image was tapped. */
    public interface ItemClickListener {
        void onImgClick(View view, int position);
    }

    private Context ctx;
    private List<HomeWorkAttachDTO> grid = new ArrayList<HomeWorkAttachDTO>();
    private ItemClickListener listener;
    private int size;

    public HomeWorkPicGridAdapter(Context context) {
        this.ctx = context;
        this.size = context.getResources().getDimensionPixelSize(R.dimen.homework_pic_grid_size);
    }

    /** Shows these images (the list is copied; null shows none). */
    public void setGrid(List<HomeWorkAttachDTO> list) {
        grid = new ArrayList<HomeWorkAttachDTO>();
        if (list != null) {
            grid.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return grid.size();
    }

    @Override
    public Object getItem(int position) {
        return grid.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ImageView iv;
        if (convertView instanceof ImageView) {
            iv = (ImageView) convertView;
        } else {
            iv = new ImageView(ctx);
            iv.setLayoutParams(new AbsListView.LayoutParams(size, size));
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        HomeWorkAttachDTO item = grid.get(position);
        AppContext app = AppContext.getInstance();
        if (item.isEdited()) {
            File local = new File(Constants.buildFilePath() + item.getResourceId() + ".png");
            app.getBitmapManager().displayImageFile(local.getAbsolutePath(), iv);
        } else {
            HttpUtils httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
            app.getBitmapManager().displayImage(
                    Constants.buildFileUrl(httpUtils.getHost(), item.getResourceId()), iv,
                    R.drawable.half_rect_bg);
        }
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onImgClick(v, position);
                }
            }
        });
        return iv;
    }
}
