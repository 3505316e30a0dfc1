package cn.com.belterix.onlinedisk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import backend.ServicesDisk;
import backend.User;

import cn.com.belterix.appstore.AppLoader;
import cn.com.belterix.appstore.ServicesTestBase;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.onlinedisk.api.OnlineDiskApiImpl;
import cn.com.belterix.onlinedisk.bean.OnlineDiskFileBean;
import cn.com.belterix.onlinedisk.ui.activity.OnlineDiskChooseFileActivity;
import cn.com.belterix.onlinedisk.ui.activity.OnlinediskChatChooseFileActivity;
import cn.com.belterix.onlinedisk.ui.activity.OnlinediskIndexActivity;
import cn.com.belterix.onlinedisk.ui.activity.OnlinediskMoveActivity;
import cn.com.belterix.onlinedisk.ui.activity.fragment.OnlinediskMyFilesFragment;
import cn.com.belterix.onlinedisk.ui.activity.fragment.OnlinediskReceiveFragment;
import cn.com.belterix.onlinedisk.ui.activity.fragment.OnlinediskRecyclerFragment;
import cn.com.belterix.platcontacts.fragment.PlatContactsSelectFragment;
import cn.com.belterix.widget.xlistview.IXListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The online disk: a file uploaded, a folder made and the file moved into it, the file shared
 * with a colleague who finds it among the received files, then deleted and restored from the
 * recycle bin.
 */
public class OnlineDiskTest extends ServicesTestBase {

    static OnlineDiskFileBean named(List<OnlineDiskFileBean> items, String name) {
        for (OnlineDiskFileBean b : items) {
            if (name.equals(b.getFileName()) || name.equals(b.getFolderName())) {
                return b;
            }
        }
        return null;
    }

