package cn.com.belterix.lechat.core.model;

import android.view.View;

import cn.com.belterix.chat.bean.SysType;

import java.util.concurrent.atomic.AtomicInteger;

public interface XmppMsgController {
	public static final String VIEW_TAG1 = "tag1";
	public static final String VIEW_TAG2 = "tag2";
	public static final AtomicInteger tweetCounter = new AtomicInteger();
	public static final AtomicInteger noticeCounter = new AtomicInteger();
	public static final AtomicInteger msgCounter = new AtomicInteger();
	public static final AtomicInteger letterCounter = new AtomicInteger();
	public static final AtomicInteger appMsgCounter = new AtomicInteger();
	public static final AtomicInteger ceyCounter = new AtomicInteger();
	public static final AtomicInteger zuoyCounter = new AtomicInteger();
	public static final AtomicInteger chengjdCounter = new AtomicInteger();
	public static final AtomicInteger weikCounter = new AtomicInteger();
	public static final AtomicInteger classfileCounter = new AtomicInteger();
	public static final AtomicInteger classAlbumCounter = new AtomicInteger();
	public static final AtomicInteger relativeCounter = new AtomicInteger();
	public static final AtomicInteger newFriendCounter = new AtomicInteger();
	
	public static final AtomicInteger jxTestCounter = new AtomicInteger();
	public static final AtomicInteger jxAppraiseCounter = new AtomicInteger();
	public static final AtomicInteger jxRemindCounter = new AtomicInteger();
	public static final AtomicInteger jxHomeworkCounter = new AtomicInteger();
	public static final AtomicInteger jxHomeworkAppraiseCounter = new AtomicInteger();
	public static final AtomicInteger jxPraiseCounter = new AtomicInteger();
	public static final AtomicInteger jxCommentCounter = new AtomicInteger();
	public static final AtomicInteger jxTeacherFeedCounter = new AtomicInteger();
	public boolean refresh();
	public void resert(SysType sysType);
	public void attachView(View view);
	public void attachData(Object obj);
	public void resertAll();
	
	public class Factory{
		public static XmppMsgController create(int pos){
			XmppMsgController controller = null;
			switch(pos){
			case 0:
				controller = MessageTabBadgeController.getInstance();
				break;
			case 1:
				controller = AppsTabBadgeController.getInstance();
				break;
			case 2:
				controller = ContactTabMsgModel.getInstance();
				break;
			case 3:
				controller = MeTabBadgeController.getInstance();
				break;
			case 4:
				controller = HomeSchoolTabBadgeController.getInstance();
				break;
			}
			return controller;
		}
	}
}
