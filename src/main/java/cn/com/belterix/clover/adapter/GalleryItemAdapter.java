/*
 * Shows the titles of a list of tags in a RecyclerView, inflating one tag_item view per row and
 * setting its text from the tag at that position.
 */
package cn.com.belterix.clover.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.belterix.clover.R;
import cn.com.belterix.tweet.entity.Tag;

import java.util.List;

public class GalleryItemAdapter extends RecyclerView.Adapter<GalleryItemAdapter.CViewHolder> {
	
	private Context mContext;
	private List<Tag> mList ;

	public GalleryItemAdapter(Context cxt , List<Tag> list){
		this.mContext = cxt;
		this.mList = list;
	}
	
	@Override
	public CViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View row = LayoutInflater.from(mContext).inflate(R.layout.tag_item, parent, false);
		return new CViewHolder(row);
	}

	@Override
	public void onBindViewHolder(CViewHolder holder, int position) {
		Tag item = mList.get(position);
		holder.textView.setText(item.getTitle());
	}

	@Override
	public int getItemCount() {
		return mList.size();
	}

	class CViewHolder extends RecyclerView.ViewHolder {

		TextView textView;
		CViewHolder(View itemView) {
			super(itemView);
			// The inflated root is cast straight to TextView, so tag_item's root must be a
			// TextView; the background is set once per holder, not on each bind.
			textView = (TextView) itemView;
			textView.setBackgroundResource(R.drawable.bg_rec_tag);
		}
	}

}
