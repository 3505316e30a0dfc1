package cn.com.belterix.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import backend.User;

import cn.com.belterix.clover.AppStart;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.view.Main;

import com.lidroid.xutils.db.DbManager;
import com.lidroid.xutils.db.sqlite.WhereBuilder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/**
 * Several accounts on one device (SettingsAccountsView, AddAccountView): add a second account,
 * switch to it (the app signs in as it), switch back, and remove the one not in use.
 */
public class AccountsTest extends AccountTestBase {

    private SettingsAccountsView openAccounts(final int rows) throws Exception {
        final SettingsAccountsView screen = Robolectric.buildActivity(SettingsAccountsView.class).setup().get();
        waitFor(rows + " account rows", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListView list = (ListView) screen.findViewById(R.id.view_settings_account_listview);
                return list.getAdapter() != null && list.getAdapter().getCount() == rows + 1;
            }
        });
        return screen;
    }

    private static int rowOf(ListView list, String userId) {
        for (int i = 0; i < list.getAdapter().getCount() - 1; i++) {
            if (userId.equals(((Account) list.getAdapter().getItem(i)).getUserId()))
                return i;
        }
        throw new AssertionError("no row for " + userId);
    }

    private static long stored(String userId) throws Exception {
        return DbManager.getCloverDbUtils(org.robolectric.RuntimeEnvironment.getApplication())
                .count(Account.class, WhereBuilder.b("userId", "=", userId));
    }

    /** The app signs in again as the account now chosen (Main's relogin goes through AppStart). */
    private Intent relogin() throws Exception {
        AppStart start = Robolectric.buildActivity(AppStart.class,
                new Intent(Constants.ACTION_ACCOUNT_RELOGIN)).setup().get();
        return nextStartedActivity(start);
    }

    @Test
    public void addASecondAccountAndSwitchToIt() throws Exception {
        addUser("teacher", "wang", "secret1", "王老师");
        User zhang = addUser("teacher", "zhang", "secret2", "张老师");
        keep(signIn("wang", "secret1"));
        final SettingsAccountsView accounts = openAccounts(1);
        ListView list = (ListView) accounts.findViewById(R.id.view_settings_account_listview);

        View addRow = list.getAdapter().getView(1, null, list);
        addRow.findViewById(R.id.view_add_account).performClick();
        Intent add = nextStartedActivity(accounts);
        AddAccountView addView = Robolectric.buildActivity(AddAccountView.class, add).setup().get();
        ((EditText) addView.findViewById(R.id.view_add_account_username)).setText("zhang");
        ((EditText) addView.findViewById(R.id.view_add_account_password)).setText("secret2");
        addView.findViewById(R.id.tv_add_account).performClick();

        waitForToast(addView.getString(R.string.view_settings_add_account_success));
        waitFor("the switch to the new account", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return accounts.isFinishing();
            }
        });
        assertEquals(1, stored(zhang.id));
        assertEquals(zhang.id, app().getHost().getId());
        assertEquals(Main.class.getName(), relogin().getComponent().getClassName());
        assertEquals("张老师", app().getHost().getName());
    }

    @Test
    public void switchBackAndRemoveTheOtherAccount() throws Exception {
        User wang = addUser("teacher", "wang", "secret1", "王老师");
        User zhang = addUser("teacher", "zhang", "secret2", "张老师");
        keep(signIn("zhang", "secret2"));
        keep(signIn("wang", "secret1"));

        // Switch to zhang.
        final SettingsAccountsView accounts = openAccounts(2);
        ListView list = (ListView) accounts.findViewById(R.id.view_settings_account_listview);
        int row = rowOf(list, zhang.id);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        waitFor("the switch", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return accounts.isFinishing();
            }
        });
        assertEquals(zhang.id, app().getHost().getId());
        assertEquals(Main.class.getName(), relogin().getComponent().getClassName());
        assertEquals(zhang.id, app().getHost().getId());

        // Remove wang, the account not in use.
        SettingsAccountsView again = openAccounts(2);
        list = (ListView) again.findViewById(R.id.view_settings_account_listview);
        row = rowOf(list, wang.id);
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(row, null, list), row, row);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ListView operations = find(dialog.getWindow().getDecorView(), ListView.class);
        operations.performItemClick(operations.getAdapter().getView(0, null, operations), 0, 0);

        assertEquals(0, stored(wang.id));
        assertEquals(2, list.getAdapter().getCount());
    }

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
}
