/*
 * isOverTime checks three time strings to tell whether a round has ended and stores the round's
 * window in CourseElectiveConstants; toResultView opens the result screen.
 */
package cn.com.belterix.courseelective.utils;

import android.app.Activity;
import android.content.Intent;

import cn.com.belterix.courseelective.CourseElectiveCourseResultActivity;
import cn.com.belterix.courseelective.bean.CourseElectiveConstants;

import java.text.SimpleDateFormat;

public class CourseElectiveHelper {
	// 判断选课是否结束
	public static boolean isOverTime(String electiveTime, String electiveEndTime, String sysTime) {
	    boolean b = false;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			// The start is stored before the end is parsed, so if only the end fails to parse,
			// startTimeStamp is updated while endTimeStamp keeps its earlier value.
			CourseElectiveConstants.startTimeStamp = sdf.parse(electiveTime).getTime();
			CourseElectiveConstants.endTimeStamp = sdf.parse(electiveEndTime).getTime();
			long systemTime = sdf.parse(sysTime).getTime();
            //系统时间大于结束时间，不能进入 
            if (systemTime > CourseElectiveConstants.endTimeStamp) {
                b = true;
            }
		} catch (Exception e) {
		    // 时间无法解析时视为未结束
		}
		return b;
	}
	
	public static void toResultView(Activity ctx) {
		Intent intent = new Intent(ctx, CourseElectiveCourseResultActivity.class);
		ctx.startActivity(intent);
	}
}
