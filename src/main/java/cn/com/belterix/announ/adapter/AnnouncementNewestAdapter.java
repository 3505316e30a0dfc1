package cn.com.belterix.announ.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.bean.SchoolAnnouncement;
import cn.com.belterix.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 公告列表：标题、栏目、发布时间和阅读数；未读的（ydbj 不是 "1"）标题前有红点。
 */
public class AnnouncementNewestAdapter extends BaseAdapter {

	/** ydbj of an announcement the user has read */
	public static final String READ = "1";

	private Context context;
	private LayoutInflater inflater;
	private List<SchoolAnnouncement> list = new ArrayList<SchoolAnnouncement>();

	public AnnouncementNewestAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	/** Shows list itself (not a copy): later changes show after notifyDataSetChanged. */
	public void setList(List<SchoolAnnouncement> list) {
		this.list = list == null ? new ArrayList<SchoolAnnouncement>() : list;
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

	static class Holder {
		View ivUnread;
		TextView tvTitle, tvColumn, tvReadCount, tvDate;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder h;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_announcement_newest, parent, false);
			h = new Holder();
			h.ivUnread = convertView.findViewById(R.id.iv_unread);
			h.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			h.tvColumn = (TextView) convertView.findViewById(R.id.tv_column);
			h.tvReadCount = (TextView) convertView.findViewById(R.id.tv_read_count);
			h.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
			convertView.setTag(h);
		} else {
			h = (Holder) convertView.getTag();
		}
		SchoolAnnouncement item = list.get(position);
		h.tvTitle.setText(item.getXxbt());
		h.ivUnread.setVisibility(READ.equals(item.getYdbj()) ? View.GONE : View.VISIBLE);
		h.tvColumn.setText(StringUtils.isEmpty(item.getColumnName()) ? "" : item.getColumnName());
		if (StringUtils.isEmpty(item.getReadCount())) {
			h.tvReadCount.setVisibility(View.GONE);
		} else {
			h.tvReadCount.setVisibility(View.VISIBLE);
			h.tvReadCount.setText(context.getString(R.string.announcement_read_count, item.getReadCount()));
		}
		// fbsj is the publishing time; scrq (the time it was made) stands in when it is missing.
		h.tvDate.setText(StringUtils.isEmpty(item.getFbsj()) ? StringUtils.isEmpty(item.getScrq()) ? "" : item.getScrq()
				: item.getFbsj());
		return convertView;
	}
}
