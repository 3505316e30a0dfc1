/*
 * Shows each ContactItem's name as a tag-styled TextView in a RecyclerView. The adapter has no
 * items until setList is called, and each call replaces the list and redraws everything.
 */
package cn.com.belterix.contact.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.belterix.clover.R;
import cn.com.belterix.contact.bean.ContactItem;

import java.util.List;

public class ContactGalleryAdapter extends RecyclerView.Adapter<ContactGalleryAdapter.CViewHolder> {

    private Context mContext;
    private List<ContactItem> mList;

    public void setList(List<ContactItem> list){
        this.mList = list;
        notifyDataSetChanged();
    }

    public ContactGalleryAdapter(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public CViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The tag_item layout root must be a TextView, because CViewHolder casts the whole row to
        // one.
        View row = LayoutInflater.from(mContext).inflate(R.layout.tag_item, parent, false);
        return new CViewHolder(row);
    }

    @Override
    public void onBindViewHolder(CViewHolder holder, int position) {
        ContactItem item = mList.get(position);
        holder.textView.setText(item.getName());
    }

    @Override
    public int getItemCount() {
        // A list that has not been set yet counts as empty, so onBindViewHolder never runs before
        // setList.
        return mList != null ? mList.size() : 0;
    }

    class CViewHolder extends RecyclerView.ViewHolder {
        TextView textView;

        CViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView;
            // The tag background is applied once, when the holder is created, rather than on every
            // bind.
            textView.setBackgroundResource(R.drawable.bg_rec_tag);
        }
    }

}
