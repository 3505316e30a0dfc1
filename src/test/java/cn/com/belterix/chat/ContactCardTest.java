package cn.com.belterix.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import backend.ChatModule;
import backend.User;

import cn.com.belterix.clover.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

/**
 * A contact's card (the chat settings of a person): their name, and pinning the chat to the top
 * of the messages, kept by the server; unpinning takes it off again.
 */
public class ContactCardTest extends ChatTestBase {

    @Test
    public void chatIsPinnedAndUnpinnedFromTheContactsCard() throws Exception {
        final User me = chatUser("teacher", "yang", "杨老师");
        final User parent = chatUser("parent", "wuba", "吴爸爸");
        signIn(me);

        Intent open = new Intent(app(), PersonalInfoActivity.class);
        open.putExtra("key_uid", parent.id);
        open.putExtra("key_username", parent.name);
        PersonalInfoActivity card = Robolectric.buildActivity(PersonalInfoActivity.class, open).setup().get();
        assertEquals("吴爸爸", ((TextView) card.findViewById(R.id.personalNameTv)).getText().toString());

        View pin = card.findViewById(R.id.topNewsSwitch);
        tap(pin);
        waitFor("the chat to be pinned", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ChatModule.pinned(me.id).contains("person:" + parent.id);
            }
        });
        waitFor("the app to keep the pin", 5000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return app().getTopNewsList().contains(new ChatUtils().buildFriendAccount(parent.id));
            }
        });

        tap(pin);
        waitFor("the chat to be unpinned", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ChatModule.pinned(me.id).isEmpty()
                        && !app().getTopNewsList().contains(new ChatUtils().buildFriendAccount(parent.id));
            }
        });
        assertTrue(ChatModule.pinned(me.id).isEmpty());
    }

    static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }
}
