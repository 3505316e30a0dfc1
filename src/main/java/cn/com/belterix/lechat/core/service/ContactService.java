package cn.com.belterix.lechat.core.service;

import android.content.Context;

import cn.com.belterix.clover.entity.Account;
import cn.com.belterix.clover.model.ContactItem;
import cn.com.belterix.exception.HttpException;
import cn.com.belterix.lechat.core.entity.Receivers;
import cn.com.belterix.lechat.core.exception.ContactLoginException;

import java.util.List;

/**
 * Sign-in and the contacts of the old chat screens.
 */
public interface ContactService {

    /**
     * The friends and class mates of the user.
     */
    Receivers loadContacts(String userId, Context context) throws HttpException;

    /**
     * The relatives (parents, children) of the user.
     */
    List<ContactItem> loadRelativeContacts(String userId, Context context) throws HttpException;

    /**
     * Signs in; the account signed in, or ContactLoginException saying why not.
     */
    Account login(String username, String password, Context context) throws ContactLoginException;
}
