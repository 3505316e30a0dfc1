/*
 * Fills each bill row with title, author and date, and shows the count with the add or subtract
 * format depending on the entry's flag.
 */
package cn.com.belterix.pay;

import android.content.Context;
import android.text.Html;
import android.widget.TextView;

import cn.com.belterix.clover.R;
import cn.com.belterix.util.DateUtils;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;

import java.util.List;

public class BillsListAdapter extends QuickAdapter<BillList.BillBean> {

	/**
	 * Flag value marking a purchase; matching entries use the add format, all other flags the
	 * subtract format.
	 */
	private int buyFlag = 0;

	public BillsListAdapter(Context context, List<BillList.BillBean> data) {
		super(context, R.layout.item_bill_list, data);
	}

	@Override
	protected void convert(BaseAdapterHelper helper, BillList.BillBean item) {
		helper.setText(R.id.tv_title, item.title);
		// dateline is in seconds and is multiplied by 1000 in long arithmetic for milliseconds,
		// e.g. 60 becomes 60000.
		helper.setText(R.id.tv_date, DateUtils.getDateToStr(item.dateline*1000L));
		helper.setText(R.id.tv_author, item.name);
		// For example, flag 0 renders the count through format_add and any other flag through
		// format_subtract, both parsed as HTML.
		if (buyFlag == item.flag) {
			((TextView) helper.getView(R.id.tv_number)).setText(Html.fromHtml(context.getString(R.string.format_add, item.count)));
		} else {
			((TextView) helper.getView(R.id.tv_number)).setText(Html.fromHtml(context.getString(R.string.format_subtract, item.count)));
		}
	}
}
