/*
 * Opens the app's screens with explicit Intents and escapes text for HTML. The navigation helpers
 * only put extras under string keys, chosen by a ViewType where one is given, and then call
 * startActivity on the given Context.
 */
package cn.com.belterix.clover.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.Html;

import cn.com.belterix.chat.FleafChatView;
import cn.com.belterix.clover.widget.ViewType;
import cn.com.belterix.contact.bean.ForumDTO;
import cn.com.belterix.homework.ui.HomeWorkAddActivity;
import cn.com.belterix.notice.TweetPubView;
import cn.com.belterix.tweet.TweetCommentView;
import cn.com.belterix.tweet.entity.TweetItem;
import cn.com.belterix.util.LogUtils;
import cn.com.belterix.util.StringUtils;

public class UIUtils {

    public static final String TAG = "Clover-UIUtils";

    /**
     * @describe 跳转聊天界面方法
     */
    public static void toChatView(Context context, String id,String name) {
        Intent intent = new Intent(context, FleafChatView.class);
        intent.putExtra("key_contact_id", id);
        intent.putExtra("key_contact_name", name);
        context.startActivity(intent);
    }
    /**
     * Like the overload above, but puts the ForumDTO under key_forum_dto instead of a name, so the
     * chat screen gets the whole forum object.
     */
    public static void toChatView(Context context, String id, ForumDTO dto) {
        Intent intent = new Intent(context, FleafChatView.class);
        intent.putExtra("key_forum_dto", dto);
        intent.putExtra("key_contact_id", id);
        context.startActivity(intent);
    }

    /**
     * 到动态详情页
     */
    public static void toTweetDetailView(int index, TweetItem tweet,ViewType type, Context context) {
        // The extras depend on type. MAIN sends only the list index, so tweet may be null there.
        // The at-me and praise types send an id plus the module, and the comment and praise cases
        // take getModuleId, not getId. CLASS_PICTURE sends the whole TweetItem, and any other type
        // sends only the view type.
        Intent intent = new Intent(context, TweetCommentView.class);
        if (type == ViewType.MAIN) {
            intent.putExtra("key_tweet_index", index);
        }else if(type == ViewType.TWEET_AT_ME){
            intent.putExtra("key_tweet_id", tweet.getId());
            intent.putExtra("key_tweet_module", tweet.getModule());
        }  else if(type == ViewType.TWEET_COMMENT_AT_ME){
            LogUtils.d("tweetItem.getModuleId() = " + tweet.getModuleId());
            intent.putExtra("key_tweet_id", tweet.getModuleId());
            intent.putExtra("key_tweet_module", tweet.getModule());
        }else if(type == ViewType.TWEET_PRAISE_ME){
            intent.putExtra("key_tweet_id", tweet.getModuleId());
            intent.putExtra("key_tweet_module", tweet.getModule());
        }else if(type == ViewType.CLASS_PICTURE){
            intent.putExtra("key_tweet_entry", tweet);
        }
        // Runs for every branch, so type must not be null. It is sent as its toString text, not as
        // the object.
        intent.putExtra("key_view_type", type.toString());
        context.startActivity(intent);
    }


	/**
	 * @describe 启动动态发布界面和作业发布界面
	 */
	public static void toTweetPubView(Context context, ViewType viewType, boolean hasSchoolNotice) {
		// Starts with the tweet publish screen. For TWEET_PUB_HOMEWORK this Intent is swapped for
		// the homework screen, so extras must be added after this choice.
		Intent intent = new Intent(context, TweetPubView.class);
		if (viewType == ViewType.TWEET_PUB_HOMEWORK) {
			intent = new Intent(context, HomeWorkAddActivity.class);
		}else if (viewType == ViewType.TWEET_PUB_NOTIFACATION) {
			// The school-notice flag is sent only for the notification type. Other types ignore
			// hasSchoolNotice.
			intent.putExtra("hasSchoolNotice", hasSchoolNotice);
		}
		// Unlike toTweetDetailView, the ViewType object itself is sent here, not its string.
		intent.putExtra("key_tweet_type", viewType);
		context.startActivity(intent);
	}

    public static String getEscapeHtml(String message) {
        // Html.escapeHtml exists only from JELLY_BEAN (API 16). Blank or null input, and older
        // devices, get the message back unchanged. For example, "a<b" becomes "a&lt;b".
        if (StringUtils.isNotBlank(message) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return Html.escapeHtml(message);
        }
        return message;
    }
}
