/*
 * Renders ActivenessClassItem rows in either a popup or a full-screen layout, fixed once at
 * construction. getView caps each percent at 100 and shows it with two decimals, plus a progress
 * bar in the full-screen layout. It derives each rank from the row above and writes both the
 * capped percent and the rank back into the item.
 */
package cn.com.belterix.classcenter.active;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.belterix.clover.R;

import java.util.List;

public class ActivenessRankItemAdapter extends BaseAdapter {
	
	private Context mContext;
	private List<ActivenessClassItem> list;
	private int mViewType = VIEW_POPUPWINDOW;
	
	public static final int VIEW_POPUPWINDOW = 1;
	public static final int VIEW_ACTIVITY = 2;
	
	public ActivenessRankItemAdapter(Context context, int viewType) {
		super();
		mContext = context;
		mViewType = viewType;
	}
	
	/**
	 * Keeps the caller's list object itself, so callers can append to it and call setList again to
	 * refresh.
	 */
	public void setList(List<ActivenessClassItem> mList) {
		this.list = mList;
		notifyDataSetChanged();
	}

	/**
	 * Returns 0 until setList is called, so no rows are requested before then.
	 */
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A recycled row already carries its holder in the tag; one adapter uses one layout type,
		// so the holder fits.
		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater inflater = LayoutInflater.from(mContext);
			if (mViewType == VIEW_POPUPWINDOW) {
				convertView = inflater.inflate(R.layout.item_class_activeness_rank2, null);
			} else {
	            convertView = inflater.inflate(R.layout.item_class_activeness, null);
	            // Only the full-screen layout has the progress bar, so popup holders keep it null,
	            // and the VIEW_ACTIVITY check below guards its use.
	            holder.clazzActivenessPb = ((ProgressBar) convertView.findViewById(R.id.completion_pb));
			}
			holder.clazzNameTv = ((TextView) convertView.findViewById(R.id.class_name_tv));
            holder.clazzActivenessTv = ((TextView) convertView.findViewById(R.id.activeness_num_tv));
            holder.clazzRankTv = ((TextView) convertView.findViewById(R.id.class_rank_tv));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
		
		ActivenessClassItem item = (ActivenessClassItem) getItem(position);
        holder.clazzNameTv.setText(item.getClassName());
        // For example 123.4 becomes 100 and shows as 100.00, while 87.456 shows as 87.46, with the
        // default locale's decimal mark.
        double curPercent = item.getPercent() > 100 ? 100 : item.getPercent();
        String percentStr = String.format("%.2f", curPercent);
        item.setPercent(curPercent);
        holder.clazzActivenessTv.setText(percentStr);
        
        // Truncates the value, so 87.46 gives progress 87.
        int progress = (int) (1.0 * curPercent);
        // Dense ranking from the previous item's stored order: percents 90, 90, 80 give ranks 1,
        // 1, 2. This needs the row above to have been rendered already, so that its order is set.
        if (position > 0) {
			ActivenessClassItem preItem = (ActivenessClassItem) getItem(position - 1);
			double prePercent = preItem.getPercent() > 100 ? 100 : preItem.getPercent();
			if (prePercent == curPercent) {// 同一名次
				item.setOrder(preItem.getOrder());
			} else {
				item.setOrder(preItem.getOrder() + 1);
			}
        } else {
			item.setOrder(1);
        }
        int rank = item.getOrder();
        // Ranks 1 to 3 get a medal to the right of the name; other ranks clear it, because a
        // recycled row may still carry one.
        if(rank == 1) {
        	holder.clazzNameTv.setCompoundDrawablesWithIntrinsicBounds(null, null, mContext.getResources().getDrawable(R.drawable.ic_rank_1), null);
        	holder.clazzNameTv.setCompoundDrawablePadding(10);
        } else if (rank == 2) {
        	holder.clazzNameTv.setCompoundDrawablesWithIntrinsicBounds(null, null, mContext.getResources().getDrawable(R.drawable.ic_rank_2), null);
        	holder.clazzNameTv.setCompoundDrawablePadding(10);
        } else if (rank == 3) {
        	holder.clazzNameTv.setCompoundDrawablesWithIntrinsicBounds(null, null, mContext.getResources().getDrawable(R.drawable.ic_rank_3), null);
        	holder.clazzNameTv.setCompoundDrawablePadding(10);
        } else {
        	holder.clazzNameTv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
        holder.clazzRankTv.setText(rank + ".");
        if (mViewType == VIEW_ACTIVITY) {
            holder.clazzActivenessPb.setMax(100);
            holder.clazzActivenessPb.setProgress(progress);
		}

        return convertView;
	}
	
	static class ViewHolder {
    	TextView clazzNameTv;
    	TextView clazzActivenessTv;
    	ProgressBar clazzActivenessPb;
    	ImageView rankIconIv;
    	TextView clazzRankTv;
    }

}
