/*
 * Places a search box as the list's header row and opens a search dialog when the box is tapped.
 * The box is not focusable, so a tap runs the click listener and does not edit text in place. The
 * first tap builds one SearchDialog and passes it the SearchHandler, and later taps reuse that
 * dialog. Before the dialog shows, the title is hidden through the CooperateTitle callback, and
 * messages sent to the handler can later show or hide it again. setResultActivity has to be called
 * before the tap for its values to reach the dialog.
 */
package cn.com.belterix.clover.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.dialog.SearchDialog;

import java.lang.ref.WeakReference;

public class SearchListView extends ListView {
    private EditText etSearch;
    private RelativeLayout searchViewLayout;
    private LayoutInflater inflater;
    private AppContext appc;
    private CooperateTitle mCooperateTitle;
    private Activity activity;
    private boolean isPubNot;

    public SearchListView(Context context) {
        super(context);
        init(context);
    }

    public SearchListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void setApplication(AppContext appc) {
        this.appc = appc;
    }

    private View searchView;
    private int headerContentHeight;
    private int headerContentOriginalHeight;

    /**
     * Both constructors call this, so every instance gets the search header exactly once.
     */
    private void init(final Context context) {
        inflater = LayoutInflater.from(context);
        searchView = inflater.inflate(R.layout.widget_search, null);
        addHeaderView(searchView);
        headerContentOriginalHeight = searchView.getPaddingTop();
        headerContentHeight = searchView.getMeasuredHeight();

        etSearch = (EditText) searchView.findViewById(R.id.et_search_keyword);
        searchViewLayout = (RelativeLayout) searchView.findViewById(R.id.linear_contactlist_search_box);
        etSearch.setFocusable(false);
        etSearch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The context is cast to Activity, so building this view with any other context
                // fails at the first tap.
                if (searchDialog == null) {
                    searchDialog = new SearchDialog((Activity) context, handler);
                }
                // When isPubNot is false, nothing is passed to the dialog.
                if (isPubNot) {
                    searchDialog.setResultActivity(activity, isPubNot);
                }
                // The title is hidden before the dialog is shown, and only a VIEW_STATE_SHOW_TITLE
                // message restores it.
                hideTile();
                searchDialog.show();
            }
        });
    }

    private SearchDialog searchDialog;

    public void setResultActivity(Activity activity, boolean isPubNot) {
        this.activity = activity;
        this.isPubNot = isPubNot;
    }

    public void setTileListener(CooperateTitle mCooperateTitle) {
        this.mCooperateTitle = mCooperateTitle;
    }

    /**
     * With no listener set through setTileListener, both title methods do nothing.
     */
    private void hideTile() {
        if (mCooperateTitle != null) {
            mCooperateTitle.hideTile();
        }

    }

    private void showTitle() {
        if (mCooperateTitle != null) {
            mCooperateTitle.showTitle();
        }
    }

    /**
     * Field initializers run before the constructor body, so the handler already exists when
     * init's click listener hands it to the dialog.
     */
    private SearchHandler handler = new SearchHandler(this);

    /**
     * A static class holds no hidden reference to the view, and the WeakReference lets queued
     * messages stay pending without keeping the list alive.
     */
    static class SearchHandler extends Handler {
        WeakReference<SearchListView> reference;

        public SearchHandler(SearchListView activity) {
            reference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // This is null once the view has been collected; the message is then dropped.
            SearchListView sl = reference.get();
            if (sl == null) {
                return;
            }
            // msg.what 0 shows the title and 1 hides it; any other code is ignored.
            switch (msg.what) {
                case VIEW_STATE_SHOW_TITLE:
                    sl.showTitle();
                    break;
                case VIEW_STATE_HIDE_TITLE:
                    sl.hideTile();
                    break;
                default:
                    break;
            }
        }
    }

    public RelativeLayout getSearchViewLayout() {
        return searchViewLayout;
    }

    /**
     * Message codes that callers put in msg.what for SearchHandler.
     */
    public static final int VIEW_STATE_SHOW_TITLE = 0;
    public static final int VIEW_STATE_HIDE_TITLE = 1;

    /**
     * The host implements this to show or hide its title bar while the search dialog is open.
     */
    public interface CooperateTitle {
        void showTitle();

        void hideTile();
    }
}
