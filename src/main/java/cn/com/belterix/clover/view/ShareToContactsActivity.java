package cn.com.belterix.clover.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import cn.com.belterix.clover.R;
import cn.com.belterix.contact.ContactsFragment;
import cn.com.belterix.contact.bean.User;

import com.torrevio.view.BaseActivity;

import java.util.ArrayList;

/**
 * 分享给联系人 -- picks the contacts to share something with: the address book as a picker
 * (ContactsFragment, ViewFlag "share_view"); the people picked go back to the caller as the
 * result, their ids under "uids" and their names under "names" (comma separated).
 */
public class ShareToContactsActivity extends BaseActivity {

    public static final String VIEW_FLAG = "share_view";

    private ArrayList<User> chosen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_to_contacts);
        if (savedInstanceState == null) {
            ContactsFragment fragment = new ContactsFragment();
            Bundle args = new Bundle();
            args.putString("ViewFlag", VIEW_FLAG);
            if (getIntent().getExtras() != null)
                args.putAll(getIntent().getExtras());
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, fragment).commit();
        }
    }

    /** The people picked; the result of the screen when it finishes. */
    public void setChooseResult(ArrayList<User> users) {
        chosen = users;
        StringBuilder uids = new StringBuilder();
        StringBuilder names = new StringBuilder();
        if (users != null) {
            for (User user : users) {
                if (uids.length() > 0) {
                    uids.append(',');
                    names.append(',');
                }
                uids.append(user.getUserId());
                names.append(user.getName());
            }
        }
        Intent data = new Intent();
        data.putExtra("uids", uids.toString());
        data.putExtra("names", names.toString());
        setResult(users == null || users.isEmpty() ? RESULT_CANCELED : RESULT_OK, data);
    }

    public ArrayList<User> getChooseResult() {
        return chosen;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Fragment top = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (top instanceof com.torrevio.view.BaseFragment
                && ((com.torrevio.view.BaseFragment) top).onKeyDown(keyCode, event))
            return true;
        return super.onKeyDown(keyCode, event);
    }
}
