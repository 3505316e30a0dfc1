package cn.com.belterix.account;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;
import backend.User;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.tools.UIhelper;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

/**
 * Bound relations and parents: a student registers a parent by the parent's mobile
 * (ParentListFragment, RegistFragment) and sees the parent listed; a parent links a child by
 * the child's code (AssociaParentFragment) and sets the relation (BoundRelationFragment).
 */
public class RelationsTest extends AccountTestBase {

    private static Fragment shown(LoginView host) {
        return host.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static void waitForShown(final LoginView host, final Class<? extends Fragment> type) throws Exception {
        waitFor(type.getSimpleName(), 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Fragment f = shown(host);
                return type.isInstance(f) && f.isResumed();
            }
        });
    }

    private static void waitForRows(final ListView list, final int rows) throws Exception {
        waitFor(rows + " rows", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == rows;
            }
        });
    }

    @Test
    public void aStudentRegistersAParentAndSeesItListed() throws Exception {
        User child = addUser("student", "xiaoming", "secret1", "李小明");
        keep(signIn("xiaoming", "secret1"));
        final LoginView host = Robolectric.buildActivity(LoginView.class).setup().get();
        UIhelper.addFragmentToStack(host, new ParentListFragment());
        waitForShown(host, ParentListFragment.class);
        shown(host).getView().findViewById(R.id.header_operate).performClick();

        waitForShown(host, RegistFragment.class);
        View form = shown(host).getView();
        ((EditText) form.findViewById(R.id.tel_input)).setText("13800000003");
        form.findViewById(R.id.check_mother).performClick();
        form.findViewById(R.id.get_auth).performClick();
        waitFor("the captcha SMS", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Backend.store().lastCaptcha("13800000003") != null;
            }
        });
        ((EditText) form.findViewById(R.id.auth_input)).setText(Backend.store().lastCaptcha("13800000003"));
        form.findViewById(R.id.view_regist_positive).performClick();
        waitForToast(host.getString(R.string.account_regist_success));

        User parent = Backend.store().parentsOf(child.id).get(0);
        assertEquals("13800000003", parent.mobile);
        assertEquals(2, parent.relation);
        UIhelper.addFragmentToStack(host, new ParentListFragment());
        waitForShown(host, ParentListFragment.class);
        ListView list = (ListView) shown(host).getView().findViewById(R.id.class_listview);
        waitForRows(list, 1);
        TextView name = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.stu_name);
        assertEquals(parent.name, name.getText().toString());
    }

    @Test
    public void aParentLinksAChildAndSetsTheRelation() throws Exception {
        User child = addUser("student", "xiaoming", "secret1", "李小明");
        child.bindCode = "100001";
        User parent = addUser("parent", "li", "secret2", "李家长");
        keep(signIn("li", "secret2"));
        final LoginView host = Robolectric.buildActivity(LoginView.class).setup().get();

        UIhelper.addFragmentToStack(host, AssociaParentFragment.newInstance(AssociaParentFragment.ACTION_ATTACH_CHILD));
        waitForShown(host, AssociaParentFragment.class);
        View form = shown(host).getView();
        ((EditText) form.findViewById(R.id.edit)).setText("100001");
        form.findViewById(R.id.button).performClick();
        waitFor("the child linked", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Linked: the app has the child's school and the form has closed.
                return child.schoolId.equals(app().getHost().getSchoolId()) && shown(host) == null;
            }
        });
        assertEquals(child.id, parent.childId);

        BoundRelationFragment relation = new BoundRelationFragment();
        relation.childName = child.name;
        UIhelper.addFragmentToStack(host, relation);
        waitForShown(host, BoundRelationFragment.class);
        View screen = relation.getView();
        assertEquals("李小明", ((TextView) screen.findViewById(R.id.childName)).getText().toString());
        screen.findViewById(R.id.check_mother).performClick();
        screen.findViewById(R.id.ok).performClick();
        waitForToast(host.getString(R.string.bound_relation));
        assertEquals(2, parent.relation);
    }

    @Test
    public void aParentWithNoChildCannotSaveTheProfile() throws Exception {
        addUser("parent", "li", "secret2", "李家长");
        keep(signIn("li", "secret2"));
        final LoginView host = Robolectric.buildActivity(LoginView.class).setup().get();

        UIhelper.addFragmentToStack(host, PerfectInfoFragment.newInstance(null, "li"));
        waitFor("the profile with no child", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Fragment f = shown(host);
                TextView child = f == null || f.getView() == null ? null : (TextView) f.getView().findViewById(R.id.childTv);
                return child != null && host.getString(R.string.no_code).equals(child.getText().toString());
            }
        });
        shown(host).getView().findViewById(R.id.header_operate).performClick();
        waitForToast(host.getString(R.string.not_no_bound_child));
    }
}
