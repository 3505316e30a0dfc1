package cn.com.belterix.mail.view.fragment;

import android.widget.TextView;

import cn.com.belterix.clover.R;
import cn.com.belterix.exception.HttpException;
import cn.com.belterix.mail.api.MailApi;
import cn.com.belterix.mail.bean.MailInfo;
import cn.com.belterix.mail.view.MailMainActivity;

import java.util.List;

/**
 * 群邮件: the mails of the "groupbox" folder.
 */
public class MailGroupboxListFragment extends MailListFragment {

    @Override
    public String getMailType(TextView titleTv) {
        if (titleTv != null) {
            titleTv.setText(R.string.mail_groupbox);
        }
        return MailMainActivity.FLAG_GROUPBOX;
    }

    @Override
    protected List<MailInfo> loadMails(MailApi api, int page) throws HttpException {
        return api.getMailGroupboxList(page);
    }
}
