package cn.com.belterix.mail.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.view.FileExp;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.exception.HttpException;
import cn.com.belterix.mail.adapter.MailSendAttachAdapter;
import cn.com.belterix.mail.api.MailApi;
import cn.com.belterix.mail.api.MailApiImpl;
import cn.com.belterix.mail.bean.GroupAndTeacherTree;
import cn.com.belterix.mail.bean.MailAttachmentFile;
import cn.com.belterix.mail.bean.MailInfo;
import cn.com.belterix.mail.bean.ReceiverInfo;
import cn.com.belterix.mail.bean.SubjectInfo;
import cn.com.belterix.mail.bean.TeacherTreeNodeDTO;
import cn.com.belterix.mail.popupwindow.UploadFileProgressWindow;
import cn.com.belterix.mail.utils.MailPredicate;
import cn.com.belterix.mail.utils.SendMailReplaceKey;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lidroid.xutils.db.DbManager;
import com.torrevio.view.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import http.WebCallback;

/**
 * 写邮件: receivers picked from the school's teachers (or the mail replied to), a subject (the
 * subjects written before are offered), the message and attachments (files of the phone, a file
 * passed in as "key_url", or those of a forwarded mail). Sends, or saves a draft; a draft
 * ("draft_id") opens here again and is sent from here.
 */
public class MailSendActivity extends BaseActivity implements View.OnClickListener {

    public static final String KEY_URL = "key_url";
    public static final String KEY_DRAFT_ID = "draft_id";
    public static final String KEY_DRAFT_MAIL_ID = "draft_mail_id";
    public static final String KEY_RECEIVER_IDS = "receiver_ids";
    public static final String KEY_RECEIVER_NAMES = "receiver_names";
    public static final String KEY_SUBJECT = "subject";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_ATTACHMENT_IDS = "attachment_ids";
    /** status sent with a mail: sent now, or kept as a draft */
    public static final String STATUS_SEND = "1";
    public static final String STATUS_DRAFT = "0";
    private static final int REQUEST_FILES = 0x601;
    private static final int MAX_ATTACHMENTS = 9;

    private final MailApi api = new MailApiImpl();
    private TextView tvReceivers;
    private AutoCompleteTextView etSubject;
    private EditText etMessage;
    private MailSendAttachAdapter attachAdapter;
    private final List<MailAttachmentFile> attachments = new ArrayList<MailAttachmentFile>();
    /** receiver user ids and names, in step */
    private final ArrayList<String> receiverIds = new ArrayList<String>();
    private final ArrayList<String> receiverNames = new ArrayList<String>();
    /** the teachers one can write to, loaded once */
    private List<TeacherTreeNodeDTO> contacts;
    private boolean isDistrict;
    private String draftId;
    /** attachments of a forwarded mail, kept on the server */
    private String attachmentIds;
    private boolean sending;

    /** A reply to mail: to its sender, its message quoted. */
    public static Intent replyIntent(Context context, MailInfo mail, boolean isDistrict) {
        Intent intent = new Intent(context, MailSendActivity.class);
        intent.putExtra("isDistrict", isDistrict);
        ArrayList<String> ids = new ArrayList<String>();
        ArrayList<String> names = new ArrayList<String>();
        if (!TextUtils.isEmpty(mail.getSender())) {
            ids.add(mail.getSender());
            names.add(TextUtils.isEmpty(mail.getSenderName()) ? mail.getSender() : mail.getSenderName());
        }
        intent.putStringArrayListExtra(KEY_RECEIVER_IDS, ids);
        intent.putStringArrayListExtra(KEY_RECEIVER_NAMES, names);
        intent.putExtra(KEY_SUBJECT, "回复：" + nullToEmpty(mail.getSubject()));
        intent.putExtra(KEY_MESSAGE, SendMailReplaceKey.Reply_WebMessage
                .replace(SendMailReplaceKey.sendDate, nullToEmpty(mail.getSendDate()))
                .replace(SendMailReplaceKey.senderName, nullToEmpty(mail.getSenderName()))
                .replace(SendMailReplaceKey.message, nullToEmpty(mail.getMessage())));
        return intent;
    }

