package cn.com.belterix.clover.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import cn.com.belterix.clover.widget.FixHListView;

/**
 * Popup window holding a list (menus, filters): the caller gives the adapter, the item listener
 * and the size, and may dim the screen behind it with setWindowAlpha while it shows. A touch
 * outside or the back key closes it.
 */
public class PopupListWindow extends android.widget.PopupWindow {

    private final Context context;
    private final FixHListView listView;

    public PopupListWindow(Context context) {
        super(context);
        this.context = context;
        listView = new FixHListView(context);
        listView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        listView.setCacheColorHint(0);
        setContentView(listView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
    }

    public void setAdapter(ListAdapter adapter) {
        listView.setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

    /**
     * Drawable shown behind a pressed row.
     */
    public void setSelector(int resId) {
        listView.setSelector(resId);
    }

    /**
     * Largest height of the list, in pixels; longer lists scroll.
     */
    public void setFixHeight(int height) {
        listView.setFixHeight(height);
    }

    /**
     * Alpha of the activity's window behind the popup, 1 for none; used to dim the screen while
     * the list shows.
     */
    public void setWindowAlpha(float alpha) {
        Activity activity = findActivity(context);
        if (activity == null)
            return;
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        activity.getWindow().setAttributes(lp);
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity)
                return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
