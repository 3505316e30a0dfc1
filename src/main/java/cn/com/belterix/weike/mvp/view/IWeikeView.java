/*
 * Callbacks for the weike lists: the outer interface receives TweetWeiKeDTO pages, and the nested
 * IWeikePubView receives the same refresh, load-more and error calls for WeiKeDTO pages.
 */
package cn.com.belterix.weike.mvp.view;

import cn.com.belterix.weike.bean.TweetWeiKeDTO;
import cn.com.belterix.weike.bean.WeiKeDTO;

import java.util.ArrayList;

public interface IWeikeView {
    void onRefresh(ArrayList<TweetWeiKeDTO> weikes);
    void onLoadMore(ArrayList<TweetWeiKeDTO> weikes);
    void showError(String msg);

    interface IWeikePubView{
        void onRefresh(ArrayList<WeiKeDTO> weikes);
        void onLoadMore(ArrayList<WeiKeDTO> weikes);
        void showError(String msg);
    }
}
