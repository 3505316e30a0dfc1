package cn.com.belterix.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;

import cn.com.belterix.clover.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/**
 * Common phrases of the chat: one the user adds is kept by the server and listed, and picking it
 * puts it in the chat's input.
 */
public class CommonPhrasesTest extends ChatTestBase {

    @Test
    public void phraseAddedIsListedAndPicked() throws Exception {
        signIn(chatUser("teacher", "tang", "唐老师"));
        final CommonsActivity phrases = Robolectric.buildActivity(CommonsActivity.class).setup().get();
        phrases.findViewById(R.id.widget_header_plus).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.dialog_et)).setText("请按时完成作业");
        add.findViewById(R.id.dialog_button_positive).performClick();

        final ListView list = (ListView) phrases.findViewById(R.id.listView);
        waitFor("the phrase to be listed", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 1;
            }
        });
        int row = list.getHeaderViewsCount();
        list.performItemClick(null, row, row);
        assertEquals(Activity.RESULT_OK, shadowOf(phrases).getResultCode());
        assertEquals("请按时完成作业", shadowOf(phrases).getResultIntent().getStringExtra("key_chat_commons"));
    }
}
