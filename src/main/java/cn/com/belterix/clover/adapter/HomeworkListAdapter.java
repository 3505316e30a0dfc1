/*
 * Feeds a ListView with homework rows whose content depends on the signed-in user taken from
 * AppContext. Teachers see submission and scoring counts. Students see a star toggle and an unread
 * dot instead. Each row's views are found once, cached in a ViewHolder kept as the row's tag, and
 * rebound on every getView call. Star clicks are not handled here: they are passed with the row's
 * HomeWorkDTO to whatever OnStarListener was registered through setStarListener.
 */
package cn.com.belterix.clover.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.homework.bean.HomeWorkDTO;
import cn.com.belterix.contact.bean.ContactItem;
import cn.com.belterix.daxing.clover.R;

import cn.com.belterix.util.DateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: HomeworkListAdapter.java
 * @Description: 显示作业的列表
 */
public class HomeworkListAdapter extends BaseAdapter {

	private Context ctx;

	/**
	 * Star states stored on HomeWorkDTO. getView only compares against NO_STAR, so any value other
	 * than 0 is drawn as starred.
	 */
	public static final int STAR = 1;
	public static final int NO_STAR = 0;

	private List<HomeWorkDTO> datas = new ArrayList<HomeWorkDTO>();
	/**
	 * Read once in the constructor, so a change of signed-in user later is not seen by an existing
	 * adapter.
	 */
	private ContactItem host;
	private OnStarListener onStarListener;

	/**
	 * The given list is assigned, not copied, so later changes to it show up after the next
	 * notifyDataSetChanged.
	 */
	public HomeworkListAdapter(Context context, List<HomeWorkDTO> list) {
		ctx = context;
		datas = list;
		host = AppContext.getInstance().getHost();
	}

	/**
	 * Swaps the backing list and redraws. Passing null empties the view, because getCount treats
	 * null as zero rows.
	 */
	public void setList(List<HomeWorkDTO> list) {
		this.datas = list;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return datas != null ? datas.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as its id, so ids are not stable across setList calls.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Inflates only when the list has no recycled row to offer. A recycled row brings its
		// ViewHolder back through getTag, which saves the findViewById lookups.
		if (convertView == null) {
			convertView = LayoutInflater.from(ctx).inflate(R.layout.item_homework, null);
			holder = new ViewHolder();
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			holder.tv_subject = (TextView) convertView.findViewById(R.id.tv_subject);
			holder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
			holder.img_star = (ImageView) convertView.findViewById(R.id.img_star);
			holder.tv_be_scored = (TextView) convertView.findViewById(R.id.tv_be_scored);
			holder.divider = convertView.findViewById(R.id.divider);
			holder.ll_statics_container = convertView.findViewById(R.id.ll_statics_container);
			holder.img_dot = (ImageView) convertView.findViewById(R.id.img_dot);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final HomeWorkDTO hwBean = datas.get(position);
		// Content is parsed as HTML, so markup in it is rendered rather than shown as text.
		holder.tv_content.setText(Html.fromHtml(hwBean.getContent()));

		String dateStr = DateUtils.getDateToStr(hwBean.getDateline());
		holder.tv_date.setText(dateStr);
		// Cleared on every bind so a recycled row never shows a subject left over from another
		// item.
		holder.tv_subject.setText("");

		// Hidden by default and shown again only for teachers, because a recycled row may have
		// been shown before.
		holder.divider.setVisibility(View.GONE);
		holder.ll_statics_container.setVisibility(View.GONE);

		if (host.isTeacher()) {
			holder.divider.setVisibility(View.VISIBLE);
			holder.ll_statics_container.setVisibility(View.VISIBLE);
			int submitCount = hwBean.getSubmitCount();
			int correctedCount = hwBean.getCorrectedCount();
			String studentCount = hwBean.getStdCount();
			// Both format strings get an int count and the student count as a String. With 12
			// submitted, 5 corrected and "30" students, the arguments are (12, "30") and (5,
			// "30"). The results are parsed as HTML.
			holder.tv_count.setText(Html.fromHtml(ctx.getString(R.string.homework_sumbit_staitics, submitCount, studentCount)));
			holder.tv_be_scored.setText(Html.fromHtml(ctx.getString(R.string.homework_scored_staitics, correctedCount, studentCount)));
		} else if (host.isStudent()) {
			holder.img_star.setVisibility(View.VISIBLE);
			if (hwBean.getStar() == NO_STAR) {// 未收藏
				holder.img_star.setImageDrawable(ctx.getResources().getDrawable(R.drawable.hw_star_default));
			} else {// 已收藏
				holder.img_star.setImageDrawable(ctx.getResources().getDrawable(R.drawable.hw_star_selected));
			}
			// The listener is replaced on each bind and captures the hwBean of this position, so a
			// click on a recycled row reports the item it currently shows. Clicks are dropped
			// while no OnStarListener is set.
			holder.img_star.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (onStarListener != null)
						onStarListener.onStar(v, hwBean);
				}
			});
            // A readed value of 0 marks unread and shows the dot. Any other value hides it.
            if (hwBean.getReaded() == 0) {
                holder.img_dot.setVisibility(View.VISIBLE);
            } else {
                holder.img_dot.setVisibility(View.GONE);
            }
		}
		return convertView;
	}

	/**
	 * Caches the row's child views so rebinding skips the lookups.
	 */
	static class ViewHolder {
		private TextView tv_content;
		private TextView tv_date;
		private TextView tv_subject;
		private TextView tv_count;
		private TextView tv_be_scored;
		private ImageView img_star;
		private View divider;
		private View ll_statics_container;
        private View img_dot;
	}

	/**
	 * The adapter calls back on star clicks only in the student branch of getView.
	 */
	public void setStarListener(OnStarListener onStarListener) {
		this.onStarListener = onStarListener;
	}

	/**
	 * Interface definition for a callback to be invoked when the star view
	 * has been clicked.
	 */
	public interface OnStarListener {
		/**
		 * @param v view that clicked
		 * @param hw 对应的作业
		 */
		void onStar(View v, HomeWorkDTO hw);
	}
}
