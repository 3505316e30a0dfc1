package cn.com.belterix.account;


import cn.com.belterix.clover.AppTestBase;

import com.lidroid.xutils.db.DbManager;

import org.robolectric.RuntimeEnvironment;

/**
 * The account tests' helpers over AppTestBase: accounts kept on the device.
 */
public abstract class AccountTestBase extends AppTestBase {

    /** Keeps a signed-in account in the device's account table, as the login screen does. */
    protected static Account keep(Account account) throws Exception {
        DbManager.getCloverDbUtils(RuntimeEnvironment.getApplication()).save(account);
        return account;
    }
}
