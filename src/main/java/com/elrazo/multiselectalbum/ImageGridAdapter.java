package com.elrazo.multiselectalbum;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.tools.FileUtils;

import java.util.List;

/**
 * Pictures of one folder: each cell shows the picture with its selection mark (selected state of
 * R.id.isselected); videos show their thumbnail and size. Cells that cannot be chosen at the
 * moment are dimmed.
 */
public class ImageGridAdapter extends BaseAdapter {

    private static final float DIMMED_ALPHA = 0.4f;

    private final Activity act;
    private final List<ImageItem> dataList;
    private final DisplayImageOptions options;

    public ImageGridAdapter(Activity act, List<ImageItem> list) {
        this.act = act;
        this.dataList = list;
        this.options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_unknown_pic)
                .showImageForEmptyUri(R.drawable.ic_unknown_pic)
                .showImageOnFail(R.drawable.ic_unknown_pic)
                .cacheInMemory(true)
                .cacheOnDisk(false)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * Display options of the local pictures, also used by the preview pages.
     */
    public DisplayImageOptions getOptions() {
        return options;
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(act).inflate(R.layout.item_image_grid, parent, false);
            holder = new Holder();
            holder.iv = (ImageView) convertView.findViewById(R.id.image);
            holder.selected = (ImageView) convertView.findViewById(R.id.isselected);
            holder.text = (TextView) convertView.findViewById(R.id.item_image_grid_text);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        ImageItem item = dataList.get(position);
        String path = item.thumbnailPath != null ? item.thumbnailPath : item.isVideo ? null : item.imagePath;
        if (path != null) {
            AppContext.getInstance().getBitmapManager().displayImage("file://" + path, holder.iv, options);
        } else {
            AppContext.getInstance().getBitmapManager().cancelDisplayTask(holder.iv);
            holder.iv.setImageResource(R.drawable.ic_unknown_pic);
        }
        holder.selected.setSelected(item.isSelected);
        holder.iv.setAlpha(item.selectAble ? 1f : DIMMED_ALPHA);
        if (holder.text != null) {
            if (item.isVideo) {
                holder.text.setVisibility(View.VISIBLE);
                holder.text.setText(FileUtils.formatFileSize(parseSize(item.imageSize)));
            } else {
                holder.text.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    private static long parseSize(String size) {
        try {
            return size == null ? 0L : Long.parseLong(size);
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    class Holder {
        private ImageView iv;
        private ImageView selected;
        private TextView text;
    }
}
