/*
 * Sorts any list of TimeComparator elements in place with Collections.sort, reading each element's
 * long time.
 */
package cn.com.belterix.clover.utils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 基于时间排序的工具类<br>
 * 时间最新的数据在起始位置<br>
 * 时间数字较小的在尾部
 */
public class TimeSorter {
	
	public interface TimeComparator {
		long getTime();
	}
	
	public static void sort(List<? extends TimeComparator> list) {
		Comparator<TimeComparator> comparator = new Comparator<TimeComparator>() {
			@Override
			public int compare(TimeComparator lhs, TimeComparator rhs) {
				// Times 5 and 9 give compare 1, so 9 sorts first; equal times return 0 and keep
				// their order, as the sort is stable.
				return (lhs.getTime() - rhs.getTime() < 0) ? 1 : (lhs.getTime() - rhs.getTime() > 0) ? -1 : 0;
			}
		};
		Collections.sort(list, comparator);
	}
	
	
}
