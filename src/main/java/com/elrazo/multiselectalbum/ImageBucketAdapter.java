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

import java.util.List;

/**
 * Folders of the picture picker: each cell shows the folder's newest picture, its name and the
 * number of files, and is marked while pictures of the folder are selected.
 */
public class ImageBucketAdapter extends BaseAdapter {

    private final Activity act;
    private final List<ImageBucket> dataList;
    private final DisplayImageOptions options;

    public ImageBucketAdapter(Activity act, List<ImageBucket> list) {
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
            convertView = LayoutInflater.from(act).inflate(R.layout.item_image_bucket, parent, false);
            holder = new Holder();
            holder.iv = (ImageView) convertView.findViewById(R.id.image);
            holder.selected = (ImageView) convertView.findViewById(R.id.isselected);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.count = (TextView) convertView.findViewById(R.id.count);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        ImageBucket item = dataList.get(position);
        holder.count.setText(String.valueOf(item.count));
        holder.name.setText(item.bucketName);
        if (holder.selected != null) {
            holder.selected.setVisibility(item.selectedCount > 0 ? View.VISIBLE : View.GONE);
        }
        ImageItem cover = item.imageList != null && !item.imageList.isEmpty() ? item.imageList.get(0) : null;
        String path = cover == null ? null
                : cover.thumbnailPath != null ? cover.thumbnailPath : cover.isVideo ? null : cover.imagePath;
        if (path != null) {
            AppContext.getInstance().getBitmapManager().displayImage("file://" + path, holder.iv, options);
        } else {
            AppContext.getInstance().getBitmapManager().cancelDisplayTask(holder.iv);
            holder.iv.setImageBitmap(AlbumActivity.bimap);
        }
        return convertView;
    }

    class Holder {
        private ImageView iv;
        private ImageView selected;
        private TextView name;
        private TextView count;
    }
}
