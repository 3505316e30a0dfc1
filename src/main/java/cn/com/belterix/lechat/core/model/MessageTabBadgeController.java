package cn.com.belterix.lechat.core.model;

import android.content.res.Resources;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.belterix.chat.bean.SysType;
import cn.com.belterix.chat.db.XmppDbTool;
import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.enums.AppType;
import cn.com.belterix.clover.enums.CustomVersion;
import cn.com.belterix.clover.manager.utils.Constants;

import java.lang.ref.WeakReference;

public class MessageTabBadgeController implements XmppMsgController{
	private boolean isAttach;
	private static MessageTabBadgeController model = new MessageTabBadgeController();
	private WeakReference<TextView> sumCount;
	private WeakReference<TextView> sumCountText;
	private WeakReference<TextView> msgCount;
	private WeakReference<BaseAdapter> msgAdapter;

	private MessageTabBadgeController() {
	}

	public static MessageTabBadgeController getInstance() {
		return model;
	}
	
	@Override
	public boolean refresh() {
		if(!isAttach){
			return false;
		}
		if(this.sumCount != null && this.sumCount.get() != null){
			int count = getSumCount();
			if(count > 0){
				String cnt =  String.valueOf(count);
				if(count > 99){
					cnt = AppContext.getInstance().getResources().getString(R.string.more_msg);
				}
				this.sumCountText.get().setVisibility(View.VISIBLE);
				this.sumCountText.get().setText(cnt);
				this.sumCount.get().setVisibility(View.GONE);
				if(this.msgCount != null && this.msgCount.get() != null){
					Resources res = AppContext.getInstance().getResources();
					this.msgCount.get().setText(res.getString(R.string.format_msg_count, cnt));
				}
			}else if(letterCounter.get() > 0 || appMsgCounter.get() > 0 
					|| (!AppContext.getInstance().getHost().isTeacher() && (jxAppraiseCounter.get() > 0 
						|| jxRemindCounter.get() > 0 || jxTestCounter.get() > 0 || jxHomeworkCounter.get() > 0))){
				this.sumCount.get().setVisibility(View.VISIBLE);
				this.sumCountText.get().setVisibility(View.GONE);
				if(this.msgCount != null && this.msgCount.get() != null){
					Resources res = AppContext.getInstance().getResources();
					this.msgCount.get().setText(res.getString(R.string.view_conversation_title));
				}
			}else{
				this.sumCount.get().setVisibility(View.GONE);
				this.sumCountText.get().setVisibility(View.GONE);
				if(this.msgCount != null && this.msgCount.get() != null){
					Resources res = AppContext.getInstance().getResources();
					this.msgCount.get().setText(res.getString(R.string.view_conversation_title));
				}
			}
		}
		if(this.msgAdapter != null && this.msgAdapter.get() != null){
			this.msgAdapter.get().notifyDataSetChanged();
		}
		return true;
	}

	private int getSumCount() {
		int cnt = 0;
		if (Constants.SCHOOL_TYPE == CustomVersion.DAXING && Constants.DEVICE_APP_ROLE == AppType.NORM) {
			cnt = appMsgCounter.get() + msgCounter.get() + zuoyCounter.get() + chengjdCounter.get() + 
							weikCounter.get() + ceyCounter.get() + classfileCounter.get() + classAlbumCounter.get();
		} else {
			cnt = tweetCounter.get() + noticeCounter.get() + msgCounter.get() + zuoyCounter.get() + 
					chengjdCounter.get() + weikCounter.get() + ceyCounter.get() + classfileCounter.get() + classAlbumCounter.get();
		}
		return cnt;
	}

	@Override
	public void attachView(View view) {
		this.isAttach = true;
		if(VIEW_TAG2.equals(view.getTag())){
			this.msgCount = new WeakReference<TextView>((TextView)view);
			refresh();
			return;
		}
		this.sumCount = new WeakReference<TextView>((TextView)view
				.findViewById(R.id.tweet_new_msg_count));
		this.sumCountText = new WeakReference<TextView>((TextView)view.findViewById(R.id.newMsgCount));
		refresh();
	}

	@Override
	public void attachData(Object obj) {
		if(obj instanceof BaseAdapter){
			this.msgAdapter = new WeakReference<BaseAdapter>((BaseAdapter)obj);
		}
	}
	
	@Override
	public void resertAll() {
		
	}
	
	@Override
	public void resert(SysType type) {
		switch(type){
		case LETTER:
			letterCounter.set(0);
			XmppDbTool.getInstance(null).updateAllHistoryReadState(null, null, type.getSysTypeValue(), 1);
			break;
		case NEW_FEED:
			tweetCounter.set(0);
			for(String string:Constants.feed){
				XmppDbTool.getInstance(null).updateAllHistoryReadState(null, null, string, 1);	
			}
			break;
		case NEW_NOTICE:
			noticeCounter.set(0);
			XmppDbTool.getInstance(null).updateAllHistoryReadState(null, null, type.getSysTypeValue(), 1);
			break;
		case HOMEWORK_REMIND:
			if(zuoyCounter.get() > 0){
				zuoyCounter.set(0);
				resertDb(type.getSysTypeValue());
			}
			break;
		case NEW_HOMEWORK:
		case HOMEWORK_CORRECTED:
			if(zuoyCounter.get() > 0){
				zuoyCounter.set(0);
				resertDb(SysType.NEW_HOMEWORK.getSysTypeValue());
				resertDb(SysType.HOMEWORK_CORRECTED.getSysTypeValue());
			}
			break;
		case NEW_EXAM:
		case EXAM_REMIND:
			if(ceyCounter.get() > 0){
				ceyCounter.set(0);
				resertDb(type.getSysTypeValue());
			}
			break;
		case SCORE_PUBLISH:
			if(chengjdCounter.get() > 0){
				chengjdCounter.set(0);
				resertDb(type.getSysTypeValue());
			}
			break;
		case NEW_MICRO:
			if(weikCounter.get() > 0){
				weikCounter.set(0);
				resertDb(type.getSysTypeValue());
			}
			break;
		case NEW_CLASS_FILE:
			classfileCounter.set(0);
			resertDb(type.getSysTypeValue());
			break;
		case NEW_CLASS_ALBUM:
			classAlbumCounter.set(0);
			resertDb(type.getSysTypeValue());
			break;
		case JX_APPRAISE:
			jxAppraiseCounter.set(0);
			resertDb(type.getSysTypeValue());
			break;
		case JX_TEST:
			jxTestCounter.set(0);
			resertDb(type.getSysTypeValue());
			break;
		case JX_HOMEWORK:
			jxHomeworkCounter.set(0);
			resertDb(type.getSysTypeValue());
			break;
		case JX_REMIND:
			jxRemindCounter.set(0);
			resertDb(type.getSysTypeValue());
			break;
		case JX_HOMEWORK_APPRAISE:
			jxHomeworkAppraiseCounter.set(0);
			resertDb(type.getSysTypeValue());
			break;
		}
	}

	private void resertDb(String msgType) {
		XmppDbTool.getInstance(null).updateAllHistoryReadState(null, null, msgType, 1);
	}
}
