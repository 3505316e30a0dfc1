package cn.com.belterix.classcenter;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import backend.Backend;
import backend.ClassesModule;
import backend.SchoolClass;
import backend.User;

import cn.com.belterix.clover.AppTestBase;
import cn.com.belterix.clover.R;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/**
 * The class center tests' helpers over AppTestBase: users and classes in the backend, the text of
 * the app's toasts, and the app's dialogs (picking a row of a list dialog, confirming).
 */
public abstract class ClassesTestBase extends AppTestBase {

    /** A teacher (head teacher) and a class of the teacher's school, made in the backend. */
    protected static SchoolClass classOf(User teacher, String name) {
        synchronized (Backend.store()) {
            SchoolClass c = Backend.store().addClass(teacher.schoolId, name);
            c.headTeacherId = teacher.id;
            teacher.classIds.add(c.id);
            return c;
        }
    }

    /** A user of the teacher's school. */
    protected static User schoolmate(User teacher, String role, String username, String name) {
        synchronized (Backend.store()) {
            User u = Backend.store().addUser(role, username, "secret1", name);
            u.schoolId = teacher.schoolId;
            return u;
        }
    }

    protected static String codeOf(SchoolClass c) {
        return ClassesModule.classCode(c.id);
    }

    /** The text of the last toast shown (FoxToast shows it in R.id.title), or null. */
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

    protected static void waitForToast(final String text) throws Exception {
        waitFor("toast \"" + text + "\"", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(lastToast());
            }
        });
    }

    /** Waits until a dialog of that type shows and returns it. */
    protected static <T extends Dialog> T waitForDialog(final Class<T> type) throws Exception {
        waitFor(type.getSimpleName(), 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                // hide() keeps isShowing() true: a hidden dialog's window is gone.
                return d != null && type.isInstance(d) && d.isShowing()
                        && d.getWindow().getDecorView().getVisibility() == View.VISIBLE;
            }
        });
        return type.cast(ShadowDialog.getLatestDialog());
    }

    /** Taps the row showing text in the list of a showing dialog (AlbumDialog, list dialogs). */
    protected static void pickInDialog(Dialog dialog, String text) {
        ListView list = find(dialog.getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no row \"" + text + "\" in the dialog");
    }

    /** Taps the positive button of a FoxConfirmDialog. */
    protected static void confirm(Dialog dialog) {
        dialog.findViewById(R.id.dialog_button_positive).performClick();
    }

    protected static <V extends View> V find(View root, Class<V> type) {
        if (type.isInstance(root))
            return type.cast(root);
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                V found = find(group.getChildAt(i), type);
                if (found != null)
                    return found;
            }
        }
        return null;
    }
}
