package cn.com.belterix.classcenter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.belterix.classcenter.bean.AlbumModel;
import cn.com.belterix.clover.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the albums a picture can be uploaded to, grouped by class: an entry with id -1 is a class
 * heading (its name is the class's full name, shown with an arrow), any other entry an album of
 * the heading above it.
 */
public class ChooseClassAlbumAdapter extends BaseAdapter {

    private Context context;
    private List<AlbumModel> list = new ArrayList<AlbumModel>();

    public ChooseClassAlbumAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the given list itself (ChooseClassAlbum indexes the same list on a click) and redraws.
     */
    public void setList(List<AlbumModel> list) {
        this.list = list == null ? new ArrayList<AlbumModel>() : list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            convertView = View.inflate(context, R.layout.choose_class_album_choose, null);
            holder.tvClassName = (TextView) convertView.findViewById(R.id.tv_className);
            holder.tvAlbumName = (TextView) convertView.findViewById(R.id.tv_albumName);
            holder.ivArrow = (ImageView) convertView.findViewById(R.id.iv_arrow);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        AlbumModel item = list.get(position);
        // Both kinds set every view, so a recycled row never keeps the other kind's state.
        if (item.getId() == -1) {
            holder.ivArrow.setVisibility(View.VISIBLE);
            holder.tvClassName.setVisibility(View.VISIBLE);
            holder.tvClassName.setText(item.getName());
            holder.tvAlbumName.setVisibility(View.GONE);
        } else {
            holder.ivArrow.setVisibility(View.INVISIBLE);
            holder.tvClassName.setVisibility(View.GONE);
            holder.tvAlbumName.setVisibility(View.VISIBLE);
            holder.tvAlbumName.setText(item.getName());
        }
        return convertView;
    }

    static class Holder {
        TextView tvClassName;
        TextView tvAlbumName;
        ImageView ivArrow;
    }
}
