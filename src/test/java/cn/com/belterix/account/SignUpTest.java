package cn.com.belterix.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import backend.Backend;
import backend.School;
import backend.User;

import cn.com.belterix.clover.AppStart;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.view.JoinSchoolView;
import cn.com.belterix.clover.view.Main;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/**
 * Signing up: a new account with a role, then signing in with it. A signed-in person adds a
 * teacher role in a school (the roles list, AssociaParentFragment, JoinSchoolView: the server
 * makes a new account of that role with the same password) and switches to it, which signs the
 * app in as the new account (AppStart with ACCOUNT_TRANS, CheckAccountTask).
 */
public class SignUpTest extends AccountTestBase {

    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root))
            return type.cast(root);
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                T found = find(g.getChildAt(i), type);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    private static void waitForFragment(final Activity host, final Class<? extends Fragment> type) throws Exception {
        waitFor(type.getSimpleName(), 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Fragment f = ((LoginView) host).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
                return type.isInstance(f) && f.isResumed();
            }
        });
    }

    private static void clickDialogPositive() throws Exception {
        waitFor("a dialog", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d.isShowing();
            }
        });
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_positive).performClick();
    }

    @Test
    public void addATeacherRoleAndSignInWithIt() throws Exception {
        User parent = addUser("parent", "li", "secret1", "李爸爸");
        School school = Backend.store().addSchool("Clover Primary");
        signIn("li", "secret1");
        final LoginView host = Robolectric.buildActivity(LoginView.class).setup().get();
        final RoleListFragent roles = new RoleListFragent();
        UIhelper.addFragmentToStack(host, roles);
        waitFor("the bound roles", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListView list = (ListView) roles.getView().findViewById(R.id.class_listview);
                return list.getAdapter() != null && list.getAdapter().getCount() == 1;
            }
        });

        // The plus opens the form for a teacher role (the person has none yet).
        roles.getView().findViewById(R.id.header_plus).performClick();
        waitForFragment(host, AssociaParentFragment.class);
        View form = host.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
        ((EditText) form.findViewById(R.id.name)).setText("李老师");
        form.findViewById(R.id.select_school).performClick();

        // The school is picked from a search.
        Intent pick = nextStartedActivity(host);
        assertEquals(JoinSchoolView.class.getName(), pick.getComponent().getClassName());
        JoinSchoolView search = Robolectric.buildActivity(JoinSchoolView.class, pick).setup().get();
        EditText query = find(search.findViewById(R.id.search_view), EditText.class);
        query.setText("Primary");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        final ListView schools = (ListView) search.findViewById(R.id.list_view);
        waitFor("the schools found", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return schools.getAdapter() != null && schools.getAdapter().getCount()
                        > schools.getHeaderViewsCount() + schools.getFooterViewsCount();
            }
        });
        int first = schools.getHeaderViewsCount();
        schools.performItemClick(schools.getAdapter().getView(first, null, schools), first, first);
        clickDialogPositive();
        Shadows.shadowOf(host).receiveResult(pick, Activity.RESULT_OK, Shadows.shadowOf(search).getResultIntent());

        form.findViewById(R.id.button).performClick();
        waitForToast(host.getString(R.string.add_role_success));
        User teacher = null;
        for (User u : Backend.store().linkedUsers(parent)) {
            if (u.isTeacher())
                teacher = u;
        }
        assertEquals(school.id, teacher.schoolId);
        assertEquals("李老师", teacher.name);

        // The roles list shows both; picking the teacher switches to it, and the app signs in
        // as the new account.
        waitForFragment(host, RoleListFragent.class);
        final ListView list = (ListView) roles.getView().findViewById(R.id.class_listview);
        waitFor("two roles", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == 2;
            }
        });
        int row = teacher.id.equals(((RoleListFragent.RoleBean) list.getAdapter().getItem(0)).id) ? 0 : 1;
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        AppStart start = Robolectric.buildActivity(AppStart.class,
                new Intent(Constants.ACTION_ACCOUNT_TRANS)).setup().get();
        Intent next = nextStartedActivity(start);
        assertEquals(Main.class.getName(), next.getComponent().getClassName());
        assertEquals(teacher.id, app().getHost().getId());
        assertTrue(app().getHost().isTeacher());
    }
}
