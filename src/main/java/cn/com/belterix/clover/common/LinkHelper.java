/*
 * Offers phone and email actions for links. A first dialog lets the user call the number or go on
 * to add it to contacts, a second chooses between a new and an existing contact, and sendEmail
 * opens a mail composer. Both dialogs are built on first use and then reused, so their listeners
 * read the current number from fields that each show call updates. SIM availability is checked
 * once, in the constructor, and gates calling and adding contacts.
 */
package cn.com.belterix.clover.common;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.adapter.ListDialogAdapter;
import cn.com.belterix.clover.dialog.FoxListViewDialog;
import cn.com.belterix.clover.model.TagItem;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.util.SimUtils;

import java.util.ArrayList;
import java.util.List;

public class LinkHelper {

	/** 电话咨询操作选择对话框 */
	private FoxListViewDialog telOperDialog;
	/** 添加联系人二次对话框 */
	private FoxListViewDialog  telOperSubDialog;
	/** 当前电话链接 */
	private String mTelUrl;
	/** 当前待添加的电话链接 */
	private String mTelSubUrl;
	/**
	 * Used for strings, for building the dialogs and for starting every activity.
	 */
	private Context mContext;
	/** 是否sim card 可用 */
	private boolean isSimCanUse;
	
	public LinkHelper(Context context) {
		mContext = context;
		// Checked only here, so a SIM that changes state after construction is not noticed.
		isSimCanUse = SimUtils.isCanUseSim(mContext);
	}

	/**
	 * 弹出电话聊天链接
	 * @param url
	 */
	public void showTelDialog(final String url) {
		// Stored before the dialog is reused because the listener, created only once, reads this
		// field. A second call with another number must replace what the first call saved.
		mTelUrl = url;
		if(telOperDialog == null){
			List<TagItem> operList = new ArrayList<TagItem>();
			operList.add(new TagItem(mContext.getString(R.string.Call)));
			operList.add(new TagItem(mContext.getString(R.string.add_to_mobile)));
			ListDialogAdapter adapter = new ListDialogAdapter(operList, false, mContext, false);
			telOperDialog = new FoxListViewDialog(mContext, R.string.view_conversation_operation, adapter);
			telOperDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> paramAdapterView, View paramView, int position, long paramLong) {
					switch(position) {
					// The url is parsed unchanged, so it must already be a tel: URI for
					// ACTION_CALL to dial it.
					case 0://电话咨询
						if(isSimCanUse) {
							Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(mTelUrl));
							mContext.startActivity(intent);
						} else {
							FoxToast.showWarning(mContext,R.string.warn_simcard_not_available,Toast.LENGTH_SHORT);
						}
						break;
					// Any position other than 0 (the list has only one other item) hides this
					// dialog, then opens the contact dialog with the same number.
					default://联系人操作
						telOperDialog.hide();
						showTelSubDialog(mTelUrl);
						break;
					}
				}
			});
		}
		telOperDialog.show(false);
	}
	
	/**
	 * 弹出电话号码添加
	 * @param url
	 */
	public void showTelSubDialog(final String url) {
		// Kept in a field for the same reason as mTelUrl: the listener is built once and reused.
		mTelSubUrl = url;
		if(telOperSubDialog == null){
			List<TagItem> operList = new ArrayList<TagItem>();
			operList.add(new TagItem(mContext.getString(R.string.add_as_contact)));
			operList.add(new TagItem(mContext.getString(R.string.add_to_existing_contact)));
			ListDialogAdapter adapter = new ListDialogAdapter(operList, false, mContext, false);
			telOperSubDialog = new FoxListViewDialog(mContext, R.string.view_conversation_operation, adapter);
			telOperSubDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> paramAdapterView, View paramView, int position,
						long paramLong) {
					switch (position) {
					case 0://添加为新联系人
						if(isSimCanUse) {
							Intent addContactIntent = new Intent(Intent.ACTION_INSERT, Uri.withAppendedPath(Uri.parse("content://com.android.contacts"), "contacts"));
							// Each setType call replaces the type set before it, so only the
							// raw_contact type stays on the intent.
							addContactIntent.setType("vnd.android.cursor.dir/person");
							addContactIntent.setType("vnd.android.cursor.dir/contact");
							addContactIntent.setType("vnd.android.cursor.dir/raw_contact");
							// The whole url string, including any scheme, goes into the phone
							// extra.
							addContactIntent.putExtra("phone", mTelSubUrl);
							// If no app can handle the insert, the exception is dropped and
							// nothing is shown.
							try {
								mContext.startActivity(addContactIntent);
							} catch (ActivityNotFoundException e) {
								
							}
						} else {
							FoxToast.showWarning(mContext,R.string.warn_simcard_not_available,Toast.LENGTH_SHORT);
						}
						break;
					default://添加为现有联系人
						if(isSimCanUse) {
							// Insert-or-edit lets the user pick an existing contact, and the
							// number is marked as a work phone.
							Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
							intent.setType("vnd.android.cursor.item/contact");
							intent.putExtra("phone", mTelSubUrl);
							intent.putExtra("phone_type", ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
							try {
								mContext.startActivity(intent);
							} catch (ActivityNotFoundException e) {
								
							}
						} else {
							FoxToast.showWarning(mContext,R.string.warn_simcard_not_available,Toast.LENGTH_SHORT);
						}
						break;
					}
				}
			});
		}
		telOperSubDialog.show(false);
	}
	
	/**
	 * Expects a mailto: URI string. Subject and body come from resources, and with no mail app the
	 * exception is dropped silently.
	 */
	public void sendEmail(String emailAddress) {
		Intent sendEmail = new Intent(Intent.ACTION_SENDTO);
		sendEmail.setData(Uri.parse(emailAddress));
		sendEmail.putExtra(Intent.EXTRA_SUBJECT, mContext.getString(R.string.view_tweet_publish_title));
		sendEmail.putExtra(Intent.EXTRA_TEXT, mContext.getString(R.string.publish_tips_hint));
		try {
			mContext.startActivity(sendEmail);
		} catch (ActivityNotFoundException e) {
			
		}
	}
}
