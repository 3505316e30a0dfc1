package cn.com.belterix.announ.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.belterix.announ.bean.AnnouncementClassify;
import cn.com.belterix.clover.R;
import cn.com.belterix.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 公告分类列表：每行一个分类（或栏目）的名字，有未读数时在右边显示。
 * AnnouncementMainActivity lists the top categories with it, AnnouncementActivity the columns
 * of one category with their unread counts.
 */
public class AnnouncementMainAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	private List<? extends AnnouncementClassify> list = new ArrayList<AnnouncementClassify>();
	/** column id -> unread count, or null when the counts are not shown */
	private Map<String, String> notReadMap;

	public AnnouncementMainAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	/** Shows list itself (not a copy): later changes show after notifyDataSetChanged. */
	public void setList(List<? extends AnnouncementClassify> list) {
		this.list = list == null ? new ArrayList<AnnouncementClassify>() : list;
		notifyDataSetChanged();
	}

	public void setNotReadMap(Map<String, String> notReadMap) {
		this.notReadMap = notReadMap;
		notifyDataSetChanged();
	}

	/** The unread count of a column (0 when unknown or not a number). */
	public int getNotReadCount(String id) {
		if (notReadMap == null || id == null) {
			return 0;
		}
		try {
			return Integer.parseInt(String.valueOf(notReadMap.get(id)).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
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
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_announcement_classify, parent, false);
		}
		TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
		TextView tvCount = (TextView) convertView.findViewById(R.id.tv_count);
		AnnouncementClassify item = list.get(position);
		tvName.setText(StringUtils.isEmpty(item.getText()) ? "" : item.getText().trim());
		int count = getNotReadCount(item.getId());
		if (count > 0) {
			tvCount.setVisibility(View.VISIBLE);
			tvCount.setText(context.getString(R.string.announcement_unread_count, String.valueOf(count)));
		} else {
			tvCount.setVisibility(View.GONE);
		}
		return convertView;
	}
}