    /** A forward of mail: its message and attachments, to receivers picked next. */
    public static Intent forwardIntent(Context context, MailInfo mail, boolean isDistrict) {
        Intent intent = new Intent(context, MailSendActivity.class);
        intent.putExtra("isDistrict", isDistrict);
        intent.putExtra(KEY_SUBJECT, "转发：" + nullToEmpty(mail.getSubject()));
        intent.putExtra(KEY_MESSAGE, SendMailReplaceKey.Forward_WebMessage
                .replace(SendMailReplaceKey.senderName, nullToEmpty(mail.getSenderName()))
                .replace(SendMailReplaceKey.sendDate, nullToEmpty(mail.getSendDate()))
                .replace(SendMailReplaceKey.Forward_receiverNames, MailDetailActivity.receiverNames(mail))
                .replace(SendMailReplaceKey.Forward_CopyNames, "")
                .replace(SendMailReplaceKey.Forward_subject, nullToEmpty(mail.getSubject()))
                .replace(SendMailReplaceKey.message, nullToEmpty(mail.getMessage())));
        if (mail.getAttachmentList() != null && !mail.getAttachmentList().isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (MailAttachmentFile file : mail.getAttachmentList()) {
                if (sb.length() > 0) {
                    sb.append(',');
                }
                sb.append(file.getId());
            }
            intent.putExtra(KEY_ATTACHMENT_IDS, sb.toString());
        }
        return intent;
    }

