/*
 * Feeds the class activeness list: each row shows a class's name, score, rank and support button,
 * tapping a row opens the week detail screen, and tapping the button plays a hint animation and
 * hands the class id to a ButtonItemClickListener. The list is held by reference, so callers may
 * change it in place and then call notifyDataSetChanged. freshItem merges one updated class into
 * it and re-sorts by score.
 */
package cn.com.belterix.classcenter.active;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import cn.com.belterix.clover.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ActivenessClassListAdapter extends BaseAdapter {
	/**
	 * The caller's own list object; the main screen clears and refills it in place, and the
	 * adapter sees that without setList.
	 */
	private List<ActivenessClassItem> list;
	private ButtonItemClickListener listener;
	private Context mContext;
	private LayoutInflater inflater;
	
	public ActivenessClassListAdapter(Context context, List<ActivenessClassItem> mList) {
		list = mList;
		mContext = context;
		inflater = LayoutInflater.from(mContext);
	}
	
	/**
	 * Copies rank and score from item into every entry with the same classId and marks those
	 * entries as supported. It then sorts the whole list by precent in descending order and
	 * redraws. An empty or null list returns before any of this. Any entry with a null precent
	 * makes the sort throw.
	 */
	public void freshItem(ActivenessClassItem item) {
		if(list == null || list.size() == 0)
			return;
		for (ActivenessClassItem t : list) {
			if(item.getClassId() == t.getClassId()) {
				t.setOrder(item.getOrder());
				t.setPrecent(item.getPrecent());
				t.setIsSupport(true);
			}
		}
		Collections.sort(list, new Comparator<ActivenessClassItem>() {

			@Override
			public int compare(ActivenessClassItem lhs, ActivenessClassItem rhs) {
				// The operands are swapped for descending order: scores 12.5 and 30.0 end up as
				// 30.0 first, then 12.5.
				return rhs.getPrecent().compareTo(lhs.getPrecent());
			}
		});
		notifyDataSetChanged();
	}
	
	public void setList(List<ActivenessClassItem> mList) {
		list = mList;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		// No bounds check here; the list view only asks for positions below getCount.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Final so the click listeners created below refer to this row's item.
		final ActivenessClassItem item = (ActivenessClassItem) getItem(position);
		ViewHolder holder = null;
		if(null == convertView) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_class_activeness_info, null);
			holder.clazzNameTv = (TextView) convertView.findViewById(R.id.class_name_tv);
			holder.clazzActivenessTv = (TextView) convertView.findViewById(R.id.class_activeness_percent_tv);
			holder.clazzRankTv = (TextView) convertView.findViewById(R.id.week_rank_num_tv);
			holder.cheerHintTv = (TextView) convertView.findViewById(R.id.activeness_cheer_hint_tv);
			holder.cheerBt = (Button) convertView.findViewById(R.id.activeness_cheer_bt);
			convertView.setTag(holder);
		} else 
			holder = (ViewHolder) convertView.getTag();
		
		// The listeners are set again on every call because a recycled row may now show a
		// different item; the class id goes into the extra as a long.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, ActivenessWeekDetailView.class);
				intent.putExtra("classId", item.getClassId());
				mContext.startActivity(intent);
			}
		});
		
		// Does nothing when no listener is set or the item is already supported, so repeat taps on
		// a supported class send no request. The item's support flag is not changed here; it
		// changes only when new data arrives.
		holder.cheerBt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(listener != null) {
					if(!item.getIsSupport()) {
						AnimationSet animations = new AnimationSet(true);
						// Moves the hint from its own position up by half its own height over 500
						// ms, while the alpha animation fades it from 0.5 to full over 1000 ms.
						TranslateAnimation translate = new TranslateAnimation(
								TranslateAnimation.RELATIVE_TO_SELF,0, 
								TranslateAnimation.RELATIVE_TO_SELF,0,
								TranslateAnimation.RELATIVE_TO_SELF,0,
								TranslateAnimation.RELATIVE_TO_SELF,-0.5f);
						translate.setDuration(500);
						animations.addAnimation(translate);
						
						AlphaAnimation alpha = new AlphaAnimation(0.5f, 1.0f);
						alpha.setDuration(1000);
						animations.addAnimation(alpha);
						
						// Found through the button's parent, so the hint and the button must share
						// one parent in the row layout.
						final View tipTv = ((View)v.getParent()).findViewById(R.id.activeness_cheer_hint_tv);
						animations.setAnimationListener(new Animation.AnimationListener() {
							
							@Override
							public void onAnimationStart(Animation animation) {
								
							}
							
							@Override
							public void onAnimationRepeat(Animation animation) {
								
							}
							
							@Override
							public void onAnimationEnd(Animation animation) {
								// Hides the hint again once the whole set, the longer 1000 ms fade
								// included, has finished.
								tipTv.setVisibility(View.GONE);
							}
						});
						
						tipTv.setVisibility(View.VISIBLE);
						tipTv.startAnimation(animations);
						
						// The request starts right after the animation does, without waiting for
						// it to end.
						listener.onSupportButtonClick(item.getClassId());
					}
				}
			}
		});
		holder.clazzNameTv.setText(item.getClassName());
		// Caps the shown score at 100: 123.4 is shown as "100.00" and 45.678 as "45.68". The
		// format uses the default locale, so the decimal mark can differ.
		double precent = item.getPrecent() > 100 ? 100 : item.getPrecent();
		String str_precent = String.format("%.2f", precent);
		holder.clazzActivenessTv.setText(str_precent);
		holder.clazzRankTv.setText(String.valueOf(item.getOrder()));
		// Reset on each bind so a recycled row does not keep a hint that was made visible earlier.
		holder.cheerHintTv.setVisibility(View.GONE);
		// The selected state and the label together show whether this class was already supported.
		if(item.getIsSupport()) {
			holder.cheerBt.setSelected(true);
			holder.cheerBt.setText(R.string.already_powered);
		} else {
			holder.cheerBt.setSelected(false);
			holder.cheerBt.setText(R.string.string_power);			
		}
		return convertView;
	}

	public void setButtonItemClickListener(ButtonItemClickListener listener) {
		this.listener = listener;
	}

	public interface ButtonItemClickListener {
		public void onSupportButtonClick(long itemId);
	}
	
	static class ViewHolder {
		TextView clazzNameTv;
		TextView clazzActivenessTv;
		TextView clazzRankTv;
		TextView cheerHintTv;
		Button cheerBt;
	}
}
