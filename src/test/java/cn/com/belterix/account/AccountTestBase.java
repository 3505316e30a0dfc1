package cn.com.belterix.account;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.AppTestBase;
import cn.com.belterix.clover.R;

import com.lidroid.xutils.db.DbManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/**
 * The account tests' helpers over AppTestBase: the text of the app's toasts (FoxToast shows its
 * text in the toast's own view, R.id.title).
 */
public abstract class AccountTestBase extends AppTestBase {

    /** Keeps a signed-in account in the device's account table, as the login screen does. */
    protected static Account keep(Account account) throws Exception {
        DbManager.getCloverDbUtils(RuntimeEnvironment.getApplication()).save(account);
        return account;
    }

    /** The text of the last toast shown, or null. */
    protected static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null)
            return null;
        View view = toast.getView();
        if (view != null) {
            TextView title = (TextView) view.findViewById(R.id.title);
            if (title != null)
                return title.getText().toString();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits (running the main looper and background tasks) until a toast with this text shows. */
    protected static void waitForToast(final String text) throws Exception {
        waitFor("toast \"" + text + "\" (last: " + lastToast() + ")", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(lastToast());
            }
        });
    }
}