    private static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mail_send);
        Intent intent = getIntent();
        isDistrict = intent.getBooleanExtra("isDistrict", false);
        draftId = intent.getStringExtra(KEY_DRAFT_ID);
        attachmentIds = intent.getStringExtra(KEY_ATTACHMENT_IDS);

        ((TextView) findViewById(R.id.header_title)).setText(R.string.mail_write_title);
        findViewById(R.id.header_back).setOnClickListener(this);
        findViewById(R.id.header_operate).setOnClickListener(this);
        findViewById(R.id.tv_save_draft).setOnClickListener(this);
        findViewById(R.id.tv_add_attach).setOnClickListener(this);
        tvReceivers = (TextView) findViewById(R.id.tv_receivers);
        tvReceivers.setOnClickListener(this);
        etSubject = (AutoCompleteTextView) findViewById(R.id.et_subject);
        etMessage = (EditText) findViewById(R.id.et_message);
        RecyclerView rv = (RecyclerView) findViewById(R.id.rv_attach);
        rv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        attachAdapter = new MailSendAttachAdapter(this, attachments);
        attachAdapter.setShowDelete(true);
        attachAdapter.setFileDeleteListener(new MailSendAttachAdapter.FileDeleteListener() {
            @Override
            public void onFileDeleted(MailAttachmentFile item) {
                attachments.remove(item);
                attachAdapter.notifyDataSetChanged();
            }
        });
        rv.setAdapter(attachAdapter);
        initSubjectSuggestions();

        ArrayList<String> ids = intent.getStringArrayListExtra(KEY_RECEIVER_IDS);
        ArrayList<String> names = intent.getStringArrayListExtra(KEY_RECEIVER_NAMES);
        if (ids != null && names != null && ids.size() == names.size()) {
            receiverIds.addAll(ids);
            receiverNames.addAll(names);
        }
        showReceivers();
        if (intent.getStringExtra(KEY_SUBJECT) != null) {
            etSubject.setText(intent.getStringExtra(KEY_SUBJECT));
        }
        if (intent.getStringExtra(KEY_MESSAGE) != null) {
            etMessage.setText(intent.getStringExtra(KEY_MESSAGE));
        }
        String path = intent.getStringExtra(KEY_URL);
        if (!TextUtils.isEmpty(path) && new File(path).isFile()) {
            attachments.add(new MailAttachmentFile(new File(path)));
            attachAdapter.notifyDataSetChanged();
        }
        if (!TextUtils.isEmpty(draftId)) {
            loadDraft(draftId, intent.getStringExtra(KEY_DRAFT_MAIL_ID));
        }
    }

    /** The subjects written before that hold what is typed, from the mail_subject table. */
    private void initSubjectSuggestions() {
        final MailPredicate predicate = new MailPredicate();
        etSubject.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0 || !etSubject.hasFocus()) {
                    return;
                }
                List<String> found = predicate.filteredArray(s.toString());
                if (found != null && !found.isEmpty()) {
                    etSubject.setAdapter(new ArrayAdapter<String>(MailSendActivity.this,
                            android.R.layout.simple_dropdown_item_1line, found));
                }
            }
        });
    }

    private void showReceivers() {
        if (receiverNames.isEmpty()) {
            tvReceivers.setText("");
            tvReceivers.setHint(R.string.mail_choose_receiver);
        } else {
            tvReceivers.setText(TextUtils.join("、", receiverNames));
        }
    }

    /** The receivers chosen: user ids and names. */
    public List<String> getReceiverIds() {
        return receiverIds;
    }

    /** Sets the receivers (user id to name), as the picker does. */
    public void setReceivers(List<String> ids, List<String> names) {
        receiverIds.clear();
        receiverNames.clear();
        receiverIds.addAll(ids);
        receiverNames.addAll(names);
        showReceivers();
    }

    /** Adds a file of the phone as an attachment. */
    public void addAttachment(File file) {
        if (attachments.size() >= MAX_ATTACHMENTS) {
            FoxToast.showWarning(this, String.format(getString(R.string.choose_file_format), MAX_ATTACHMENTS), Toast.LENGTH_SHORT);
            return;
        }
        attachments.add(new MailAttachmentFile(file));
        attachAdapter.notifyDataSetChanged();
    }

    private void loadDraft(final String id, final String mailId) {
        BaseTask<Void, MailInfo> task = new BaseTask<Void, MailInfo>() {
            @Override
            protected MailInfo doInBackground(Void... params) {
                try {
                    return api.getMailDetail(id, mailId);
                } catch (HttpException e) {
                    publishProgress(new HttpConnectException(e));
                    return null;
                }
            }
        };
        task.setTaskListener(new BaseTask.TaskListener<MailInfo>() {
            @Override
            public void onSuccess(MailInfo draft) {
                if (draft == null) {
                    return;
                }
                List<String> ids = new ArrayList<String>();
                List<String> names = new ArrayList<String>();
                if (draft.getReceiverList() != null) {
                    for (ReceiverInfo r : draft.getReceiverList()) {
                        if (!TextUtils.isEmpty(r.getId())) {
                            ids.add(r.getId());
                            names.add(TextUtils.isEmpty(r.getReceiverName()) ? r.getName() : r.getReceiverName());
                        }
                    }
                }
                setReceivers(ids, names);
                etSubject.setText(draft.getSubject());
                etMessage.setText(draft.getMessage());
            }

            @Override
            public void onFailed(HttpConnectException exception) {
                FoxToast.showException(MailSendActivity.this, R.string.ex_network_error, Toast.LENGTH_SHORT);
            }
        });
        task.executeOnExecutor(BaseTask.THREAD_POOL_EXECUTOR);
    }

    // ---------------------------------------------------------------- receivers

    private void chooseReceivers() {
        if (contacts != null) {
            showReceiverDialog();
            return;
        }
        BaseTask<Void, GroupAndTeacherTree> task = new BaseTask<Void, GroupAndTeacherTree>() {
            @Override
            protected GroupAndTeacherTree doInBackground(Void... params) {
                try {
                    return api.getSchoolReceiverList();
                } catch (HttpException e) {
                    publishProgress(new HttpConnectException(e));
                    return null;
                }
            }
        };
        task.setTaskListener(new BaseTask.TaskListener<GroupAndTeacherTree>() {
            @Override
            public void onSuccess(GroupAndTeacherTree tree) {
                contacts = new ArrayList<TeacherTreeNodeDTO>();
                if (tree != null) {
                    collectUsers(tree.getTreeList(), contacts);
                    collectUsers(tree.getFriend(), contacts);
                }
                showReceiverDialog();
            }

            @Override
            public void onFailed(HttpConnectException exception) {
                FoxToast.showException(MailSendActivity.this, R.string.ex_network_error, Toast.LENGTH_SHORT);
            }
        });
        task.executeOnExecutor(BaseTask.THREAD_POOL_EXECUTOR);
    }

    /** The people (leaves) of the tree, each once, by user id. */
    static void collectUsers(List<TeacherTreeNodeDTO> nodes, List<TeacherTreeNodeDTO> out) {
        if (nodes == null) {
            return;
        }
        for (TeacherTreeNodeDTO node : nodes) {
            boolean person = node.isLeaf() || TeacherTreeNodeDTO.NODE_TYPE_USER.equals(node.getType());
            String uid = userIdOf(node);
            if (person && !TextUtils.isEmpty(uid)) {
                boolean seen = false;
                for (TeacherTreeNodeDTO o : out) {
                    if (uid.equals(userIdOf(o))) {
                        seen = true;
                        break;
                    }
                }
                if (!seen) {
                    out.add(node);
                }
            }
            collectUsers(node.getChildren(), out);
        }
    }

    private static String userIdOf(TeacherTreeNodeDTO node) {
        return TextUtils.isEmpty(node.getUserId()) ? node.getId() : node.getUserId();
    }

    private void showReceiverDialog() {
        if (contacts.isEmpty()) {
            FoxToast.showWarning(this, R.string.mail_no_receivers, Toast.LENGTH_SHORT);
            return;
        }
        final String[] names = new String[contacts.size()];
        final boolean[] checked = new boolean[contacts.size()];
        for (int i = 0; i < contacts.size(); i++) {
            TeacherTreeNodeDTO node = contacts.get(i);
            names[i] = TextUtils.isEmpty(node.getText()) ? node.getName() : node.getText();
            checked[i] = receiverIds.contains(userIdOf(node));
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.mail_choose_receiver)
                .setMultiChoiceItems(names, checked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        checked[which] = isChecked;
                    }
                })
                .setPositiveButton(R.string.completed, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        List<String> ids = new ArrayList<String>();
                        List<String> chosen = new ArrayList<String>();
                        for (int i = 0; i < checked.length; i++) {
                            if (checked[i]) {
                                ids.add(userIdOf(contacts.get(i)));
                                chosen.add(names[i]);
                            }
                        }
                        setReceivers(ids, chosen);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    // ---------------------------------------------------------------- send

    /** Sends the mail (STATUS_SEND) or keeps it as a draft (STATUS_DRAFT). */
    public void send(final String status) {
        if (sending) {
            return;
        }
        final String subject = etSubject.getText().toString().trim();
        final String message = etMessage.getText().toString();
        if (STATUS_SEND.equals(status) && receiverIds.isEmpty()) {
            FoxToast.showWarning(this, R.string.mail_choose_receiver, Toast.LENGTH_SHORT);
            return;
        }
        if (STATUS_SEND.equals(status) && TextUtils.isEmpty(subject)) {
            FoxToast.showWarning(this, R.string.mail_subject_empty, Toast.LENGTH_SHORT);
            return;
        }
        final LinkedHashMap<String, File> files = new LinkedHashMap<String, File>();
        final LinkedList<String> fileNames = new LinkedList<String>();
        for (MailAttachmentFile file : attachments) {
            if (!TextUtils.isEmpty(file.getAbsoluteFilePath())) {
                File f = new File(file.getAbsoluteFilePath());
                if (f.isFile()) {
                    files.put(f.getAbsolutePath(), f);
                    fileNames.add("attach");
                }
            }
        }
        final UploadFileProgressWindow progress = files.isEmpty() ? null : new UploadFileProgressWindow(this, false);
        if (progress != null) {
            progress.show(getWindow().getDecorView());
        }
        final String receiver = TextUtils.join(",", receiverIds);
        sending = true;
        BaseTask<Void, String> task = new BaseTask<Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    return api.sendMail(null, receiver, isDistrict ? "district" : "school", subject, message,
                            draftId, status, attachmentIds, files.isEmpty() ? null : files,
                            files.isEmpty() ? null : fileNames,
                            new WebCallback.SimpleCallback<Object>() {
                                @Override
                                public boolean onProgress(long total, long current) {
                                    if (progress != null) {
                                        progress.updateProgress(total, current);
                                    }
                                    return true;
                                }
                            });
                } catch (HttpException e) {
                    publishProgress(new HttpConnectException(e));
                    return null;
                }
            }
        };
        task.setTaskListener(new BaseTask.TaskListener<String>() {
            @Override
            public void onSuccess(String result) {
                sending = false;
                if (progress != null) {
                    progress.dismiss();
                }
                String error = errorOf(result);
                if (error != null) {
                    FoxToast.showWarning(MailSendActivity.this, error, Toast.LENGTH_SHORT);
                    return;
                }
                saveSubject(subject);
                FoxToast.showToast(MailSendActivity.this, STATUS_SEND.equals(status)
                        ? R.string.mail_sent : R.string.mail_draft_saved, Toast.LENGTH_SHORT);
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailed(HttpConnectException exception) {
                sending = false;
                if (progress != null) {
                    progress.dismiss();
                }
                FoxToast.showException(MailSendActivity.this, R.string.ex_network_error, Toast.LENGTH_SHORT);
            }
        });
        task.executeOnExecutor(BaseTask.THREAD_POOL_EXECUTOR);
    }

    /** The server's message when it refused the mail, null when it took it. */
    private String errorOf(String result) {
        try {
            JsonObject o = JsonParser.parseString(result).getAsJsonObject();
            if (o.has("success") && o.get("success").getAsBoolean()) {
                return null;
            }
            return o.has("msg") && !o.get("msg").isJsonNull() ? o.get("msg").getAsString()
                    : getString(R.string.mail_send_failed);
        } catch (Exception e) {
            return getString(R.string.mail_send_failed);
        }
    }

    /** Keeps the subject so it is offered next time (mail_subject table, per user). */
    private void saveSubject(String subject) {
        if (TextUtils.isEmpty(subject)) {
            return;
        }
        try {
            DbManager.getCloverDbUtils(this).save(new SubjectInfo(subject, AppContext.getInstance().getHost().getId()));
        } catch (Exception e) {
            // a subject not kept is only not offered again
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.header_back) {
            finish();
        } else if (id == R.id.header_operate) {
            send(STATUS_SEND);
        } else if (id == R.id.tv_save_draft) {
            send(STATUS_DRAFT);
        } else if (id == R.id.tv_receivers) {
            chooseReceivers();
        } else if (id == R.id.tv_add_attach) {
            Intent intent = new Intent(this, FileExp.class);
            intent.putExtra(FileExp.FILES_COUNT, attachments.size());
            intent.putExtra(FileExp.FILES_MAX_COUNT, MAX_ATTACHMENTS);
            startActivityForResult(intent, REQUEST_FILES);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_FILES && resultCode == RESULT_OK && data != null) {
            ArrayList<String> paths = data.getStringArrayListExtra(FileExp.FILES_DATA);
            if (paths != null) {
                for (String path : paths) {
                    File f = new File(path);
                    if (f.isFile()) {
                        addAttachment(f);
                    }
                }
            }
        }
    }
}
