package cn.com.belterix.mail.view.fragment;

import android.widget.TextView;

import cn.com.belterix.clover.R;
import cn.com.belterix.exception.HttpException;
import cn.com.belterix.mail.api.MailApi;
import cn.com.belterix.mail.bean.MailInfo;
import cn.com.belterix.mail.view.MailMainActivity;

import java.util.List;

/**
 * 草稿箱: the mails of the "draftbox" folder.
 */
public class MailDraftListFragment extends MailListFragment {

    @Override
    public String getMailType(TextView titleTv) {
        if (titleTv != null) {
            titleTv.setText(R.string.mail_draftbox);
        }
        return MailMainActivity.FLAG_DRAFTBOX;
    }

    @Override
    protected List<MailInfo> loadMails(MailApi api, int page) throws HttpException {
        return api.getMailDraftboxList(page);
    }

    @Override
    protected void onMailClick(MailInfo mail) {
        openDraft(mail);
    }
}
