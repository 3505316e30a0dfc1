/*
 * ListView adapter that draws one homework row per HomeWorkDTO and chooses the row content by the
 * user's role, read once from AppContext in the constructor. Teachers see submitted and scored
 * counts out of the student count. Students and parents see a star, the homework name, an unread
 * dot and a coloured submission status. Only students get a clickable star, and taps go to the
 * OnStarListener set through setStarListener. Rows are recycled through a ViewHolder stored in
 * each view's tag.
 */
package cn.com.belterix.homework.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.contact.bean.ContactItem;
import cn.com.belterix.homework.bean.HomeWorkDTO;
import cn.com.belterix.util.DateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 作业列表的adapter
 */
public class HomeWorkListAdapter extends BaseAdapter {

	private Context ctx;
	private Resources res;
	/**
	 * Can be null if the constructor or setList receives null; getCount then reports zero rows.
	 */
	private List<HomeWorkDTO> datas = new ArrayList<HomeWorkDTO>();
	private ContactItem host;
	/**
	 * Only NO_STAR is compared in getView; any star value other than 0 shows the selected
	 * drawable.
	 */
	public static final int STAR = 1;
	public static final int NO_STAR = 0;

	public HomeWorkListAdapter(Context context, List<HomeWorkDTO> list) {
		this.ctx = context;
		this.res = ctx.getResources();
		this.datas = list;
		// The role is taken once here, so every getView call branches on this same ContactItem,
		// even if the host changes later.
		host = AppContext.getInstance().getHost();
	}

