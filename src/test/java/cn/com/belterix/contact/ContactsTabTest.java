package cn.com.belterix.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;

import backend.Backend;
import backend.ContactsModule;
import backend.School;
import backend.SchoolClass;
import backend.User;

import cn.com.belterix.clover.AppTestBase;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.view.ContactsActivity;
import cn.com.belterix.contact.bean.ContactGroup;
import cn.com.belterix.contact.bean.ContactGroupModel;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The contacts tab (ContactsFragment, as Main shows it): the signed-in user's classes, colleagues and friends from the backend
 * as a tree, filtered by the search box.
 */
public class ContactsTabTest extends AppTestBase {

    private User teacher;

    @Before
    public void addSchool() {
        synchronized (Backend.store()) {
            School school = Backend.store().addSchool("Test School");
            SchoolClass klass = Backend.store().addClass(school.id, "三年级一班");
            teacher = Backend.store().addUser("teacher", "wang", "secret1", "王老师");
            teacher.schoolId = school.id;
            teacher.classIds.add(klass.id);
            User student = Backend.store().addUser("student", "xiaoming", "secret1", "李小明");
            student.schoolId = school.id;
            student.classIds.add(klass.id);
            User colleague = Backend.store().addUser("teacher", "zhao", "secret1", "赵老师");
            colleague.schoolId = school.id;
            User friend = Backend.store().addUser("parent", "chen", "secret1", "陈妈妈");
            ContactsModule.addFriends(teacher, friend);
        }
    }

    @Test
    public void contactsTabShowsTreeFilteredBySearch() throws Exception {
        signIn("wang", "secret1");
        final ContactsFragment contacts = showContactsTab();
        waitFor("the address book", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return contacts.getShownCount() >= 3;
            }
        });
        List<String> sections = new ArrayList<String>();
        for (ContactGroup group : app().getGroupList()) {
            sections.add(group.getName());
        }
        assertTrue(sections.toString(), sections.contains("我的班级") && sections.contains("同事") && sections.contains("好友"));

        EditText search = (EditText) contacts.getView().findViewById(R.id.contacts_search);
        search.setText("小明");
        assertEquals(1, contacts.getShownUsers().size());
        assertEquals("李小明", contacts.getShownUsers().get(0).getName());

        search.setText("zlS");   // initials of 赵老师
        assertEquals("赵老师", contacts.getShownUsers().get(0).getName());

        search.setText("nobody");
        assertEquals(0, contacts.getShownCount());
        assertEquals(View.VISIBLE, contacts.getView().findViewById(R.id.contacts_empty).getVisibility());

        search.setText("");
        assertTrue(contacts.getShownCount() >= 3);
    }

    @Test
    public void pickerMarksThoseAlreadyInTheGroup() throws Exception {
        signIn("wang", "secret1");
        final long ming = Long.parseLong(Backend.store().userByUsername("xiaoming").id);
        ArrayList<Long> members = new ArrayList<Long>();
        members.add(ming);
        Bundle args = new Bundle();
        args.putString("ViewFlag", "group_info_view");
        args.putLong("ForumId", 1L);
        args.putString("groupName", "家校群");
        final ContactsFragment picker = host(args, members);
        waitFor("the address book", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return picker.getShownCount() >= 3;
            }
        });
        assertTrue(picker.isSelectMode());
        int marked = 0;
        for (ContactGroup group : app().getGroupList()) {
            if (group.getChilds() == null)
                continue;
            for (ContactGroup klass : group.getChilds()) {
                for (cn.com.belterix.contact.bean.User user : klass.getList()) {
                    boolean taken = user.getUserId() == ming
                            || String.valueOf(user.getUserId()).equals(teacher.id);
                    assertEquals(user.getName(), taken, user.isHas());
                    if (taken)
                        marked++;
                }
            }
        }
        assertEquals(2, marked);
    }

    @Test
    public void contactsScreenDrawsListWhenGroupHasNoMemberIds() throws Exception {
        // The members picker of a group (ContactsActivity) whose member ids come back as an empty list.
        signIn("wang", "secret1");
        Intent intent = new Intent()
                .putExtra("ViewFlag", "group_members_view")
                .putExtra("ForumId", 999L)
                .putExtra("groupName", "家校群");
        ContactsActivity screen = Robolectric.buildActivity(ContactsActivity.class, intent).setup().get();
        final ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.view_contacts_elv);
        waitFor("the address book drawn", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getExpandableListAdapter() != null
                        && list.getExpandableListAdapter().getGroupCount() >= 3;
            }
        });
    }

    @Test
    public void checkingAGroupCountsItsLargeClassOnce() {
        // A grade whose one class has more members than the picker checks one by one.
        ContactGroup grade = new ContactGroup("三年级");
        List<cn.com.belterix.contact.bean.User> members = new ArrayList<cn.com.belterix.contact.bean.User>();
        for (int i = 1; i <= 301; i++) {
            cn.com.belterix.contact.bean.User u = new cn.com.belterix.contact.bean.User();
            u.setUserId(i);
            members.add(u);
        }
        grade.addChild(new ContactGroup("三年级一班", members));
        ContactGroupModel.INSTANCE.doCheckByUserId(grade, true);
        assertEquals(301, grade.getCheckedCount());
        assertTrue(grade.isChecked());
    }

    /** The address book as Main makes its contacts tab (no title bar of its own). */
    static ContactsFragment showContactsTab() {
        Bundle args = new Bundle();
        args.putBoolean("hasTitle", false);
        return host(args, null);
    }

    private static ContactsFragment host(Bundle args, ArrayList<Long> members) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout container = new FrameLayout(host);
        container.setId(R.id.fragment_container);
        host.setContentView(container);
        ContactsFragment contacts = new ContactsFragment();
        contacts.setArguments(args);
        contacts.setCacheHasMembers(members);
        host.getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, contacts).commitNow();
        return contacts;
    }
}
