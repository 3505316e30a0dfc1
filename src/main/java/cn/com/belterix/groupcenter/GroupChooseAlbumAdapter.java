/*
 * Backs the album chooser list with one row per GroupAlbumListModel, reusing row views through a
 * Holder kept as the view tag. An item whose id is -1 shows its name in the class-name text with a
 * visible arrow. Any other item hides the class-name text and the arrow and shows its name in the
 * album-name text. setList swaps in a new list and redraws.
 */
package cn.com.belterix.groupcenter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.belterix.clover.R;
import cn.com.belterix.groupcenter.bean.GroupAlbumListModel;

import java.util.ArrayList;
import java.util.List;

public class GroupChooseAlbumAdapter extends BaseAdapter {
    private Context context;
    private List<GroupAlbumListModel> list = new ArrayList<GroupAlbumListModel>();
    private View firstItem;
    private android.widget.ImageView btn_new_class_album;
    /**
     * Called when firstItem is tapped, through the click handler set in changeFirstItemUI.
     */
    private firstClickLinstener linstener;

    public GroupChooseAlbumAdapter(Context context) {
        this.context = context;
    }

    public void setList(List<GroupAlbumListModel> list) {
        // Keeps the given list itself. It must not be null, because getCount calls size on it.
        this.list = list;
        notifyDataSetChanged();
    }

    private void changeFirstItemUI() {

        if (firstItem != null) {
            firstItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (linstener != null) {
                        linstener.onFirstClick(v);
                    }
                }
            });
        }
    }


    public void setLinstener(firstClickLinstener linstener) {
        this.linstener = linstener;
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
        // The row position doubles as the item id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        if (convertView == null) {
            holder = new Holder();
            convertView = View.inflate(this.context, R.layout.choose_class_album_choose, null);
            holder.tvClassName = (TextView)convertView.findViewById(R.id.tv_className);
            holder.tvAlbumName = (TextView)convertView.findViewById(R.id.tv_albumName);
            holder.ivArrow = (ImageView)convertView.findViewById(R.id.iv_arrow);
            convertView.setTag(holder);
        } else {
            holder = (Holder)convertView.getTag();
        }
        GroupAlbumListModel item = list.get(position);
        // Both branches set visibility because row views are reused. A row last used for a -1 item
        // would otherwise keep its arrow.
        if (-1 == item.getId()) {
            holder.ivArrow.setVisibility(View.VISIBLE);
            holder.tvClassName.setVisibility(View.VISIBLE);
            holder.tvClassName.setText(item.getName());
        } else {
                holder.ivArrow.setVisibility(View.INVISIBLE);
                holder.tvClassName.setVisibility(View.GONE);
                holder.tvAlbumName.setText(item.getName());
        }
        return convertView;
    }

    /**
     * Caches the row's views so findViewById runs only when a row view is first inflated.
     */
    class Holder {
        TextView tvClassName;
        TextView tvAlbumName;
        ImageView ivArrow;
    }

    /**
     * Callback for taps on the first item.
     */
    public interface firstClickLinstener {
         void onFirstClick(View v);
    }
}
