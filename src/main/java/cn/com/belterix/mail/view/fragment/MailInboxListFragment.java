package cn.com.belterix.mail.view.fragment;

import android.widget.TextView;

import cn.com.belterix.clover.R;
import cn.com.belterix.exception.HttpException;
import cn.com.belterix.mail.api.MailApi;
import cn.com.belterix.mail.bean.MailInfo;
import cn.com.belterix.mail.view.MailMainActivity;

import java.util.List;

/**
 * 收件箱: the mails of the "inbox" folder.
 */
public class MailInboxListFragment extends MailListFragment {

    @Override
    public String getMailType(TextView titleTv) {
        if (titleTv != null) {
            titleTv.setText(R.string.mail_inbox);
        }
        return MailMainActivity.FLAG_INBOX;
    }

    @Override
    protected List<MailInfo> loadMails(MailApi api, int page) throws HttpException {
        return api.getMailInboxList(page);
    }
}
