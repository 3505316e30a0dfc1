package cn.com.belterix.clover;

import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Looks at a laid-out screen as a user does: each shown control or text that the code looks up
 * (it has an id) or that takes a touch must have a size, lie on the screen, be the view a touch
 * at its middle reaches, and show a word or a picture.
 */
public final class ScreenCheck {

    private ScreenCheck() {
    }

    /** The faults found under root, one line each; empty when the screen is usable. */
    public static List<String> faults(View root) {
        List<String> out = new ArrayList<String>();
        Rect screen = new Rect();
        root.getGlobalVisibleRect(screen);
        walk(root, root, screen, out);
        return out;
    }

    private static void walk(View root, View view, Rect screen, List<String> out) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        boolean used = view.getId() != View.NO_ID || view.isClickable();
        if (used && !insideScrolling(view, root)) {
            String name = name(view);
            int[] at = new int[2];
            view.getLocationInWindow(at);
            Rect place = new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
            if (view.getWidth() == 0 || view.getHeight() == 0) {
                if (!(view instanceof ViewGroup) || view.isClickable())
                    out.add(name + " is 0 px: " + place.toShortString());
            } else if (!Rect.intersects(place, screen)
                    || place.right > screen.right + 1 || place.bottom > screen.bottom + 1) {
                out.add(name + " is off the screen: " + place.toShortString());
            } else if (view.isClickable()) {
                View hit = hit(root, place.centerX(), place.centerY());
                if (hit != null && !isWithin(hit, view) && !isWithin(view, hit))
                    out.add(name + " is covered by " + name(hit));
                if (blank(view))
                    out.add(name + " has no word or picture");
            }
            if (view instanceof TextView && ((TextView) view).getText().length() > 0
                    && ((TextView) view).getCurrentTextColor() == background(view))
                out.add(name + " has text in its background's colour");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                walk(root, group.getChildAt(i), screen, out);
        }
    }

    /** Lists and scrolling views move their children on to the screen, so those are not checked. */
    private static boolean insideScrolling(View view, View root) {
        for (ViewParent p = view.getParent(); p instanceof View && p != root; p = p.getParent()) {
            if (p instanceof AbsListView || p instanceof ScrollView || p instanceof HorizontalScrollView
                    || p.getClass().getName().contains("ViewPager"))
                return true;
        }
        return false;
    }

    /** The topmost shown view taking touches at (x, y) in the window, as touch dispatch finds it. */
    private static View hit(View view, int x, int y) {
        if (view.getVisibility() != View.VISIBLE)
            return null;
        int[] at = new int[2];
        view.getLocationInWindow(at);
        if (x < at[0] || y < at[1] || x >= at[0] + view.getWidth() || y >= at[1] + view.getHeight())
            return null;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View found = hit(group.getChildAt(i), x, y);
                if (found != null)
                    return found;
            }
        }
        return view.isClickable() || view.isLongClickable() ? view : null;
    }

    private static boolean isWithin(View view, View ancestor) {
        for (Object p = view; p instanceof View; p = ((View) p).getParent()) {
            if (p == ancestor)
                return true;
        }
        return false;
    }

    private static boolean blank(View view) {
        if (view instanceof AbsListView || view instanceof ViewGroup && ((ViewGroup) view).getChildCount() > 0)
            return false;
        if (view.getBackground() != null && !(view.getBackground() instanceof ColorDrawable
                && Color.alpha(((ColorDrawable) view.getBackground()).getColor()) == 0))
            return false;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.getText().length() > 0)
                return false;
            for (Drawable d : text.getCompoundDrawables())
                if (d != null)
                    return false;
            return true;
        }
        return !(view instanceof ImageView) || ((ImageView) view).getDrawable() == null;
    }

    /** The colour of the nearest solid background behind the view, or 0 when there is none. */
    private static int background(View view) {
        for (Object p = view; p instanceof View; p = ((View) p).getParent()) {
            Drawable d = ((View) p).getBackground();
            if (d instanceof ColorDrawable && Color.alpha(((ColorDrawable) d).getColor()) == 255)
                return ((ColorDrawable) d).getColor();
            if (d != null && !(d instanceof ColorDrawable))
                return 0;
        }
        return 0;
    }

    private static String name(View view) {
        String id = "";
        if (view.getId() != View.NO_ID) {
            try {
                id = "#" + view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException e) {
                id = "#" + view.getId();
            }
        }
        return view.getClass().getSimpleName() + id;
    }
}
