/*
 * Shows a full-screen popup with a paged weekly activeness ranking, filled by a background network
 * call, with more pages appended when the list footer is tapped. init must run before show: it
 * builds the views through getView, wraps them in the PopupWindow and requests the first page.
 * Each request runs on its own thread and posts its outcome to a handler, which updates the views
 * on the thread that created that handler. The handler either appends the page or undoes the page
 * advance. curPage, loadingMore and list are shared by the footer click, the request thread and
 * the handler.
 */
package cn.com.belterix.clover.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.adapter.ActivenessRankItemAdapter;
import cn.com.belterix.clover.entity.ActivenessClassItem;
import cn.com.belterix.clover.entity.ActivenessRankResult;
import cn.com.belterix.clover.net.impl.ActivenessNetCommUtil;
import cn.com.belterix.clover.utils.PopupWindowHelper;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.daxing.clover.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ActivenessRankPopupView extends PopupWindowHelper {

    /**
     * Holds the popup only weakly, so a queued network result does not by itself keep the popup
     * reachable.
     */
    private ActivenessRankPopHandler rankHandler = new ActivenessRankPopHandler(this);

    private static class ActivenessRankPopHandler extends Handler {

        WeakReference<ActivenessRankPopupView> reference;

        public ActivenessRankPopHandler(ActivenessRankPopupView rankView) {
            reference = new WeakReference<ActivenessRankPopupView>(rankView);
        }

        @Override
        public void handleMessage(Message msg) {
            ActivenessRankPopupView act = reference.get();
            switch (msg.what) {
                case LOAD_RANK_SUCCESS:
                    @SuppressWarnings("unchecked") List<ActivenessClassItem> datas = (List<ActivenessClassItem>) msg.obj;
                    // The no-data panel appears only when nothing has been loaded so far and this
                    // page is empty too; an empty later page keeps the rows already shown.
                    if (act.list.size() == 0 && datas.size() == 0) {
                        act.rank_list_container.setVisibility(View.GONE);
                        act.rank_no_data_container.setVisibility(View.VISIBLE);
                    } else {
                        act.rank_list_container.setVisibility(View.VISIBLE);
                        act.rank_no_data_container.setVisibility(View.GONE);
                        // Pages accumulate in list, and the whole accumulated list is handed to
                        // the adapter again.
                        act.list.addAll(datas);
                        act.adapter.setList(act.list);
                        // A page shorter than limit is taken as the last one: with limit 10, a
                        // page of 7 rows switches the footer to the no-more text and stops it
                        // taking clicks.
                        if (datas.size() < act.limit) {
                            act.tv_more.setText(act.mContext.getResources().getString(R.string.activeness_view_no_more_data));
                            act.footerView.setClickable(false);
                        }
                        act.tv_more.setVisibility(View.VISIBLE);
                        act.more_loading.setVisibility(View.GONE);
                        act.footerView.setVisibility(View.VISIBLE);
                        // Clearing the flag lets the next footer tap start another page request.
                        act.loadingMore = false;
                    }
                    break;
                case LOAD_RANK_FAIL:
                    // rollbackMore only acts while a footer request is in flight, so a failed
                    // first load leaves curPage at 1.
                    act.rollbackMore();
                    FoxToast.showWarning(act.mContext, (String) msg.obj, Toast.LENGTH_SHORT);
                    break;
                case NET_ERROR:
                    act.rollbackMore();
                    FoxToast.showWarning(act.mContext, R.string.ex_network_error, Toast.LENGTH_SHORT);
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Message codes passed from refreshRankData's worker thread to rankHandler.
     */
    private static final int LOAD_RANK_SUCCESS = 1;
    private static final int LOAD_RANK_FAIL = -1;
    private static final int NET_ERROR = -2;

    private ListView rankLv;
    private ActivenessRankItemAdapter adapter;
    private View rank_page_close;
    private View rank_list_container;
    private View rank_no_data_container;
    private TextView enter_activeness_tv;

    private TextView tv_more;
    private View footerView;
    private ImageView more_loading;


    /**
     * The first page is 1. curPage is advanced before each "more" request, and a failed request
     * rolls it back.
     */
    private int curPage = 1;
    /**
     * True from a footer tap until its response is handled; while set, further footer taps are
     * ignored so page requests cannot overlap.
     */
    private boolean loadingMore;
    /**
     * Page size sent with every request, and also the row count below which a page is taken as the
     * last.
     */
    private int limit = 10;

    private List<ActivenessClassItem> list = new ArrayList<>();

    public ActivenessRankPopupView(Context mContext, View parent) {
        super(mContext, parent);
    }

    @Override
    public View getView() {
        View view = View.inflate(mContext, R.layout.view_activeness_week_rank_popupwindow, null);
        rankLv = (ListView) view.findViewById(R.id.activeness_rank_lv);
        rank_list_container = view.findViewById(R.id.rank_list_container);
        rank_no_data_container = view.findViewById(R.id.rank_no_data_container);
        enter_activeness_tv = (TextView) view.findViewById(R.id.enter_activeness_tv);

        rank_page_close = view.findViewById(R.id.rank_page_close);
        rank_page_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The list area, the empty panel and the enter text all do the same thing: close the popup
        // and open ActivenessMainView.
        rank_list_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                Intent intent = new Intent();
                intent.setClass(mContext, ActivenessMainView.class);
                mContext.startActivity(intent);
            }
        });
        rank_no_data_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                Intent intent = new Intent();
                intent.setClass(mContext, ActivenessMainView.class);
                mContext.startActivity(intent);
            }
        });
        enter_activeness_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                Intent intent = new Intent();
                intent.setClass(mContext, ActivenessMainView.class);
                mContext.startActivity(intent);
            }
        });

        // The footer is the load-more control and stays hidden until the first successful page;
        // its child views are looked up after the listener is set, and the listener reads them
        // only on a click.
        footerView = LayoutInflater.from(mContext).inflate(R.layout.activeness_rank_list_footerview_layout, null);
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loadingMore) {
                    return;
                }
                loadingMore = true;
                // The page number is advanced before the request thread reads it, so the thread
                // fetches the next page; a failed request steps it back through rollbackMore.
                curPage++;
                tv_more.setVisibility(View.GONE);
                more_loading.setVisibility(View.VISIBLE);
                refreshRankData();
            }
        });
        rankLv.addFooterView(footerView);
        footerView.setVisibility(View.GONE);
        adapter = new ActivenessRankItemAdapter(mContext, 1);
        rankLv.setAdapter(adapter);
        more_loading = (ImageView) footerView.findViewById(R.id.more_loading);
        tv_more = (TextView) footerView.findViewById(R.id.tv_more);
        return view;
    }

    @Override
    public void show() {
        popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    @Override
    public void init() {
        View view = getView();
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // The first page is requested as soon as the window exists, so the result may arrive
        // before show is called.
        refreshRankData();
    }

    private void rollbackMore() {
        if (loadingMore) {
            loadingMore = false;
            curPage--;
            tv_more.setVisibility(View.VISIBLE);
            more_loading.setVisibility(View.GONE);
        }
    }

    private void refreshRankData() {
        new Thread() {
            @Override
            public void run() {
                try {
                    // curPage and limit are read when the thread runs, after a footer tap has
                    // already advanced curPage.
                    ActivenessRankResult result = ActivenessNetCommUtil.getActvnsRank(mContext, curPage, limit);
                    Message msg = new Message();
                    if (result.isSuccess()) {
                        msg.what = LOAD_RANK_SUCCESS;
                        // On success the message carries the page's rows; on failure it carries
                        // the server's message text, which the handler shows as a warning.
                        msg.obj = result.getLastWeekRoll();
                    } else {
                        msg.what = LOAD_RANK_FAIL;
                        msg.obj = result.getMsg();
                    }
                    rankHandler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    rankHandler.sendEmptyMessage(NET_ERROR);
                }
            }
        }.start();
    }
}
