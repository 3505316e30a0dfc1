/*
 * Serves search and app-list screens in three ways: it marks a title with a small icon for an
 * app's scope type, it launches an app entry, and it orders search results by where each match
 * starts. openApp checks connectivity, records a click event, then routes on the entry's terminal
 * type and id. The target is an in-app activity, a fragment pushed onto the host activity's stack,
 * a web view or another installed app. Several branches write the static host fields in Constants
 * before launching, so whatever reads them afterwards sees the school or district host picked
 * here. sort and its comparator do not depend on the launch code.
 */
package cn.com.belterix.search.utils;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.account.AccountConfig;
import cn.com.belterix.activity.ActivityIndexActivity;
import cn.com.belterix.announ.AnnouncementMainActivity;
import cn.com.belterix.appstore.AppStoreActivity;
import cn.com.belterix.appstore.bean.ClassApp;
import cn.com.belterix.calendar.MonthFragment;
import cn.com.belterix.calendar.WeekFragment;
import cn.com.belterix.chat.bean.SysType;
import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.view.ChannelActivity;
import cn.com.belterix.clover.view.FleafWebView;
import cn.com.belterix.clover.view.GrowthRecordActivity;
import cn.com.belterix.clover.view.NewTimeTableView;
import cn.com.belterix.clover.view.RssListView;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.ViewType;
import cn.com.belterix.course.CourseListFragment;
import cn.com.belterix.course.ParentCourseActivity;
import cn.com.belterix.courseelective.CourseElectiveGuideActivity;
import cn.com.belterix.homework.ui.HomeWorkListActivity;
import cn.com.belterix.homework.ui.HomeWorkListFragment;
import cn.com.belterix.lechat.core.model.XmppMsgController;
import cn.com.belterix.mail.view.MailMainActivity;
import cn.com.belterix.onlinedisk.ui.activity.OnlinediskIndexActivity;
import cn.com.belterix.schoolreport.ExamResultsFragment;
import cn.com.belterix.search.bean.SearchResult;
import cn.com.belterix.weike.WeikeIndexActivity;
import cn.com.belterix.xiaona.BookListFragment;

