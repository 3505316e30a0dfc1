/*
 * Callbacks for a player screen: the loaded WeiKeDTO, a WeikePlayerActivity.YoyaUrl result, or a
 * failure message.
 */
package cn.com.belterix.weike.mvp.view;

import cn.com.belterix.weike.WeikePlayerActivity;
import cn.com.belterix.weike.bean.WeiKeDTO;

public interface IWeikePlayerView {
    void requestWeikeInfoSuccess(WeiKeDTO weikeDTO);
    void requestYoyaUrlSuccess(WeikePlayerActivity.YoyaUrl yoyaUrl);
    void showFailed(String errorMsg);
}
