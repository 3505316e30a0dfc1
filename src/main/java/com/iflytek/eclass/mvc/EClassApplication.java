package com.iflytek.eclass.mvc;

import android.app.Application;
import android.content.Intent;
import android.text.TextUtils;

import cn.com.belterix.account.AccountConfig;
import cn.com.belterix.clover.view.SignatureActivity;
import cn.com.belterix.tweet.UserCenterRoom;

import com.iflytek.eclass.models.UserModel;

/**
 * Application of the JXT (eclass) program this app is part of: it gives the running application,
 * holds the JXT user of the signed-in account, hands out the platform token for JXT service
 * requests and opens a user's published feed.
 */
public class EClassApplication extends Application {

    private static EClassApplication application;

    /**
     * JXT user of the signed-in account; made on first use and dropped on sign-out.
     */
    private UserModel currentUser;

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
    }

    /**
     * The running application; null before its onCreate.
     */
    public static EClassApplication getApplication() {
        return application;
    }

    public synchronized UserModel getCurrentUser() {
        if (currentUser == null)
            currentUser = new UserModel();
        return currentUser;
    }

    /**
     * Forgets the JXT user on sign-out; the next account gets a fresh one.
     */
    public synchronized void clearJXTCurrentAccout() {
        currentUser = null;
    }

    /**
     * Token sent with a request to a JXT service url: the platform token of the signed-in account,
     * or null when the url is empty or no token was given to this account yet.
     */
    public String getToken(String url) {
        if (TextUtils.isEmpty(url))
            return null;
        String token = AccountConfig.INSTANCE.h5Token;
        return TextUtils.isEmpty(token) ? null : token;
    }

    /**
     * Opens the posts published by the user viewUserId (the user's personal room); the room loads
     * the avatar itself, so avatarUrl is not passed on.
     */
    public void toFeedPublishedView(String viewUserId, String name, String avatarUrl) {
        Intent intent = new Intent(this, UserCenterRoom.class);
        intent.putExtra("key_user_center_id", viewUserId);
        intent.putExtra(SignatureActivity.NAME, name);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
