package cn.com.belterix.classcenter;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import backend.Backend;
import backend.ClassesModule;
import backend.SchoolClass;
import backend.User;

import cn.com.belterix.clover.AppTestBase;
import cn.com.belterix.clover.R;

/**
 * The class center tests' helpers over AppTestBase: users and classes in the backend, and the
 * app's dialogs (picking a row of a list dialog, confirming).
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