    static void waitForItem(final List<OnlineDiskFileBean> items, final String name) throws Exception {
        waitFor(name + " listed", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return named(items, name) != null;
            }
        });
    }

    static <T extends Fragment> T fragment(OnlinediskIndexActivity index, Class<T> type) {
        for (Fragment f : index.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    static List<OnlineDiskFileBean> itemsOf(Object screen) throws Exception {
        Field f = screen.getClass().getDeclaredField("items");
        f.setAccessible(true);
        return (List<OnlineDiskFileBean>) f.get(screen);
    }

    static File localFile(String name, String text) throws Exception {
        File file = new File(System.getProperty("java.io.tmpdir"), name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes("UTF-8"));
        out.close();
        return file;
    }

    static void confirm() throws Exception {
        waitForDialog(FoxConfirmDialog.class).findViewById(R.id.dialog_button_positive).performClick();
    }

    @Test
    public void aFileIsUploadedMovedSharedDeletedAndRestored() throws Exception {
        final User wang = user(null, "teacher", "wang", "王老师");
        User li = user(wang, "teacher", "li", "李老师");
        signIn("wang", "secret1");
        useSchoolLexue();

        OnlinediskIndexActivity index = Robolectric.buildActivity(OnlinediskIndexActivity.class).setup().get();
        final OnlinediskMyFilesFragment files = fragment(index, OnlinediskMyFilesFragment.class);
        waitFor("the space used", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return files.getSpaceText().toString().startsWith("已用 0B");
            }
        });

        // Upload a file of the phone into the root.
        File file = localFile("教案.txt", "第一课");
        Intent choose = new Intent(index, OnlineDiskChooseFileActivity.class);
        choose.putExtra(Intent.EXTRA_STREAM, file.getAbsolutePath());
        choose.putExtra("folderId", files.getCurrentFolderId());
        Robolectric.buildActivity(OnlineDiskChooseFileActivity.class, choose).setup().get()
                .findViewById(R.id.tv_upload).performClick();
        runTransfers();
        waitForItem(files.getItems(), "教案.txt");

        // A folder, and the file moved into it.
        index.findViewById(R.id.tv_new_folder).performClick();
        FoxConfirmDialog dialog = waitForDialog(FoxConfirmDialog.class);
        dialog.getEditView().setText("资料");
        dialog.findViewById(R.id.dialog_button_positive).performClick();
        waitForItem(files.getItems(), "资料");
        OnlineDiskFileBean folder = named(files.getItems(), "资料");
        final OnlineDiskFileBean doc = named(files.getItems(), "教案.txt");
        files.move(doc);
        Intent moveIntent = Shadows.shadowOf(index).getNextStartedActivity();
        assertEquals(OnlinediskMoveActivity.class.getName(), moveIntent.getComponent().getClassName());
        OnlinediskMoveActivity move = moveScreenInsideTheFolder(moveIntent);
        move.findViewById(R.id.tv_move).performClick();
        confirm();
        final String folderId = folder.getId();
        waitFor("the file in the folder", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return folderId.equals(ServicesDisk.node(doc.getId()).parentId);
            }
        });
        waitFor("the root without it", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return named(files.getItems(), "教案.txt") == null;
            }
        });

        // Shared with a colleague, who finds it among the received files.
        files.openFolder(folder);
        waitForItem(files.getItems(), "教案.txt");
        files.shareTo(Collections.singletonList(named(files.getItems(), "教案.txt")),
                Collections.singletonList(li.id), "请查收");
        waitFor("the share", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !ServicesDisk.sharesOf(doc.getId()).isEmpty();
            }
        });

        signIn("li", "secret1");
        AppLoader.clearInstance();
        useSchoolLexue();
        Intent received = new Intent(app(), OnlinediskIndexActivity.class);
        received.putExtra("receive_file", true);
        OnlinediskIndexActivity liIndex = Robolectric.buildActivity(OnlinediskIndexActivity.class, received).setup().get();
        final OnlinediskReceiveFragment inbox = fragment(liIndex, OnlinediskReceiveFragment.class);
        assertNotNull(inbox);
        waitForItem(inbox.getItems(), "教案.txt");
        assertEquals("王老师", named(inbox.getItems(), "教案.txt").getUsername());

        // Deleted by its owner it goes to the recycle bin, and comes back from there.
        signIn("wang", "secret1");
        AppLoader.clearInstance();
        useSchoolLexue();
        index = Robolectric.buildActivity(OnlinediskIndexActivity.class).setup().get();
        final OnlinediskMyFilesFragment mine = fragment(index, OnlinediskMyFilesFragment.class);
        waitForItem(mine.getItems(), "资料");
        mine.openFolder(named(mine.getItems(), "资料"));
        waitForItem(mine.getItems(), "教案.txt");
        List<OnlineDiskFileBean> one = new ArrayList<OnlineDiskFileBean>();
        one.add(named(mine.getItems(), "教案.txt"));
        mine.delete(one);
        waitFor("the file in the bin", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ServicesDisk.node(doc.getId()).deleted && named(mine.getItems(), "教案.txt") == null;
            }
        });
        index.findViewById(R.id.ll_footer_recycler).performClick();
        final OnlinediskIndexActivity shown = index;
        waitFor("the recycle bin", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return fragment(shown, OnlinediskRecyclerFragment.class) != null;
            }
        });
        OnlinediskRecyclerFragment bin = fragment(index, OnlinediskRecyclerFragment.class);
        List<OnlineDiskFileBean> binItems = itemsOf(bin);
        waitForItem(binItems, "教案.txt");
        // Restored through its row's own menu.
        ListView binList = laidOut((ListView) bin.getView().findViewById(R.id.file_list));
        int binRow = binItems.indexOf(named(binItems, "教案.txt")) + binList.getHeaderViewsCount();
        binList.getChildAt(binRow - binList.getFirstVisiblePosition()).findViewById(R.id.ll_function).performClick();
        PopupWindow menu = Shadows.shadowOf(app()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        menu.getContentView().findViewById(R.id.receive_pop_restore_lin).performClick();
        confirm();
        waitFor("the file restored", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !ServicesDisk.node(doc.getId()).deleted;
            }
        });
        assertEquals(folderId, ServicesDisk.node(doc.getId()).parentId);
        assertFalse(ServicesDisk.node(folderId).deleted);
    }

    @Test
    public void aMoveTheDiskRefusesIsNotReportedAsDone() throws Exception {
        User wang = user(null, "teacher", "wang", "王老师");
        signIn("wang", "secret1");
        useSchoolLexue();
        ServicesDisk.Node folder = ServicesDisk.addFolder(wang.id, false, ServicesDisk.ROOT, "资料");
        ServicesDisk.addFile(wang.id, false, folder.id, "教案.txt", "旧".getBytes("UTF-8"));
        ServicesDisk.Node doc = ServicesDisk.addFile(wang.id, false, ServicesDisk.ROOT, "教案.txt", "新".getBytes("UTF-8"));

        // The root's 教案.txt into 资料, which holds one of that name: the disk refuses the move.
        Intent intent = new Intent(app(), OnlinediskMoveActivity.class);
        intent.putExtra("objType", "file");
        intent.putExtra("objId", doc.id);
        intent.putExtra("objParentId", ServicesDisk.ROOT);
        OnlinediskMoveActivity move = moveScreenInsideTheFolder(intent);
        final int toasts = ShadowToast.shownToastCount();
        move.findViewById(R.id.tv_move).performClick();
        confirm();
        waitFor("the disk's answer", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.shownToastCount() > toasts;
            }
        });
        assertFalse("文件移动成功".equals(lastToast()));
        assertFalse(move.isFinishing());
        assertEquals(ServicesDisk.ROOT, ServicesDisk.node(doc.id).parentId);
    }

    @Test
    public void theChatChooserGoesOnFromTheLastPageAfterATabSwitch() throws Exception {
        User wang = user(null, "teacher", "wang", "王老师");
        User li = user(wang, "teacher", "li", "李老师");
        signIn("wang", "secret1");
        useSchoolLexue();
        StringBuilder shared = new StringBuilder();
        for (int i = 1; i <= 31; i++) {
            ServicesDisk.Node f = ServicesDisk.addFile(wang.id, false, ServicesDisk.ROOT, "f" + i + ".txt", "x".getBytes("UTF-8"));
            if (i <= 15) {
                shared.append(shared.length() == 0 ? "" : ",").append(f.id);
            }
        }
        new OnlineDiskApiImpl().shareFile(shared.toString(), null, "[\"" + li.id + "\"]", null);
        OnlinediskChatChooseFileActivity chooser = Robolectric.buildActivity(OnlinediskChatChooseFileActivity.class,
                new Intent(app(), OnlinediskChatChooseFileActivity.class).putExtra("choice_mode", true)).setup().get();
        final List<OnlineDiskFileBean> items = itemsOf(chooser);
        final IXListView list = (IXListView) chooser.findViewById(R.id.file_list);
        waitForCount(items, 15);
        footer(list).performClick();
        waitForCount(items, 30);

        // To the shared files (a full page) and back to all files, then the next page: the last.
        chooser.findViewById(R.id.tv_share_list).performClick();
        waitFor("the shared files", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !list.isRefreashing();
            }
        });
        chooser.findViewById(R.id.my_file).performClick();
        footer(list).performClick();
        waitFor("the next page", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return items.size() > 30;
            }
        });
        assertEquals(31, items.size());
        assertEquals(31, new HashSet<String>(namesOf(items)).size());
    }

    @Test
    public void sharingWithATreeThatFailedToLoadPicksNobody() throws Exception {
        user(null, "teacher", "wang", "王老师");
        signIn("wang", "secret1");
        useSchoolLexue();
        OnlinediskIndexActivity index = Robolectric.buildActivity(OnlinediskIndexActivity.class).setup().get();
        OnlinediskMyFilesFragment files = fragment(index, OnlinediskMyFilesFragment.class);
        Shadows.shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        files.share(new ArrayList<OnlineDiskFileBean>());
        waitForToast(app().getString(R.string.ex_network_error));
        fragment(index, PlatContactsSelectFragment.class).getView().findViewById(R.id.header_operate).performClick();
        assertEquals(app().getString(R.string.online_disk_share_nobody), lastToast());
    }

    /** The move screen of the intent, once the folder 资料 is tapped and it is inside it. */
    private static OnlinediskMoveActivity moveScreenInsideTheFolder(Intent intent) throws Exception {
        OnlinediskMoveActivity move = Robolectric.buildActivity(OnlinediskMoveActivity.class, intent).setup().get();
        final List<OnlineDiskFileBean> targets = itemsOf(move);
        waitForItem(targets, "资料");
        ListView list = (ListView) move.findViewById(R.id.file_list);
        int row = targets.indexOf(named(targets, "资料")) + list.getHeaderViewsCount();
        list.getAdapter().getView(row, null, list).findViewById(R.id.ll_info).performClick();
        waitFor("inside the folder", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return named(targets, "资料") == null;
            }
        });
        return move;
    }

    private static void waitForCount(final List<OnlineDiskFileBean> items, final int count) throws Exception {
        waitFor(count + " listed", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return items.size() == count;
            }
        });
    }

    private static View footer(IXListView list) throws Exception {
        Field f = IXListView.class.getDeclaredField("mFooterView");
        f.setAccessible(true);
        return (View) f.get(list);
    }

    private static List<String> namesOf(List<OnlineDiskFileBean> items) {
        List<String> names = new ArrayList<String>();
        for (OnlineDiskFileBean b : items) {
            names.add(b.getFileName());
        }
        return names;
    }
}
