package cn.com.belterix.mail.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.dialog.OpusFileLoadingWindow;
import cn.com.belterix.clover.manager.dto.ClassFileDTO;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.exception.HttpException;
import cn.com.belterix.mail.adapter.MailAttachAdapter;
import cn.com.belterix.mail.api.MailApi;
import cn.com.belterix.mail.api.MailApiImpl;
import cn.com.belterix.mail.bean.MailAttachmentFile;
import cn.com.belterix.mail.bean.MailInfo;
import cn.com.belterix.mail.bean.ReceiverInfo;

import com.torrevio.view.BaseActivity;
import com.tools.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 邮件详情: a mail of a folder ("id", or the mail itself "mailId"): subject, sender, receivers,
 * date, the message (html, a tap on a picture shows it large) and the attachments, which download
 * into the app's file folder and then open. Reading it marks it read (the server does so when it
 * is viewed). Reply, forward, star and delete act on it; the list is told to load again.
 */
public class MailDetailActivity extends BaseActivity implements View.OnClickListener {

    public static final String KEY_ID = "id";
    public static final String KEY_MAIL_ID = "mailId";
    public static final String KEY_FOLDER = "folder";

    private final MailApi api = new MailApiImpl();
    private String id;
    private String mailId;
    private String folder;
    private boolean isDistrict;
    private MailInfo mail;
    private TextView tvSubject;
    private TextView tvSender;
    private TextView tvReceivers;
    private TextView tvDate;
    private TextView tvStar;
    private WebView webMessage;
    private MailAttachAdapter attachAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mail_detail);
        id = getIntent().getStringExtra(KEY_ID);
        mailId = getIntent().getStringExtra(KEY_MAIL_ID);
        folder = getIntent().getStringExtra(KEY_FOLDER);
        isDistrict = getIntent().getBooleanExtra("isDistrict", false);

        ((TextView) findViewById(R.id.header_title)).setText(R.string.mail_detail_title);
        findViewById(R.id.header_back).setOnClickListener(this);
        tvSubject = (TextView) findViewById(R.id.tv_mail_subject);
        tvSender = (TextView) findViewById(R.id.tv_mail_sender);
        tvReceivers = (TextView) findViewById(R.id.tv_mail_receivers);
        tvDate = (TextView) findViewById(R.id.tv_mail_date);
        tvStar = (TextView) findViewById(R.id.tv_mail_star);
        webMessage = (WebView) findViewById(R.id.wv_mail_message);
        webMessage.getSettings().setJavaScriptEnabled(false);
        webMessage.addJavascriptInterface(new MailPageHandler(this), "mailPage");
        ListView attachList = (ListView) findViewById(R.id.lv_mail_attach);
        attachAdapter = new MailAttachAdapter(this);
        attachAdapter.setFileDownloadOperation(new MailAttachAdapter.FileDownloadOperation() {
            @Override
            public void download(MailAttachmentFile file) {
                openOrDownload(file);
            }
        });
        attachList.setAdapter(attachAdapter);
        findViewById(R.id.tv_mail_reply).setOnClickListener(this);
        findViewById(R.id.tv_mail_forward).setOnClickListener(this);
        findViewById(R.id.tv_mail_remove).setOnClickListener(this);
        tvStar.setOnClickListener(this);
        // whatever happens here, the list shows the mail read when it comes back
        setResult(Activity.RESULT_OK);
        load();
    }

    /** The mail shown, once loaded. */
    public MailInfo getMail() {
        return mail;
    }

    private void load() {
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
            public void onSuccess(MailInfo result) {
                if (result == null || TextUtils.isEmpty(result.getMailId()) && TextUtils.isEmpty(result.getId())) {
                    FoxToast.showWarning(MailDetailActivity.this, R.string.mail_not_found, Toast.LENGTH_SHORT);
                    return;
                }
                show(result);
            }

            @Override
            public void onFailed(HttpConnectException exception) {
                FoxToast.showException(MailDetailActivity.this, R.string.ex_network_error, Toast.LENGTH_SHORT);
            }
        });
        task.executeOnExecutor(BaseTask.THREAD_POOL_EXECUTOR);
    }

    private void show(MailInfo result) {
        mail = result;
        if (!TextUtils.isEmpty(result.getId())) {
            id = result.getId();
        }
        String subject = result.getSubject();
        tvSubject.setText(TextUtils.isEmpty(subject) ? getString(R.string.mail_no_subject) : subject);
        tvSender.setText(getString(R.string.mail_sender_format,
                TextUtils.isEmpty(result.getSenderName()) ? result.getSender() : result.getSenderName()));
        tvReceivers.setText(getString(R.string.mail_receivers_format, receiverNames(result)));
        tvDate.setText(result.getSendDate());
        tvStar.setText(result.getStar() == 1 ? R.string.mail_unstar : R.string.mail_mark_star);
        String message = result.getMessage() == null ? "" : result.getMessage();
        webMessage.loadDataWithBaseURL(Constants.leXueHost, message, "text/html", "utf-8", null);
        List<MailAttachmentFile> attachments = result.getAttachmentList();
        attachAdapter.setList(attachments == null ? new ArrayList<MailAttachmentFile>() : attachments);
        findViewById(R.id.ll_mail_attach_title).setVisibility(
                attachments == null || attachments.isEmpty() ? View.GONE : View.VISIBLE);
    }

    static String receiverNames(MailInfo mail) {
        StringBuilder sb = new StringBuilder();
        if (mail.getReceiverList() != null) {
            for (ReceiverInfo r : mail.getReceiverList()) {
                String name = TextUtils.isEmpty(r.getReceiverName()) ? r.getName() : r.getReceiverName();
                if (TextUtils.isEmpty(name)) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append("、");
                }
                sb.append(name);
            }
        }
        return sb.toString();
    }

    /** Where an attachment is kept once downloaded. */
    public static String localPath(MailAttachmentFile file) {
        return Constants.buildFilePath() + new File(file.getFileName().replace('\\', '/')).getName();
    }

    private void openOrDownload(final MailAttachmentFile file) {
        final String path = localPath(file);
        if (new File(path).exists()) {
            FileUtils.openLocalFile(path, null, this);
            return;
        }
        ClassFileDTO bean = new ClassFileDTO();
        bean.setId(file.getId());
        bean.setUrl(file.getUri());
        bean.setName(file.getFileName());
        bean.setSaveName(new File(path).getName());
        bean.setSavePath(Constants.buildFilePath());
        bean.setAction("download");
        bean.setModelId(13);
        bean.setSuffix(file.getFileType());
        OpusFileLoadingWindow window = new OpusFileLoadingWindow(this, 13) {
            @Override
            public String getFilePath() {
                return path;
            }
        };
        window.setOnDownloadListener(new OpusFileLoadingWindow.OnLoadingListener() {
            @Override
            public void onFinished(OpusFileLoadingWindow dw) {
                attachAdapter.notifyDataSetChanged();
                FileUtils.openLocalFile(path, null, MailDetailActivity.this);
            }

            @Override
            public void onCancled() {
            }

            @Override
            public void onError() {
                FoxToast.showWarning(MailDetailActivity.this, R.string.ex_file_file_not_found, Toast.LENGTH_SHORT);
            }
        });
        window.download(bean);
        window.show(getWindow().getDecorView());
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.header_back) {
            finish();
            return;
        }
        if (mail == null) {
            return;
        }
        if (viewId == R.id.tv_mail_reply) {
            startActivity(MailSendActivity.replyIntent(this, mail, isDistrict));
        } else if (viewId == R.id.tv_mail_forward) {
            startActivity(MailSendActivity.forwardIntent(this, mail, isDistrict));
        } else if (viewId == R.id.tv_mail_star) {
            final boolean star = mail.getStar() != 1;
            runAction(new Action() {
                @Override
                public String run() throws HttpException {
                    return api.markMailStar(id, !star);
                }
            }, new Runnable() {
                @Override
                public void run() {
                    mail.setStar(star ? 1 : 0);
                    tvStar.setText(star ? R.string.mail_unstar : R.string.mail_mark_star);
                }
            });
        } else if (viewId == R.id.tv_mail_remove) {
            final boolean forGood = MailMainActivity.FLAG_GARBAGEBOX.equals(folder);
            runAction(new Action() {
                @Override
                public String run() throws HttpException {
                    return forGood ? api.deleteMail(id) : api.removeMail2Garbage(id);
                }
            }, new Runnable() {
                @Override
                public void run() {
                    FoxToast.showToast(MailDetailActivity.this, R.string.mail_deleted, Toast.LENGTH_SHORT);
                    finish();
                }
            });
        }
    }

    private interface Action {
        String run() throws HttpException;
    }

    private void runAction(final Action action, final Runnable done) {
        BaseTask<Void, String> task = new BaseTask<Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    return action.run();
                } catch (HttpException e) {
                    publishProgress(new HttpConnectException(e));
                    return null;
                }
            }
        };
        task.setTaskListener(new BaseTask.TaskListener<String>() {
            @Override
            public void onSuccess(String result) {
                if (result != null && result.contains("\"success\":false")) {
                    FoxToast.showWarning(MailDetailActivity.this, R.string.mail_action_failed, Toast.LENGTH_SHORT);
                    return;
                }
                done.run();
            }

            @Override
            public void onFailed(HttpConnectException exception) {
                FoxToast.showException(MailDetailActivity.this, R.string.ex_network_error, Toast.LENGTH_SHORT);
            }
        });
        task.executeOnExecutor(BaseTask.THREAD_POOL_EXECUTOR);
    }
}
