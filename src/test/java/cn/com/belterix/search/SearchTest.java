package cn.com.belterix.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;
import backend.ContactsModule;
import backend.School;
import backend.ServicesModule;
import backend.SchoolClass;
import backend.User;

import cn.com.belterix.appstore.AppLoader;
import cn.com.belterix.chat.ChatUtils;
import cn.com.belterix.chat.bean.XmppMsg;
import cn.com.belterix.chat.db.XmppDbTool;
import cn.com.belterix.clover.AppTestBase;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.common.GroupInfoModel;
import cn.com.belterix.clover.widget.FleafSearchView;
import cn.com.belterix.contact.LoadContactsTask;
import cn.com.belterix.notice.NoticeApiImpl;
import cn.com.belterix.search.adapter.ListAdapter;
import cn.com.belterix.search.bean.ResultType;
import cn.com.belterix.search.bean.SearchResult;
import cn.com.belterix.tweet.entity.TweetItem;
import cn.com.belterix.util.StringUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Search: a word finds the matching contacts, groups, chats, apps and notices; an empty word
 * shows nothing.
 */
public class SearchTest extends AppTestBase {

    private SchoolClass klass;
    private User wang;
    private User ming;

    /** One class: the students wang (王小红) and ming (李明) and the teacher zhou (周老师). */
    private void aClassOfWangMingAndZhou() {
        synchronized (Backend.store()) {
            School school = Backend.store().addSchool("Test School");
            klass = Backend.store().addClass(school.id, "三年级一班");
            wang = Backend.store().addUser("student", "wang", "secret1", "王小红");
            ming = Backend.store().addUser("student", "ming", "secret1", "李明");
            User teacher = Backend.store().addUser("teacher", "zhou", "secret1", "周老师");
            for (User user : Arrays.asList(wang, ming, teacher)) {
                user.schoolId = school.id;
                user.classIds.add(klass.id);
            }
        }
    }

    /** Signs wang in and loads what the search looks through: apps, address book, groups. */
    private void signInWangAndLoad() throws Exception {
        signIn("wang", "secret1");
        // The apps tab's load: the user's apps from the backend, kept in the app cache.
        AppLoader.clearInstance();
        AppLoader.getInstance().loadAppFromWeb();
        loadAddressBook();
        GroupInfoModel.sInstance.get().refresh(true);
    }

