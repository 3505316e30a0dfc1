/*
 * Drop-down mailbox filter shown below an anchor view, full screen width and wrap-content height.
 * The constructor inflates the layout and routes the taps from all six mailbox rows to the
 * listener the caller passes in. stepCount sets the number badges and stepSelect colours the label
 * of the current filter. show dims the host activity's window and then drops the popup 10 dp below
 * the anchor.
 */
package cn.com.belterix.mail.popupwindow;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.tools.UIhelper;

public class EmailFilterWindow extends PopupWindow{
	
	private Activity context;
	private View anchor;
	private View.OnClickListener itemClickListener;
	private int yOffet;
	private TextView tvInbox;
	private TextView tvInboxUnread;
	private TextView tvGroupbox;
	private TextView tvGroupboxUnread;
	private TextView tvStardbox;
	private TextView tvSendbox;
	private TextView tvDraftbox;
	private TextView tvDraftboxCount;
	private TextView tvGarbagebox;
	private int normColor;
	private int checkedColor;

	public EmailFilterWindow(Activity context,View anchor,View.OnClickListener itemClickListener) {
		super(context);
		this.context = context;
		this.anchor = anchor;
		this.itemClickListener = itemClickListener;
		View view = context.getLayoutInflater().inflate(R.layout.email_filter, null);
		setContentView(view);
		// initView attaches itemClickListener to the rows, so that field must be assigned before
		// this call.
		initView(view);
		// Turns 10 dp into pixels; at a density of 2.0 the popup sits 20 px below the anchor.
		yOffet = (int) (10 * UIhelper.getDensity());
		setWidth(UIhelper.getScreenWidth());
		setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		// normColor is used for labels that are not selected and checkedColor for the label of the
		// current filter.
		normColor = context.getResources().getColor(R.color.notice_title_color);
		checkedColor = context.getResources().getColor(R.color.blue_normal);
	}
	
	/**
	 * 设置窗口透明度
	 * @param alpha
	 */
	public void setWindowAlpha(float alpha){
        // Sets alpha on the whole activity window, not on the popup, which dims the content behind
        // the drop-down.
        WindowManager.LayoutParams params = context.getWindow().getAttributes();
        params.alpha = alpha;
        context.getWindow().setAttributes(params);
	}
	
	private void initView(View parent) {
		View inbox = parent.findViewById(R.id.layout_inbox);
		tvInboxUnread = (TextView)parent.findViewById(R.id.tv_inbox_unread);
		View groupbox = parent.findViewById(R.id.layout_groupbox);
		tvGroupboxUnread = (TextView)parent.findViewById(R.id.tv_groupbox_unread);
		View star = parent.findViewById(R.id.layout_star);
		View senderbox = parent.findViewById(R.id.layout_sendbox);
		View draftbox = parent.findViewById(R.id.layout_draftbox);
		tvDraftboxCount = (TextView) parent.findViewById(R.id.tv_draftbox_count);
		View garbagebox = parent.findViewById(R.id.layout_garbagebox);
		// All six rows share one listener, so the caller must tell them apart by the view's id.
		inbox.setOnClickListener(itemClickListener);
		groupbox.setOnClickListener(itemClickListener);
		star.setOnClickListener(itemClickListener);
		senderbox.setOnClickListener(itemClickListener);
		draftbox.setOnClickListener(itemClickListener);
		garbagebox.setOnClickListener(itemClickListener);
		
		// These label views are separate from the clickable row layouts; stepSelect changes only
		// their text colour.
		tvInbox = (TextView)parent.findViewById(R.id.inbox);
		tvGroupbox = (TextView)parent.findViewById(R.id.groupbox);
		tvStardbox = (TextView)parent.findViewById(R.id.starbox);
		tvSendbox = (TextView)parent.findViewById(R.id.senderbox);
		tvDraftbox = (TextView)parent.findViewById(R.id.draftbox);
		tvGarbagebox = (TextView)parent.findViewById(R.id.garbagebox);
	}
	
	public void stepCount(int inbox, int groupbox, int draftcount){
		// A count of zero or less clears the badge instead of showing "0"; for example,
		// stepCount(3, 0, -1) shows "3", "" and "".
		if(inbox>0){
			tvInboxUnread.setText(String.valueOf(inbox));
		}else{
			tvInboxUnread.setText("");
		}
		
		if(groupbox>0){
			tvGroupboxUnread.setText(String.valueOf(groupbox));
		}else{
			tvGroupboxUnread.setText("");
		}
		
		if(draftcount>0){
			tvDraftboxCount.setText(String.valueOf(draftcount));
		}else{
			tvDraftboxCount.setText("");
		}
	}
	
	public void stepSelect(String filter){
		// Resets all six labels first so the label selected last time does not stay highlighted.
		tvInbox.setTextColor(normColor);
		tvGroupbox.setTextColor(normColor);
		tvSendbox.setTextColor(normColor);
		tvStardbox.setTextColor(normColor);
		tvDraftbox.setTextColor(normColor);
		tvGarbagebox.setTextColor(normColor);
		
		// filter must not be null, because a switch on a String dereferences it. The keys "star"
		// and "garbage" differ from the layout id names, and any unknown key leaves every label in
		// normColor.
		switch (filter) {
		case "inbox":
			tvInbox.setTextColor(checkedColor);
			break;
		case "groupbox":
			tvGroupbox.setTextColor(checkedColor);
			break;
		case "sendbox":
			tvSendbox.setTextColor(checkedColor);
			break;
		case "star":
			tvStardbox.setTextColor(checkedColor);
			break;
		case "draftbox":
			tvDraftbox.setTextColor(checkedColor);
			break;
		case "garbage":
			tvGarbagebox.setTextColor(checkedColor);
			break;
		default:
			break;
		}
	}
	
	public void show(){
		setWindowAlpha(0.9f);
		showAsDropDown(anchor,0,yOffet);
	}
	
}
