package cn.com.belterix.lechat.core.model;

import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import cn.com.belterix.appstore.bean.ClassApp;
import cn.com.belterix.chat.bean.SysType;
import cn.com.belterix.chat.db.XmppDbTool;
import cn.com.belterix.clover.R;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * The badge of the apps (class apps) tab and the "new" marks of its tiles: homework (app id
 * "1000"), exams ("1002") and micro lessons ("1003") are marked while their counters hold unread
 * notices, and the tab shows the sum of those counters and the score counter.
 */
public class AppsTabBadgeController implements XmppMsgController {

	static final String APP_HOMEWORK = "1000";
	static final String APP_EXAM = "1002";
	static final String APP_WEIKE = "1003";

	private static final AppsTabBadgeController INSTANCE = new AppsTabBadgeController();

	private final TabBadge badge = new TabBadge(R.id.main_tab_apps_count);
	private WeakReference<List<ClassApp>> apps;
	private WeakReference<AdapterView<?>> grid;

	private AppsTabBadgeController() {
	}

	public static AppsTabBadgeController getInstance() {
		return INSTANCE;
	}

	/** Unread notices behind the apps tab. */
	static int count() {
		return zuoyCounter.get() + ceyCounter.get() + weikCounter.get() + chengjdCounter.get();
	}

	@Override
	public boolean refresh() {
		badge.show(count());
		List<ClassApp> list = apps == null ? null : apps.get();
		if (list != null) {
			for (ClassApp app : list) {
				String id = app.getId();
				if (APP_HOMEWORK.equals(id)) {
					app.setExistNewMessage(zuoyCounter.get() > 0);
				} else if (APP_EXAM.equals(id)) {
					app.setExistNewMessage(ceyCounter.get() > 0);
				} else if (APP_WEIKE.equals(id)) {
					app.setExistNewMessage(weikCounter.get() > 0);
				}
			}
		}
		AdapterView<?> view = grid == null ? null : grid.get();
		if (view != null && view.getAdapter() instanceof BaseAdapter) {
			((BaseAdapter) view.getAdapter()).notifyDataSetChanged();
		} else if (view != null && view.getAdapter() instanceof ListAdapter) {
			view.requestLayout();
		}
		return badge.isAttached() || list != null;
	}

	@Override
	public void resert(SysType sysType) {
		if (sysType == null) {
			return;
		}
		switch (sysType) {
		case NEW_HOMEWORK:
		case HOMEWORK_CORRECTED:
		case HOMEWORK_REMIND:
			zuoyCounter.set(0);
			markRead(SysType.NEW_HOMEWORK, SysType.HOMEWORK_CORRECTED, SysType.HOMEWORK_REMIND);
			break;
		case NEW_EXAM:
		case EXAM_REMIND:
			ceyCounter.set(0);
			markRead(SysType.NEW_EXAM, SysType.EXAM_REMIND);
			break;
		case NEW_MICRO:
			weikCounter.set(0);
			markRead(SysType.NEW_MICRO);
			break;
		case SCORE_PUBLISH:
			chengjdCounter.set(0);
			markRead(SysType.SCORE_PUBLISH);
			break;
		default:
			return;
		}
		refresh();
	}

	private static void markRead(SysType... types) {
		for (SysType type : types) {
			XmppDbTool.getInstance(null).updateAllHistoryReadState(null, null, type.getSysTypeValue(), 1);
		}
	}

	@Override
	public void attachView(View view) {
		if (VIEW_TAG2.equals(view.getTag()) && view instanceof AdapterView) {
			grid = new WeakReference<AdapterView<?>>((AdapterView<?>) view);
		} else {
			badge.attach(view);
		}
		refresh();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void attachData(Object obj) {
		if (obj instanceof List) {
			apps = new WeakReference<List<ClassApp>>((List<ClassApp>) obj);
		}
	}

	@Override
	public void resertAll() {
		zuoyCounter.set(0);
		ceyCounter.set(0);
		weikCounter.set(0);
		chengjdCounter.set(0);
		refresh();
	}
}