    @Test
    public void wordFindsContactsGroupsChatsAppsAndNotices() throws Exception {
        aClassOfWangMingAndZhou();
        ContactsModule.addGroup(wang, "明星小组", ming);
        ServicesModule.addApp("star", "明星课堂", "h5", "study", true);
        signIn("zhou", "secret1");
        TweetItem notice = new TweetItem();
        notice.setTitle("明天春游");
        notice.setWords("早上八点出发");
        new NoticeApiImpl().publishNotification(app().getHost().getId(), "0", 0, notice,
                Collections.singletonList(klass.id), null, app());

        signInWangAndLoad();
        ChatUtils chat = new ChatUtils();
        XmppMsg msg = new XmppMsg(StringUtils.getUUID(), chat.getAccountName(), null, null,
                chat.buildFriendAccount("10099"), "明天见", new Date(), 1, 1, 0, -2);
        msg.setSys(0);
        XmppDbTool.getInstance(app()).insertOutterMessage(msg);

        final SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        RecyclerView list = (RecyclerView) search.findViewById(R.id.recyclerView);
        final ListAdapter results = (ListAdapter) list.getAdapter();
        ((FleafSearchView) search.findViewById(R.id.search)).setText("明");
        waitFor("the results", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return results.getChildrenCount(group(ResultType.CONTACT)) > 0
                        && results.getChildrenCount(group(ResultType.GROUP_CHAT)) > 0
                        && results.getChildrenCount(group(ResultType.CHAT)) > 0
                        && results.getChildrenCount(group(ResultType.APP)) > 0
                        && results.getChildrenCount(group(ResultType.NOTICE)) > 0;
            }
        });
        assertEquals(View.VISIBLE, list.getVisibility());

        ((FleafSearchView) search.findViewById(R.id.search)).setText("");
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.no_result).getVisibility());
    }

    @Test
    public void aPinyinWordShowsNamesItMatchesAtTheirLastCharacter() throws Exception {
        aClassOfWangMingAndZhou();
        ContactsModule.addGroup(wang, "阳明小组", ming);
        ServicesModule.addApp("star", "光明课堂", "h5", "study", true);
        signInWangAndLoad();

        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) search.findViewById(R.id.recyclerView);
        ((FleafSearchView) search.findViewById(R.id.search)).setText("ming");
        // "ming" is the pinyin of the second character of each name: the rows show them.
        waitFor("the contact, group and app results", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListAdapter results = (ListAdapter) list.getAdapter();
                return results.getChildrenCount(group(ResultType.CONTACT)) > 0
                        && results.getChildrenCount(group(ResultType.GROUP_CHAT)) > 0
                        && results.getChildrenCount(group(ResultType.APP)) > 0;
            }
        });
        // Each row is shown in turn (a row fills the list), its match highlighted.
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            TextView title = (TextView) showRow(list, i).findViewById(R.id.title);
            if (title != null)
                titles.add(title.getText().toString());
        }
        assertTrue(titles.toString(), titles.containsAll(Arrays.asList("李明", "阳明小组", "光明课堂")));
    }

    @Test
    public void aNewWordInTheFullNoticeListReplacesTheEarlierResults() throws Exception {
        aClassOfWangMingAndZhou();
        signIn("zhou", "secret1");
        for (String title : new String[] {"明天春游", "春游须知", "春游照片", "后天开会"}) {
            TweetItem notice = new TweetItem();
            notice.setTitle(title);
            notice.setWords("早上八点");
            new NoticeApiImpl().publishNotification(app().getHost().getId(), "0", 0, notice,
                    Collections.singletonList(klass.id), null, app());
        }
        signIn("wang", "secret1");

        final SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) search.findViewById(R.id.recyclerView);
        ((FleafSearchView) search.findViewById(R.id.search)).setText("春游");
        waitFor("three notices and the more row", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ListAdapter) list.getAdapter()).getChildrenCount(group(ResultType.NOTICE)) == 3;
            }
        });
        ListAdapter results = (ListAdapter) list.getAdapter();
        for (int i = 0; i < results.getItemCount(); i++) {
            if (results.judgeType(i) == ListAdapter.TYPE_FOOTER)
                showRow(list, i).performClick();
        }
        waitFor("the full notice list", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return search.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof SearchListFragment;
            }
        });
        final View full = search.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
        ((FleafSearchView) full.findViewById(R.id.search)).setText("开会");
        // The first page of the new word replaces the notices of the earlier one.
        waitFor("the one notice of the new word", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return titles((ListView) full.findViewById(R.id.list_view)).equals(Arrays.asList("后天开会"));
            }
        });
    }

    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof SearchResult)
                titles.add(((SearchResult) list.getAdapter().getItem(i)).getTitle());
        }
        return titles;
    }

    /** Lays the list out with the row at position shown and returns it. */
    private static View showRow(RecyclerView list, int position) {
        list.scrollToPosition(position);
        return laidOut(list).getLayoutManager().findViewByPosition(position);
    }

    /** The position of a type's section, in the order SearchActivity lays them out. */
    private static int group(ResultType type) {
        ResultType[] order = {ResultType.CONTACT, ResultType.CHAT, ResultType.GROUP_CHAT,
                ResultType.APP_MSG, ResultType.NOTICE, ResultType.APP};
        for (int i = 0; i < order.length; i++) {
            if (order[i] == type)
                return i;
        }
        throw new IllegalArgumentException(type.toString());
    }

    private void loadAddressBook() throws Exception {
        LoadContactsTask task = new LoadContactsTask();
        task.setLoadAllContact(true);
        task.asynExecute(true);
        waitFor("the address book", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !app().getGroupList().isEmpty();
            }
        });
    }
}
