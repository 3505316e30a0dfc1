/*
 * Result holding the bill entries shown one per row by BillsListAdapter.
 */
package cn.com.belterix.pay;

import cn.com.belterix.clover.entity.MsgResult;

import java.util.List;

public class BillList extends MsgResult {

	List<BillBean> list;
	
	static class BillBean {
		String count;
		long dateline;
		int flag;
		String name;
		String title;
	}
}
