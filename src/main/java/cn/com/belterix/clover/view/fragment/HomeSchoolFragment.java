package cn.com.belterix.clover.view.fragment;

import cn.com.belterix.chat.bean.SysType;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.common.SettingManager;
import cn.com.belterix.lechat.core.model.XmppMsgController;
import cn.com.belterix.notice.NoticeFragment;
import cn.com.belterix.tweet.TweetView;

/**
 * The home-school tab of the DAXING build (teachers and students): the class feed and the notices,
 * which that build keeps out of the conversation list (XmppDbTool), each with its unread count.
 * Opening one clears its count, and the page opens fresh when there was news.
 */
public class HomeSchoolFragment extends TabEntriesFragment {

    private static final int ENTRY_FEED = 1;
    private static final int ENTRY_NOTICE = 2;

    @Override
    protected int getTitle() {
        return R.string.main_tab_classroom;
    }

    @Override
    protected void initEntries() {
        addEntry(ENTRY_FEED, R.string.home_school_feed, XmppMsgController.tweetCounter);
        addEntry(ENTRY_NOTICE, R.string.home_school_notice, XmppMsgController.noticeCounter);
    }

    @Override
    protected void onEntryClick(int id) {
        XmppMsgController msgController = XmppMsgController.Factory.create(0);
        boolean forceRefresh = false;
        if (id == ENTRY_FEED) {
            if (XmppMsgController.tweetCounter.get() > 0) {
                msgController.resert(SysType.NEW_FEED);
                forceRefresh = true;
            }
            TweetView tweetPage = new TweetView();
            tweetPage.setForceRefresh(forceRefresh);
            openPage(tweetPage);
        } else if (id == ENTRY_NOTICE) {
            SettingManager setting = appContext.getSettingManager();
            if (XmppMsgController.noticeCounter.get() > 0) {
                forceRefresh = true;
                msgController.resert(SysType.NEW_NOTICE);
            } else if ((setting.getRefreshTag() & 1) != 0) {
                forceRefresh = true;
                setting.setRefreshTag(setting.getRefreshTag() & ~1);
            } else if (setting.isRefreshNoticeList()) {
                forceRefresh = true;
            }
            NoticeFragment noticePage = new NoticeFragment();
            noticePage.setForceRefresh(forceRefresh);
            openPage(noticePage);
        }
        XmppMsgController.Factory.create(4).refresh();
    }
}
