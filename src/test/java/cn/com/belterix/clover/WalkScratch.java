package cn.com.belterix.clover;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import backend.Backend;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** Scratch: walks the screens from the start and writes pictures and faults to /tmp/walk. */
@Config(qualifiers = "w360dp-h740dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WalkScratch extends AppTestBase {

    static final File DIR = new File(System.getProperty("walk.dir", "/tmp/walk"));
    StringBuilder report = new StringBuilder();
    Set<String> seen = new LinkedHashSet<String>();
    int depthMax = Integer.getInteger("walk.depth", 2);

    void settle(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    void record(String name, View root) throws Exception {
        ScreenCheck.picture(root, new File(DIR, name.replaceAll("[^A-Za-z0-9_.-]", "_") + ".png"));
        List<String> f = ScreenCheck.faults(root);
        report.append("== ").append(name).append(" (").append(f.size()).append(" faults)\n");
        for (String s : f) report.append("   ! ").append(s).append('\n');
        FileWriter w = new FileWriter(new File(DIR, name.replaceAll("[^A-Za-z0-9_.-]", "_") + ".txt"));
        w.write(ScreenCheck.tree(root, ""));
        w.close();
        flush();
    }

    void flush() throws Exception {
        FileWriter w = new FileWriter(new File(DIR, "report.txt"));
        w.write(report.toString());
        w.close();
    }

    List<View> clickables(View v, List<View> out) {
        if (!v.isShown()) return out;
        if (v.isClickable() && !(v instanceof EditText)) out.add(v);
        if (v instanceof android.widget.AdapterView && ((android.widget.AdapterView) v).getAdapter() != null) {
            android.widget.AdapterView<?> l = (android.widget.AdapterView<?>) v;
            int rows = 0;
            for (int i = 0; i < l.getChildCount() && rows < 3; i++) {
                View r = l.getChildAt(i);
                int pos = l.getFirstVisiblePosition() + i;
                if (pos < l.getAdapter().getCount() && (!(l.getAdapter() instanceof android.widget.ListAdapter) || ((android.widget.ListAdapter) l.getAdapter()).isEnabled(pos)) && r.getHeight() > 0) { out.add(r); rows++; }
            }
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) clickables(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    void press(View v) {
        if (v.getParent() instanceof android.widget.AdapterView) {
            android.widget.AdapterView<?> l = (android.widget.AdapterView<?>) v.getParent();
            int pos = l.getPositionForView(v);
            l.performItemClick(v, pos, l.getAdapter().getItemId(pos));
        } else v.performClick();
    }

    String label(View v) {
        if (v.getParent() instanceof android.widget.AdapterView) return "row" + ((android.widget.AdapterView<?>) v.getParent()).getPositionForView(v) + labelOf(v);
        return labelOf(v);
    }

    String labelOf(View v) {
        String id = v.getId() != View.NO_ID ? safeName(v) : "";
        String t = v instanceof TextView ? ((TextView) v).getText().toString() : "";
        return v.getClass().getSimpleName() + "#" + id + (t.isEmpty() ? "" : "'" + t + "'");
    }

    String safeName(View v) {
        try { return v.getResources().getResourceEntryName(v.getId()); } catch (RuntimeException e) { return "" + v.getId(); }
    }

    void explore(Activity act, String path, int depth) throws Exception {
        String name = act.getClass().getSimpleName();
        settle(800);
        record(path + "~" + name + "@" + depth, act.getWindow().getDecorView());
        if (depth >= depthMax) return;
        List<View> cl = clickables(act.getWindow().getDecorView(), new ArrayList<View>());
        for (View v : cl) {
            String lbl = label(v);
            if (lbl.contains("widget_footer") || lbl.contains("exit") || lbl.contains("logout") || lbl.contains("quit")) continue;
            try {
                Dialog before = ShadowDialog.getLatestDialog();
                if (!v.isShown()) continue;
                press(v);
                settle(300);
                Intent next = Shadows.shadowOf(act).getNextStartedActivity();
                Dialog d = ShadowDialog.getLatestDialog();
                if (d != null && d != before && d.isShowing()) {
                    String dn = path + "~" + name + "-" + lbl + "~" + d.getClass().getSimpleName();
                    if (seen.add(d.getClass().getName() + lbl)) record(dn, d.getWindow().getDecorView());
                    d.dismiss();
                }
                if (next != null && next.getComponent() != null) {
                    String cn = next.getComponent().getClassName();
                    if (!seen.add(cn)) continue;
                    Class<? extends Activity> c = Class.forName(cn).asSubclass(Activity.class);
                    Activity a = Robolectric.buildActivity(c, next).setup().get();
                    explore(a, path + "~" + name + "-" + lbl, depth + 1);
                }
            } catch (Throwable t) {
                report.append("   x ").append(name).append(" click ").append(lbl).append(": ").append(t).append('\n');
            }
        }
    }

    @Test
    public void walk() throws Exception {
        DIR.mkdirs();
        Backend.seedDemo();
        Activity start = Robolectric.buildActivity(AppStart.class).setup().get();
        record("0-AppStart", start.getWindow().getDecorView());
        Intent next = nextStartedActivity(start);
        Activity login = Robolectric.buildActivity(cn.com.belterix.account.LoginView.class, next).setup().get();
        record("1-Login", login.getWindow().getDecorView());
        ((EditText) login.findViewById(R.id.view_login_username)).setText(System.getProperty("walk.user", "teacher"));
        ((EditText) login.findViewById(R.id.view_login_password)).setText(System.getProperty("walk.password", "teacher123"));
        login.findViewById(R.id.view_login_positive).performClick();
        Intent main = nextStartedActivity(login);
        seen.add(cn.com.belterix.clover.view.Main.class.getName());
        int[] tabs = {R.id.widget_footer_conversation, R.id.widget_footer_classroom, R.id.widget_footer_applications,
                R.id.widget_footer_discover, R.id.widget_footer_me};
        String only = System.getProperty("walk.tab");
        for (int i = 0; i < tabs.length; i++) {
            if (only != null && !only.equals("" + i)) continue;
            Activity m = Robolectric.buildActivity(cn.com.belterix.clover.view.Main.class, main).setup().get();
            m.findViewById(tabs[i]).performClick();
            settle(1500);
            record("2-tab" + i + "~Main", m.getWindow().getDecorView());
            int n = clickables(m.getWindow().getDecorView(), new ArrayList<View>()).size();
            for (int j = 0; j < n; j++) {
                m = Robolectric.buildActivity(cn.com.belterix.clover.view.Main.class, main).setup().get();
                m.findViewById(tabs[i]).performClick();
                settle(1200);
                List<View> cl = clickables(m.getWindow().getDecorView(), new ArrayList<View>());
                if (j >= cl.size()) break;
                View v = cl.get(j);
                String lbl = label(v);
                if (lbl.contains("widget_footer") || lbl.contains("exit") || lbl.contains("logout")) continue;
                lbl = lbl + "_" + j;
                try {
                    Dialog before = ShadowDialog.getLatestDialog();
                    ViewGroup fc = (ViewGroup) m.findViewById(R.id.fragment_container);
                    int fcBefore = fc.getChildCount();
                    press(v);
                    settle(800);
                    Intent opened = Shadows.shadowOf(m).getNextStartedActivity();
                    Dialog d = ShadowDialog.getLatestDialog();
                    if (d != null && d != before && d.isShowing())
                        record("3-tab" + i + "-" + lbl + "~" + d.getClass().getSimpleName(), d.getWindow().getDecorView());
                    if (fc.getChildCount() != fcBefore)
                        record("3-tab" + i + "-" + lbl + "~page", m.getWindow().getDecorView());
                    if (opened != null && opened.getComponent() != null) {
                        String cn = opened.getComponent().getClassName();
                        if (!seen.add(cn)) continue;
                        Activity a = Robolectric.buildActivity(Class.forName(cn).asSubclass(Activity.class), opened).setup().get();
                        explore(a, "3-tab" + i + "-" + lbl, 1);
                    }
                } catch (Throwable t) {
                    report.append("   x tab").append(i).append(" click ").append(lbl).append(": ").append(t).append('\n');
                }
            }
        }
        flush();
    }
}