import com.google.zxing.CaptureActivity;
import com.iflytek.sunflower.FlowerCollector;
import com.torrevio.view.BaseFragment;
import com.tencent.stat.StatService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class SearchHelper {
    /**
     * Puts a drawable on the right side of the title for six known type strings. A null, empty or
     * unknown type leaves the title's compound drawables as they were, so a recycled view may keep
     * an earlier icon.
     */
    public static void setAppLogo(TextView title, String type) {
        if (!TextUtils.isEmpty(type)) {
            switch (type) {
                case "province":
                    title.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_app_type_small_province, 0);
                    break;
                case "town":
                    title.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_app_type_small_town, 0);
                    break;
                case "cloud":
                    title.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_app_type_small_cloud, 0);
                    break;
                case "school":
                    title.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_app_type_small_school, 0);
                    break;
                case "web":
                    title.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_app_type_small_web, 0);
                    break;
                case "group":
                    title.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_app_type_small_group, 0);
                    break;
            }
        }
    }
    /**
     * The branch order matters. Terminal type "android" is tested first, then "h5", and only after
     * that the numeric ids. For example, an entry with id "1009" but terminal type "h5" goes to
     * the web view and never reaches the timetable branch.
     */
    public static void openApp(ClassApp item,FragmentActivity context) {
        AppContext appContext = AppContext.getInstance();
        // When offline, the method shows the connection error and returns before any analytics or
        // launch happens.
        if (!appContext.isNetworkConnected()) {
            UIhelper.showConnectError(context);
            return;
        }
        //集成openapp统计appid
        if(item != null && !TextUtils.isEmpty(item.getId()) && !TextUtils.isEmpty(item.getName())){
            try {
                // Properties is a Hashtable, so a null school name or app name makes put throw.
                // The empty catch below then skips both analytics calls but still lets the launch
                // go ahead.
                Properties props = new Properties();
                props.put("schoolName", appContext.getSettingManager().getString("key_school_name"));
                props.put("app_name", item.getName());
                // The raw Map cast lets the Properties entries be copied into a HashMap of strings
                // for one collector, while the same Properties object goes to the second collector
                // under the same event name.
                FlowerCollector.onEvent(appContext, "event_app_click_mta", new HashMap<String,String>((Map)props));
                StatService.trackCustomKVEvent(appContext, "event_app_click_mta", props);
            } catch (Exception e) {
            }
        }
        // This sets the default host from the entry type: "school" picks the school host and any
        // other type picks the district host. Some id branches below overwrite it again by id.
        if ("android".equals(item.getAppTerminalType())) {
            if ("school".equals(item.getType())) {
                Constants.leXueHost = AccountConfig.INSTANCE.schoolHost;
            } else {
                Constants.leXueHost = AccountConfig.INSTANCE.districtHost;
            }
            // For this id pair the host comes from which id matched, not from the type set just
            // above. Either id opens the calendar as a fragment and returns.
            if ("cc8df4a31af140fdb0168ba682faa67e".equals(item.getId()) || "61c0ebcb685f45cd82f8d7c2bae86e50".equals(item.getId())) {
                if ("cc8df4a31af140fdb0168ba682faa67e".equals(item.getId())) {
                    Constants.leXueHost = AccountConfig.INSTANCE.schoolHost;
                } else {
                    Constants.leXueHost = AccountConfig.INSTANCE.districtHost;
                }
                BaseFragment fragment;
                // The user's setting picks the week view over the month view. Both are
                // BaseFragment, so one push call serves either.
                if (appContext.getSettingManager().isWeekCalendar()) {
                    fragment = new WeekFragment();
                } else {
                    fragment = new MonthFragment();
                }
                UIhelper.addFragmentToStack(context, fragment);
                return;
            } else if("40c3ff9bbf8a4099a8d91c8fe5ba3787".equals(item.getId()) || "00dd286646df4307977e728fb61cbe4f".equals(item.getId())){
                // The second id of this pair counts as the school variant. For it isCloud is false
                // and the school host is set, and for the first id it is the other way round.
                boolean isSchool = "00dd286646df4307977e728fb61cbe4f".equals(item.getId());
                if(isSchool) {
                    Constants.leXueHost = AccountConfig.INSTANCE.schoolHost;
                } else {
                    Constants.leXueHost = AccountConfig.INSTANCE.districtHost;
                }
                Intent intent = new Intent();
                intent.setClass(context, OnlinediskIndexActivity.class);
                intent.putExtra("isCloud",!isSchool);
                context.startActivity(intent);
            }else if( "cf2a632f5a9e48088bb6419159ba1f60".equals(item.getId()) ){
                // Only this branch writes xkHost, and it always uses the school value whatever the
                // entry type is.
                Constants.xkHost = AccountConfig.INSTANCE.schoolXkHost;
                Intent intent = new Intent();
                intent.setClass(context, CourseElectiveGuideActivity.class);
                context.startActivity(intent);
            }else if("56bd366e279947a8aa2288f381a55b44".equals(item.getId())){
                Intent intent = new Intent();
                intent.setClass(context, CaptureActivity.class);
                intent.putExtra("key_page_type",1);
                context.startActivity(intent);
            }else if("3a388f0ed6c7456188866e4eedfe6fa8".equals(item.getId())){
				Intent intent = new Intent();
				intent.setClass(context, AnnouncementMainActivity.class);
				// isCloud is true for every type except "school", including a null type.
				intent.putExtra("isCloud",!"school".equals(item.getType()));
				context.startActivity(intent);
            } else if("79977098440f4bf4bff9d0978efb522c".equals(item.getId())){
                Intent intent = new Intent();
                intent.setClass(context, FleafWebView.class);
                // This opens a page bundled in the app's assets instead of a remote URL.
                intent.putExtra("key_url", "file:///android_asset/repair/index.html");
                context.startActivity(intent);
            } else if("ca88c0a6ba1040bdb16fa71241b72beb".equals(item.getId()) || "9f24993a1401400f8302e857189b0b7d".equals(item.getId())){
                boolean isSchool = "ca88c0a6ba1040bdb16fa71241b72beb".equals(item.getId());
                if(isSchool) {
                    Constants.leXueHost = AccountConfig.INSTANCE.schoolHost;
                } else {
                    Constants.leXueHost = AccountConfig.INSTANCE.districtHost;
                }
                Intent intent = new Intent(context, MailMainActivity.class);
                intent.putExtra("isDistrict",!isSchool);
                context.startActivity(intent);
            }
        } else if ("h5".equals(item.getAppTerminalType())) {
            // An h5 entry without a URL does nothing. There is no fallback to other branches.
            if (!TextUtils.isEmpty(item.getUrl())) {
                UIhelper.goToWebView(context, item.getUrl(),
                        item.getName(), false);
            }
        } else if ("1009".equals(item.getId())) {
            // The id branches from here on are reached only when the terminal type is neither
            // "android" nor "h5".
            Intent intent = new Intent();
            intent.setClass(context, NewTimeTableView.class);
            context.startActivity(intent);
        } else if ("1002".equals(item.getId())) {
            BookListFragment fragment = new BookListFragment();
            UIhelper.addFragmentToStack(context, fragment);
        } else if ("1022".equals(item.getId())) {
            ExamResultsFragment f = new ExamResultsFragment();
            UIhelper.addFragmentToStack(context, f);
        } else if ("1021".equals(item.getId())) {
            Intent intent = new Intent(context, GrowthRecordActivity.class);
            context.startActivity(intent);
        } else if ("1023".equals(item.getId())) {//语音听写

            String url = "http://yun.changyan.com/ejx/ZaoWanTing.apk";
            // This stores a download URL on the caller's item, which changes the object passed in.
            item.setUrl(url);
            Intent i = new Intent();
            ComponentName cn = new ComponentName(
                    "com.iflytek.zaowanting",
                    "com.iflytek.zaowanting.views.SplashActivity");
            i.setComponent(cn);
            i.putExtra("baseurl","http://rest.changyan.com/api?&appkey=YOUR_APP_KEY&loacal=zh_CN&version=1.0&format=json&fromApp=1&ct=1&cver=55");
            i.putExtra("token", "YOUR_TOKEN");

            Bundle b = new Bundle();
            // The uid travels in a Bundle merged into the intent extras alongside baseurl and
            // token.
            b.putString("uid",appContext.getHost().getUid());
            i.putExtras(b);

            // The explicit component fails with ActivityNotFoundException when the target app is
            // not installed, so the user sees a download hint instead of a crash.
            try {
                context.startActivity(i);
            } catch (ActivityNotFoundException e) {
                FoxToast.showToast(context,R.string.download_app_tip,Toast.LENGTH_SHORT);
            }
        } else if ("1024".equals(item.getId())) {//汉字笔顺

            String url = "http://yun.changyan.com/ejx/ChineseStroke.apk";
            item.setUrl(url);
            Intent i = new Intent();
            ComponentName cn = new ComponentName(
                    "com.iflytek.ChineseStroke",
                    "com.iflytek.ChineseStroke.MainActivity");
            i.setComponent(cn);
            i.putExtra("baseurl","http://rest.changyan.com/api?&appkey=YOUR_APP_KEY&loacal=zh_CN&version=1.0&format=json&fromApp=1&ct=1&cver=55");
            i.putExtra("token", "YOUR_TOKEN");

            Bundle b = new Bundle();
            b.putString("uid",appContext.getHost().getUid());
            // classIds is always sent, even when empty: it holds at most the host's single class
            // id and stays empty when that id is null or empty.
            ArrayList<String> classIds = new ArrayList<String>();
            String classId = appContext.getHost().getClassId();
            if(!TextUtils.isEmpty(classId)){
                classIds.add(classId);
            }
            b.putStringArrayList("classIds",classIds);
            i.putExtras(b);

            try {
                context.startActivity(i);
            } catch (ActivityNotFoundException e) {
                FoxToast.showToast(context,R.string.download_app_tip,Toast.LENGTH_SHORT);
            }

        } else if ("1025".equals(item.getId())) {//作文批改

            String url = "http://d.changyan.com/jxt/composition.apk";
            item.setUrl(url);
            Intent i = new Intent();
            ComponentName cn = new ComponentName(
                    "com.iflytek.composition",
                    "com.iflytek.composition.views.HomepageView");
            i.setComponent(cn);
            i.putExtra("baseurl","http://rest.changyan.com/api?&appkey=YOUR_APP_KEY&loacal=zh_CN&version=1.0&format=json&fromApp=1&ct=1&cver=55");
            i.putExtra("token", "YOUR_TOKEN");

            Bundle b = new Bundle();
            b.putString("uid",appContext.getHost().getUid());
            i.putExtras(b);

            try {
                context.startActivity(i);
            } catch (ActivityNotFoundException e) {
                FoxToast.showToast(context,R.string.download_app_tip,Toast.LENGTH_SHORT);
            }
        }else if("1030".equals(item.getId())){//书图阅读
            // A package lookup decides the route. NameNotFoundException leaves packageInfo null,
            // which selects the browser branch below.
            PackageInfo packageInfo = null;
            try {
                packageInfo = context.getPackageManager().getPackageInfo("com.JoyReading.shutuschool",0);
            } catch (PackageManager.NameNotFoundException e) {
            }

            // When the app is installed, a custom-scheme URI opens it. Otherwise an http download
            // page opens through ACTION_VIEW.
            if(packageInfo != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("wxReader://"));
                context.startActivity(intent);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://a.app.qq.com/o/simple.jsp?pkgname=com.JoyReading.shutuschool"));
                context.startActivity(intent);
            }

        }else if ("10012".equals(item.getId())) {
            Intent intent = new Intent(context, WeikeIndexActivity.class);
            intent.putExtra("key_view_type", ViewType.TWEET_WEIKE);
            context.startActivity(intent);
            // After starting the activity, it calls resert with SysType.NEW_MICRO on the
            // controller made by Factory.create(1).
            XmppMsgController.Factory.create(1).resert(SysType.NEW_MICRO);
        } else if ("1026" .equals(item.getId())) {
            Intent intent = new Intent(context, ActivityIndexActivity.class);
            context.startActivity(intent);
        }else if ("1004".equals(item.getId())) {//校园广播
            Intent intent = new Intent(context, RssListView.class);
            context.startActivity(intent);
        }else if ("1007".equals(item.getId())) {//名师风采
            Intent intent = new Intent(context, ChannelActivity.class);
            intent.putExtra("channel_type", "teacher");
            context.startActivity(intent);
        }else if ("1008".equals(item.getId())) {//名家家教
            Intent intent = new Intent(context, ChannelActivity.class);
            intent.putExtra("channel_type", "parent");
            context.startActivity(intent);
        }else if ("1015" .equals(item.getId())) {
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("mlopen://"));
            // FLAG_ACTIVITY_NEW_TASK is added only in this branch before firing the scheme intent.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e){
                // This toast uses the application context rather than the activity, unlike the
                // other branches.
                FoxToast.showToast(appContext,R.string.please_install_chaoxing,Toast.LENGTH_SHORT);
            }
        } else if ("-1" .equals(item.getId())) {
            Intent intent = new Intent();
            intent.setClass(context, AppStoreActivity.class);
            context.startActivity(intent);
        } else if ("1027" .equals(item.getId())) {
            Intent intent = new Intent();
            intent.setClass(context, ParentCourseActivity.class);
            context.startActivity(intent);
        } else if ("1000" .equals(item.getId())) {
            // Teachers get the homework list as a stacked fragment. Others get an activity started
            // for a result with request code 3, so the caller's onActivityResult sees that code.
            if(appContext.getHost().isTeacher()) {
                UIhelper.addFragmentToStack(context, new HomeWorkListFragment());
            }else {
                Intent intent = new Intent(context, HomeWorkListActivity.class);
                intent.putExtra("key_view_type", ViewType.TWEET_HOMEWORK.toString());
                context.startActivityForResult(intent,3);
            }
        }else if ("10013" .equals(item.getId())) {
            UIhelper.addFragmentToStack(context, new CourseListFragment());
        } else {
            // Any other id falls back to the item's URL in a web view. With no URL, nothing
            // happens.
            if (!TextUtils.isEmpty(item.getUrl())) {
                UIhelper.goToWebView(context, item.getUrl(),
                        item.getName(), false);
            }
        }
    }

    /**
     * This sorts the list in place, ascending by match start. Collections.sort is stable, so
     * results with equal starts keep their relative order. For example, starts 5, 2, 9 become 2,
     * 5, 9.
     */
    public static void sort(List<SearchResult> list) {
        Collections.sort(list,new LocationComparator());
    }

    private static class LocationComparator implements Comparator<SearchResult> {

        @Override
        public int compare(SearchResult lhs, SearchResult rhs) {
            // Subtracting the starts gives a negative value when lhs begins earlier, zero when
            // both are equal, and a positive value otherwise. For example, 2 minus 5 gives -3, so
            // the result starting at 2 comes first.
            return lhs.getLocation().start - rhs.getLocation().start;
        }
    }
}