	/**
	 * Keeps the caller's list reference, not a copy, and asks the list to redraw at once.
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A fresh row is inflated and its child views are looked up once; recycled rows get the
		// same holder back from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(ctx).inflate(
					R.layout.item_homework, null);
			holder = new ViewHolder();
			holder.tv_content = (TextView) convertView
					.findViewById(R.id.tv_content);
			holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			holder.tv_subject = (TextView) convertView
					.findViewById(R.id.tv_subject);
			holder.tv_count = (TextView) convertView
					.findViewById(R.id.tv_count);
			holder.img_star = (ImageView) convertView
					.findViewById(R.id.img_star);
			holder.tv_be_scored = (TextView) convertView
					.findViewById(R.id.tv_be_scored);
			holder.divider = convertView.findViewById(R.id.divider);
			holder.ll_statics_container = convertView
					.findViewById(R.id.ll_statics_container);
			holder.img_dot = convertView.findViewById(R.id.img_dot);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.iv_english_read_type = (ImageView) convertView.findViewById(R.id.iv_english_read_type);
			holder.tv_submit = (TextView)convertView.findViewById(R.id.tv_submit);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final HomeWorkDTO hwBean = datas.get(position);
		// Content is treated as HTML, so its markup is rendered, not shown as text.
		holder.tv_content.setText(Html.fromHtml(hwBean.getContent()));
		// The dateline goes to DateUtils unscaled, unlike the student list adapter, which
		// multiplies by 1000 first.
		String date = DateUtils.getDateToStr(hwBean.getDateline());
		holder.tv_date.setText(date);
		holder.tv_subject.setText("");
		/** 教师：显示提交数和被打分数 **/
		holder.divider.setVisibility(View.GONE);
		// These views are hidden on every bind, so a recycled row shows them only when the role
		// branch below turns them on again.
		holder.ll_statics_container.setVisibility(View.GONE);
		holder.tv_name.setVisibility(View.GONE);
		if (host.isTeacher()) {
			holder.divider.setVisibility(View.VISIBLE);
			holder.ll_statics_container.setVisibility(View.VISIBLE);
			final int submit = hwBean.getSubmitCount();
			final int be_scored = hwBean.getCorrectedCount();
			final String count = hwBean.getStdCount();
			// Each format string gets an int count and the student count as a String, e.g. 12
			// submitted of "30"; the formatted text is then parsed as HTML.
			holder.tv_count.setText(Html.fromHtml(ctx.getString(
					R.string.homework_sumbit_staitics, submit, count)));
			holder.tv_be_scored.setText(Html.fromHtml(ctx.getString(
					R.string.homework_scored_staitics, be_scored, count)));
		} else if(host.isStudent()){
			/** 学生:显示星星 **/
			holder.img_star.setVisibility(View.VISIBLE);
			// Star 0 shows the default drawable; 1 (STAR) or any other value shows the selected
			// one.
			if (hwBean.getStar() == HomeWorkListAdapter.NO_STAR) {
				holder.img_star.setImageDrawable(ctx.getResources().getDrawable(
						R.drawable.hw_star_default));
			} else {
				holder.img_star.setImageDrawable(ctx.getResources().getDrawable(
						R.drawable.hw_star_selected));
			}

			// A new listener is made on each bind and captures this row's item. The listener field
			// is read at click time, so one set after binding still works; with none set, a tap
			// does nothing.
			holder.img_star.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (onStarListener != null) {
						onStarListener.onStar(v, hwBean);
					}
				}
			});
		}else if(host.isParent()){
			/** 家长:显示星星 **/
			holder.img_star.setVisibility(View.VISIBLE);
			// Parents get the same star image, but no click listener is attached in this branch.
			if (hwBean.getStar() == HomeWorkListAdapter.NO_STAR) {
				holder.img_star.setImageDrawable(ctx.getResources().getDrawable(
						R.drawable.hw_star_default));
			} else {
				holder.img_star.setImageDrawable(ctx.getResources().getDrawable(
						R.drawable.hw_star_selected));
			}
		}
		//如果英语类型作业,则显示英语朗读小喇叭,其他作业类型不显示
		if ("english_read".equals(hwBean.getHomeworkType())) {
			// The literal-first equals sends a null homework type to the else branch, so no
			// exception is thrown.
			holder.iv_english_read_type.setVisibility(View.VISIBLE);
		} else {
			holder.iv_english_read_type.setVisibility(View.GONE);
		}
		//作业名称和作业提交情况文字显示
		if(host.isStudent() || host.isParent()) {
			holder.tv_name.setVisibility(View.VISIBLE);
			holder.tv_name.setText(hwBean.getName());
			// Readed 0 shows the unread dot; any other value hides it.
			if(hwBean.getReaded() == 0 ) {
				holder.img_dot.setVisibility(View.VISIBLE);
			} else {
				holder.img_dot.setVisibility(View.GONE);
			}
			holder.tv_submit.setVisibility(View.VISIBLE);
			// Every branch below overwrites this default, so it only sets the variable's starting
			// value.
			int resId = R.color.green;
			String submit = null;
			// Any value other than 1 means not submitted and shows red text. When answered,
			// hasCorrected 0 shows submitted and 1 shows finished, both in green; 10 shows
			// rejected in red. Any other code falls back to submitted in green.
			if (1 == hwBean.getIsAnswered()) {
				int haocorrected = hwBean.getHasCorrected();
				switch (haocorrected) {
				case 0:
					submit = res.getString(R.string.homework_has_submited);
					resId = R.color.green;
					break;
				case 1:
					submit = res.getString(R.string.homework_has_finished);
					resId = R.color.green;
					break;
				case 10:
					submit = res.getString(R.string.homework_has_reject);
					resId = R.color.red;
					break;
				default:
					submit = res.getString(R.string.homework_has_submited);
					resId = R.color.green;
					break;
				}
			} else {
				submit = res.getString(R.string.homework_not_submit);
				resId = R.color.red;
			}
			holder.tv_submit.setText(submit);
			holder.tv_submit.setTextColor(ctx.getResources().getColor(resId));
		}
		return convertView;
	}

	/**
	 * Holds the looked-up child views of one row, so a recycled row skips findViewById.
	 */
	static class ViewHolder {
		private TextView tv_content;
		private TextView tv_date;
		private TextView tv_subject;
		private ImageView img_star;
		private TextView tv_count;
		private TextView tv_be_scored;
		private ImageView iv_english_read_type;
		private View divider;
		private View ll_statics_container;
		private View img_dot;
		private TextView tv_name;
		private TextView tv_submit;
	}

	/** 五角星点击事件接口 **/
	private OnStarListener onStarListener;

	/**
	 * Can be set or replaced at any time, because the click handlers read the field only when
	 * tapped.
	 */
	public void setStarListener(OnStarListener onStarListener) {
		this.onStarListener = onStarListener;
	}

	public interface OnStarListener {
		void onStar(View v, HomeWorkDTO homeWork);
	}

}
