package cn.com.belterix.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import backend.ContactsModule;
import backend.User;

import cn.com.belterix.clover.AppTestBase;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.entity.Result;
import cn.com.belterix.clover.utils.DBContactsHelper;
import cn.com.belterix.contact.api.ContactApiImpl;
import cn.com.belterix.contact.bean.ContactGroup;
import cn.com.belterix.contact.bean.NewApply;
import cn.com.belterix.contact.friend.AddfriendsView;
import cn.com.belterix.contact.friend.FriendsApplyView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Friends: find a user, send a request, the other accepts, both see each other as friends.
 */
public class FriendsTest extends AppTestBase {

    @Test
    public void requestAcceptedMakesBothFriends() throws Exception {
        final User wang = addUser("teacher", "wang", "secret1", "王老师");
        final User chen = addUser("parent", "chen", "secret1", "陈妈妈");
        signIn("wang", "secret1");

        AddfriendsView add = Robolectric.buildActivity(AddfriendsView.class).setup().get();
        ((EditText) add.findViewById(R.id.view_contacts_addfriends_search_et)).setText("陈妈");
        add.findViewById(R.id.view_contacts_addfriends_search_tv).performClick();
        final ListView list = (ListView) add.findViewById(R.id.view_contacts_addfriends_list);
        waitFor("the user found", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == 1;
            }
        });
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.view_contact_add_friend_add_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_et)).setText("我是王老师");
        dialog.findViewById(R.id.dialog_button_positive).performClick();
        waitFor("the request sent", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getView(0, null, list)
                        .findViewById(R.id.view_contact_add_friend_waiting_tv).getVisibility() == View.VISIBLE;
            }
        });

        signIn("chen", "secret1");
        FriendsApplyView applies = Robolectric.buildActivity(FriendsApplyView.class).setup().get();
        final ListView applyList = (ListView) applies.findViewById(R.id.listView);
        waitFor("the request listed", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return applyList.getAdapter() != null && rowOf(applyList) >= 0;
            }
        });
        android.widget.ListAdapter applyAdapter = applyList.getAdapter();
        if (applyAdapter instanceof android.widget.HeaderViewListAdapter)
            applyAdapter = ((android.widget.HeaderViewListAdapter) applyAdapter).getWrappedAdapter();
        final NewApply request = (NewApply) applyAdapter.getItem(rowOf(applyList));
        View applyRow = applyAdapter.getView(rowOf(applyList), null, applyList);
        applyRow.findViewById(R.id.view_contact_new_friend_agreen_btn).performClick();
        // The screen's own work (the new friend added to the address book) is done too.
        waitFor("the two friends", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ContactsModule.friendsOf(chen.id).contains(wang.id) && request.getFriend_status() == 1;
            }
        });
        // The parent's saved address book now holds the friend (group 5, none of a parent's own
        // groups) and still loads.
        waitFor("the saved address book", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return DBContactsHelper.getInstance().findAll() != null;
            }
        });

        assertTrue(friendNames().contains("王老师"));
        signIn("wang", "secret1");
        assertTrue(friendNames().contains("陈妈妈"));
    }

    @Test
    public void noFriendOfOneselfNorTwice() throws Exception {
        User wang = addUser("teacher", "wang", "secret1", "王老师");
        User chen = addUser("parent", "chen", "secret1", "陈妈妈");
        ContactsModule.addFriends(wang, chen);
        signIn("wang", "secret1");
        ContactApiImpl api = new ContactApiImpl();

        Result self = api.postFriendApply(wang.id, "");
        assertFalse(self.isSuccess());
        assertNotNull(self.getMessage());
        assertFalse(api.postFriendApply(chen.id, "").isSuccess());
        assertEquals("false", api.dealFriendApply("12345", true));
    }

    /** The row of the request sent to the user (not one the user sent), -1 while there is none. */
    private static int rowOf(ListView list) {
        android.widget.ListAdapter adapter = list.getAdapter();
        if (adapter instanceof android.widget.HeaderViewListAdapter)
            adapter = ((android.widget.HeaderViewListAdapter) adapter).getWrappedAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (!((NewApply) adapter.getItem(i)).isMy())
                return i;
        }
        return -1;
    }

    /** The names in the friends group of the signed-in user's address book, as the app loads it. */
    private List<String> friendNames() throws Exception {
        final LoadContactsTask task = new LoadContactsTask();
        task.setLoadAllContact(true);
        final List<List<ContactGroup>> loaded = new ArrayList<List<ContactGroup>>();
        task.setTaskListener(new LoadContactsTask.TaskListener<List<ContactGroup>>() {
            @Override
            public void onSuccess(List<ContactGroup> result) {
                loaded.add(result);
            }

            @Override
            public void onFailed(cn.com.belterix.clover.album.HttpConnectException e) {
                throw new AssertionError(e);
            }
        });
        task.asynExecute(true);
        waitFor("the address book", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !loaded.isEmpty();
            }
        });
        List<String> names = new ArrayList<String>();
        for (ContactGroup group : loaded.get(0)) {
            if (group.getId() == 5) {
                for (cn.com.belterix.contact.bean.User user : group.getList()) {
                    names.add(user.getName());
                }
            }
        }
        return names;
    }
}
