package cn.com.belterix.chat;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.chat.adapter.ConversationAdapter;
import cn.com.belterix.chat.bean.XmppMsg;
import cn.com.belterix.chat.db.XmppDbTool;
import cn.com.belterix.chat.manager.ChatModel;
import cn.com.belterix.chat.manager.ForwardHelper;
import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.utils.NativeUtils;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.contact.ContactsFragment;
import cn.com.belterix.contact.bean.ForumDTO;
import cn.com.belterix.util.StringUtils;

import com.torrevio.view.BaseActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 转发 -- forwards a chat message (extra "ForwardContent", from the chat screen's long-press
 * menu) or what another app shared into this one (Main hands on an Intent with an action and a
 * MIME type: text in EXTRA_TEXT, a file in EXTRA_STREAM) to a chat the user picks: one of the
 * recent chats listed here, or a person or group from the address book ("choose from contacts":
 * ContactsFragment with ViewFlag "forward_view", whose pick comes back through ForwardHelper).
 * A message is sent again as a new message of the user's (ChatModel.sendForwardMsg); a shared
 * file, which is not uploaded yet, opens the chat with the file to send (extra "key_url").
 */
public class ForwardViewActivity extends BaseActivity implements Observer {

    public static final String EXTRA_FORWARD_CONTENT = "ForwardContent";

    private XmppMsg content;
    private ConversationAdapter adapter;
    private FoxConfirmDialog confirmDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forward_view);
        content = readContent(getIntent());
        if (content == null) {
            FoxToast.showToast(this, R.string.forward_nothing, Toast.LENGTH_SHORT);
            finish();
            return;
        }
        findViewById(R.id.widget_header_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.forward_choose_contacts).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseFromContacts();
            }
        });
        ListView list = (ListView) findViewById(R.id.forward_recent_list);
        adapter = new ConversationAdapter(this);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                XmppMsg target = adapter.getItem(position);
                if (target != null) {
                    confirmForward(target);
                }
            }
        });
        loadRecentChats();
        ForwardHelper.INSTANCE.get().addObserver(this);
    }

    @Override
    protected void onDestroy() {
        ForwardHelper.INSTANCE.get().deleteObserver(this);
        if (confirmDialog != null) {
            confirmDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * The message to forward: the chat message handed over, or one made of what was shared
     * (its text, or a file path with id 0: not on the server yet). Null when there is nothing.
     */
    static XmppMsg readContent(Intent intent) {
        if (intent == null) {
            return null;
        }
        Object forward = intent.getSerializableExtra(EXTRA_FORWARD_CONTENT);
        if (forward instanceof XmppMsg) {
            return (XmppMsg) forward;
        }
        if (intent.getAction() == null || intent.getType() == null) {
            return null;
        }
        XmppMsg msg = new XmppMsg();
        msg.setTranstime(new Date());
        Object stream = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (stream instanceof Uri) {
            Uri uri = (Uri) stream;
            String path = "file".equals(uri.getScheme()) || uri.getScheme() == null ? uri.getPath() : uri.toString();
            msg.setLocalPath(path);
            msg.setMessageType(intent.getType().startsWith("image/") ? ChatModel.TYPE_PICTURE : ChatModel.TYPE_FILE);
            return msg;
        }
        CharSequence text = intent.getCharSequenceExtra(Intent.EXTRA_TEXT);
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        msg.setMessage(text.toString());
        msg.setMessageType(ChatModel.TYPE_TEXT);
        // Text needs no upload, so it can be sent as it is.
        msg.setId(1);
        return msg;
    }

    private void loadRecentChats() {
        List<XmppMsg> recent = null;
        try {
            String account = NativeUtils.getInstance(this).getServiceBuilder().getAccountName();
            recent = XmppDbTool.getInstance(this).selectRecentConversations(account);
        } catch (Exception e) {
            recent = null;
        }
        adapter.setList(recent == null ? new ArrayList<XmppMsg>() : recent);
        findViewById(R.id.forward_empty).setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
    }

    private void chooseFromContacts() {
        ContactsFragment fragment = new ContactsFragment();
        Bundle args = new Bundle();
        args.putString("ViewFlag", "forward_view");
        fragment.setArguments(args);
        fragment.setForwardContent(content);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .addToBackStack(null)
                .commit();
    }

    /** A pick from the address book (ForwardHelper.sendForwardAction). */
    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof XmppMsg) {
            final XmppMsg target = (XmppMsg) data;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        confirmForward(target);
                    }
                }
            });
        }
    }

    private void confirmForward(final XmppMsg target) {
        String name = adapter == null ? target.getUserName() : adapter.getTitle(target);
        if (confirmDialog != null) {
            confirmDialog.dismiss();
        }
        confirmDialog = new FoxConfirmDialog(this, getString(R.string.dialog_forward_title_info),
                getString(R.string.forward_confirm, name));
        confirmDialog.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                forwardTo(target);
            }
        }).setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                confirmDialog.hide();
            }
        }).setPositiveButtonText(R.string.sys_delete_now)
                .setNegativeButtonText(R.string.sys_delete_cancel);
        confirmDialog.show();
    }

    /**
     * Sends the content to the chat of target (a person: friendid and userName; a group: groupId
     * and groupName) and closes the screen.
     */
    void forwardTo(XmppMsg target) {
        String groupId = StringUtils.isEmpty(target.getGroupId()) ? null : target.getGroupId();
        if (content.getId() > 0) {
            String fid = groupId == null ? new ChatUtils().buildFriendAccount(target.getFriendid()) : null;
            new ChatModel(this).sendForwardMsg(content, fid, target.getUserName(), groupId, target.getGroupName());
            FoxToast.showToast(AppContext.getInstance(), R.string.chat_operate_transmit_success, Toast.LENGTH_SHORT);
        } else {
            Intent intent = new Intent(this, FleafChatView.class);
            if (groupId != null) {
                intent.putExtra("key_forum_dto", toForum(target));
            } else {
                intent.putExtra("key_contact_id", new ChatUtils().trimFriendId(target.getFriendid()));
                intent.putExtra("key_contact_name", target.getUserName());
            }
            intent.putExtra("key_url", content.getLocalPath());
            startActivity(intent);
        }
        setResult(RESULT_OK);
        finish();
    }

    /** The group of a chat as the chat screen takes it: "id" or "id:field". */
    private static ForumDTO toForum(XmppMsg target) {
        ForumDTO forum = new ForumDTO();
        String groupId = target.getGroupId();
        try {
            if (groupId.contains(":")) {
                String[] parts = groupId.split(":");
                forum.setId(Long.parseLong(parts[0]));
                forum.setFieldId(Long.parseLong(parts[1]));
            } else {
                forum.setId(Long.parseLong(groupId));
                forum.setFieldId(3);
            }
        } catch (NumberFormatException e) {
            forum.setFieldId(3);
        }
        forum.setGroupId(groupId);
        forum.setName(target.getGroupName());
        return forum;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment top = fm.findFragmentById(R.id.fragment_container);
        if (top instanceof com.torrevio.view.BaseFragment
                && ((com.torrevio.view.BaseFragment) top).onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
