/*
 * Backs a contact search list whose rows come from a single list of ContactItems. Each
 * setFilterKeywords overload clears that list and refills it from one source: the user contact
 * cache, a supplied list, the class notice receivers or the group members. An item is kept only
 * when the keyword occurs in its name or one of its pinyin forms; the list is then sorted with
 * PinyinComparator and the view is notified. getView binds each item to a row, choosing the avatar
 * by the item's status string and showing a checkbox for users already present or checked. When
 * viewFlag is non-null, the current user's own uid never passes the filter.
 */
package cn.com.belterix.clover.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.common.sort.PinyinComparator;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.contact.ContactCacheManager;
import cn.com.belterix.contact.bean.ContactItem;
import cn.com.belterix.tweet.entity.Attachment;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.util.StringUtils;

import com.media.FoxBitmap;
import com.tools.HttpUtils;
import com.utils.BitmapManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class SearchFilterAdapter extends BaseAdapter{
	
	private LayoutInflater inflater;
	private AppContext appc = AppContext.getInstance();
	
	/**
	 * A non-null value excludes the current user from matches and turns on checkbox handling in
	 * getView.
	 */
	private String viewFlag;
	
	/**
	 * The one list behind getCount, getItem, getView and getAdapterList; every filter call clears
	 * and rebuilds it in place.
	 */
	private List<ContactItem> contactItems = new ArrayList<ContactItem>();
	
	public static final String TYPE_IFLYDISK = "iflydisk";
	public static final String TYPE_MAIL_RECEIVER = "mail_receiver";
	public static final String TYPE_MAIL_RECEIVER_SCHOOL = "mail_receiver_school";
	public static final String TYPE_SELECT_PLAT_CONTACTS = "select_plat_contacts";
	public static final String TYPE_SELECT_PLAT_SCHOOL = "select_plat_school";
	
	private static final String TYPE_NOTICE = "notice";
	private static final String TYPE_FORUM = "forum";
	/**
	 * Ids that the action-0 filter uses to mark receivers as selected; set through
	 * setCacheHasMembers.
	 */
	private List<String> cacheHasMembers;
	private BitmapManager bitmapManager;
	private HttpUtils httpUtils;
	/**
	 * Taken once from the host at construction and compared with each item's uid in isUserFilter.
	 */
	private String uid;

	public SearchFilterAdapter(Context context, String viewFlag) {
		this.viewFlag = viewFlag;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		bitmapManager = AppContext.getInstance().getBitmapManager();
		httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
		uid = appc.getHost().getId();
	}
	
	@Override
	public Object getItem(int position) {
		return contactItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getCount() {
		return contactItems.size();
	}
	
	public void clearData ()
	{
		contactItems.clear();
		notifyDataSetChanged();		
	}
	
	/**
	 * 设置过滤条件后刷新数据已选用户要剔除
	 * @param filterKeywords 
	 * */
	public void setFilterKeywords(String filterKeywords, boolean isPubNote,boolean isFromContactsView, ArrayList<Long> cacheHasMembers ) {
		// 1，判断来自哪个联系人表或不是
		contactItems.clear();
		// When isFromContactsView is false nothing is added, so the list ends up empty.
		if (isFromContactsView) {
			List<ContactItem> list = ContactCacheManager.INSTANCE.get().getCache(ContactCacheManager.FilterType.USER);
			for (ContactItem item : list) {
				if (isUserFilter(filterKeywords, item))
					contactItems.add(item);
			}
		}
		// The parameter hides the field of the same name; each item's uid, passed through
		// Long.valueOf, is looked up among these ids.
		if (cacheHasMembers != null && cacheHasMembers.size() > 0) {
			int contactSize = contactItems.size();
			// Walks backwards so that removing index i does not shift items not yet checked; with
			// 3 items, index 2 is tested before 1 and 0.
			for (int i = contactSize - 1; i > -1; i--) {
				if (cacheHasMembers.contains(Long.valueOf(contactItems.get(i).getUid())))// 已选用户要剔除
					contactItems.remove(i);
			}
		}
		sortList();
		notifyDataSetChanged();
	}



    private void sortList() {
        // Sorting runs only when there is something to sort.
        if (!CollectionUtils.isEmpty(contactItems)) {
            PinyinComparator comparator = new PinyinComparator();
            Collections.sort(contactItems, comparator);
        }
    }

    public void setCacheHasMembers(List<String> mCacheHasMembers){
		this.cacheHasMembers = mCacheHasMembers;
	}
	
	/**
	 * 老师联系人的过滤条件
	 * @param filterKeywords
	 */
	public void setFilterKeywords(String filterKeywords){
		// Rebuilds under the adapter's monitor, as does the overload that takes a list, so these
		// two do not interleave.
		synchronized (this) {
			contactItems.clear();
			List<ContactItem> list = ContactCacheManager.INSTANCE.get().getCache(ContactCacheManager.FilterType.USER);
			for(ContactItem item:list){
				if(isUserFilter(filterKeywords, item))
					contactItems.add(item);
			}
            sortList();
			notifyDataSetChanged();
		}
		
	}
	
	/**
	 * 老师联系人的过滤条件
	 * @param filterKeywords
	 */
	public void setFilterKeywords(String filterKeywords,List<ContactItem> items){
		synchronized (this) {
			contactItems.clear();
			for(ContactItem item:items){
				if(isUserFilter(filterKeywords, item))
					contactItems.add(item);
			}
            sortList();
			notifyDataSetChanged();
		}
		
	}
	/**
	 * 设置过滤条件后刷新数据
	 * @param action 0 班级通知, 1 群组成员
	 */
	public void setFilterKeywords(String filterKeywords, int action){
		contactItems.clear();
		// Action 0 reads the class notice receivers and action 1 the group members; any other
		// value leaves the list empty.
		switch (action) {
		case 0:// 班级通知接收人
			List<ContactItem> receivers = appc.getClassNoticeReceiverList();
			for (ContactItem contactItem : receivers) {
				if (isUserFilter(filterKeywords, contactItem))
					contactItems.add(contactItem);
			}
		
			// Matches are marked rather than removed: items whose id is in cacheHasMembers are
			// selected and the rest are deselected. The selected flags stay on the ContactItem
			// objects. When cacheHasMembers is null or empty, the flags are left as they were.
			if (cacheHasMembers != null && cacheHasMembers.size() > 0) {
				int contactSize = contactItems.size();
				for (int i = contactSize - 1; i > -1; i--) {

					if (cacheHasMembers.contains(contactItems.get(i).getId())) {
						contactItems.get(i).setSelected(true);// 有相同的id由全选框置为选中
					} else {
						contactItems.get(i).setSelected(false);
					}

				}
			}
			break;
		case 1:// 即时通讯群组成员
			List<ContactItem> groupmember = appc.getGroupMembers();
			for (ContactItem contactItem : groupmember) {
				if (isUserFilter(filterKeywords, contactItem))
					contactItems.add(contactItem);
			}
			break;
		default:
			break;
		}
		sortList();
		notifyDataSetChanged();
		
	}
	
	/**
	 * 取到adapter中新的过滤后的数据
	 */
	public List<ContactItem> getAdapterList(){
		return contactItems;
	}

	class ViewHolder {
		public ImageView ivPhoto;

		public TextView tvMemberCount;
		public TextView tvName;
		public TextView tvTitle;
		public TextView tvMsg;
		CheckBox cb;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_address_book_group,
					null);
			holder.ivPhoto = (ImageView) convertView
					.findViewById(R.id.item_address_book_group_item_photo);
			holder.tvMemberCount = (TextView) convertView
					.findViewById(R.id.item_address_book_group_item_count);
			holder.tvName = (TextView) convertView
					.findViewById(R.id.item_address_book_group_item_name);
			holder.tvTitle = (TextView) convertView
					.findViewById(R.id.item_address_book_group_title);
			holder.tvMsg = (TextView) convertView
					.findViewById(R.id.item_address_book_group_item_msg);
			holder.cb = (CheckBox) convertView.findViewById(R.id.cb_user_selected);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Visibility is reset on every bind because a recycled row may have hidden its title or
		// photo for an earlier item.
		holder.tvTitle.setVisibility(View.GONE);
		holder.ivPhoto.setVisibility(View.VISIBLE);
		
		ContactItem contactItem = contactItems.get(position);
		FoxBitmap photo = contactItem.getPhoto();
		String itemType = contactItem.getStatus();
		if(itemType != null){
			// Forum entries pick their image by fieldId: "3" loads a remote group avatar, "1" and
			// "2" use fixed drawables, and any other value uses a generic group drawable.
			if(TYPE_FORUM.equals(itemType)){
                String fieldId = contactItem.getFieldId();
                if("3".equals(fieldId)){//普通群组
                    String groupId = contactItem.getForumId();
                    bitmapManager.displayForumAvatarImage(Constants.buildGroupAvatarUrl(
                            httpUtils.getHost(), groupId), holder.ivPhoto);
				}
				//班级群组
				else if("1".equals(fieldId)){
					bitmapManager.loadBitmapFromDrawable(R.drawable.ic_class_group, holder.ivPhoto);
				}
				//家长群组
				else if("2".equals(fieldId)){
					bitmapManager.loadBitmapFromDrawable(R.drawable.ic_parent_group, holder.ivPhoto);
				}
				//教师同事
				else {
					bitmapManager.loadBitmapFromDrawable(R.drawable.interaction_group, holder.ivPhoto);
				}
			}else if(TYPE_NOTICE.equals(itemType)){//班级通知人员
				holder.ivPhoto.setImageResource(R.drawable.forum_class_notice_icon);
			}else if(TYPE_IFLYDISK.equals(itemType)){//分享选择
				// This status, mail receivers and platform contacts all load a round avatar from
				// the LeXue host keyed by the item's id.
				bitmapManager.displayRoundImage(Constants.buildAvatarUrl4LeXue(Constants.leXueHost, contactItem.getId()), holder.ivPhoto, -1);
			}else if(TYPE_MAIL_RECEIVER.equals(itemType)){
				bitmapManager.displayRoundImage(Constants.buildAvatarUrl4LeXue(Constants.leXueHost, contactItem.getId()), holder.ivPhoto, -1);
			}else if(TYPE_MAIL_RECEIVER_SCHOOL.equals(itemType)){
				// The photo is hidden for school entries; it is made visible again on every bind.
				holder.ivPhoto.setVisibility(View.GONE);
			}else if(TYPE_SELECT_PLAT_CONTACTS.equals(itemType)){
				bitmapManager.displayRoundImage(Constants.buildAvatarUrl4LeXue(Constants.leXueHost, contactItem.getId()), holder.ivPhoto, -1);
			}else if(TYPE_SELECT_PLAT_SCHOOL.equals(itemType)){
				holder.ivPhoto.setVisibility(View.GONE);
			}else{
                // An unknown status falls back to the same photo logic as a null status. Clearing
                // the drawable stops a recycled row from showing another contact's picture.
                if (photo != null) {
					bitmapManager.displayAvatarImage(Constants.buildAvatarUrl(httpUtils.getHost(), photo.getId()), holder.ivPhoto);
                } else {
					holder.ivPhoto.setImageDrawable(null);
                }
			}
		}else{
			if (photo != null) {
				bitmapManager.displayAvatarImage(Constants.buildAvatarUrl(httpUtils.getHost(), photo.getId()), holder.ivPhoto);
			} else {
				holder.ivPhoto.setImageDrawable(null);
			}
		}

		// The member count is always hidden in these search rows.
		holder.tvMemberCount.setVisibility(View.GONE);
		String groupName = contactItem.getGroupName();
		if(TextUtils.isEmpty(groupName)){
			holder.tvMsg.setVisibility(View.GONE);
		}else{
			holder.tvMsg.setVisibility(View.VISIBLE);
			holder.tvMsg.setText(appc.getString(R.string.format_from, groupName));
		}
		holder.tvName.setText(contactItem.getName());
		
		// Users already present get a visible, disabled checkbox; checked users get one shown
		// ticked but not clickable; any other user gets none.
		if(contactItem.getUser() != null && viewFlag != null) {
            if(contactItem.getUser().isHas()){
                holder.cb.setEnabled(false);
                holder.cb.setClickable(false);
                holder.cb.setVisibility(View.VISIBLE);
            }else if(contactItem.getUser().isChecked()){
                holder.cb.setEnabled(true);
                holder.cb.setChecked(true);
                holder.cb.setClickable(false);
                holder.cb.setVisibility(View.VISIBLE);
            }else{
                holder.cb.setVisibility(View.GONE);
            }
		}


		return convertView;
	}

    /**
     * An item matches only if all four name fields are non-null and the lowercased keyword occurs
     * in at least one of them lowercased. For example, "ZS" becomes "zs" and matches a
     * first-letter pinyin of "zs". An empty keyword matches every eligible item, because
     * contains("") is true.
     */
    private boolean isUserFilter(String filterKeywords, ContactItem item) {
        boolean result = false;
        if (item.getNameFirstPinYin() != null && item.getName() != null && item.getNameQuanPin() != null && item.getNamePinyin() != null) {
            if (!StringUtils.isEmpty(filterKeywords)) {
                filterKeywords = filterKeywords.toLowerCase(Locale.ENGLISH);
            }
            // With viewFlag set, an item whose uid equals the current user's is never a match.
            if (viewFlag == null || (!uid.equals(item.getUid()))) {
                if (item.getNameFirstPinYin().toLowerCase(Locale.ENGLISH).contains(filterKeywords)
                        || item.getName().toLowerCase(Locale.ENGLISH).contains(filterKeywords)
                        || item.getNameQuanPin().toLowerCase(Locale.ENGLISH).contains(filterKeywords)
                        || item.getNamePinyin().toLowerCase(Locale.ENGLISH).contains(filterKeywords))
                    result = true;
            }
        }
        return result;
    }

    /**
	 * 获取会话列表中显示的消息摘要
	 * 
	 * @param type
	 */
	public String getViewConversationContent(Attachment.Type type){
		// VIDEO maps to the view_conversation_content_voice string and PNG to the picture string;
		// any other type, or null, gives an empty string.
		String res = "";
		if(type == Attachment.Type.VIDEO){
			res = appc.getResources().getString(R.string.view_conversation_content_voice);
		}else if(type == Attachment.Type.PNG){
			res = appc.getResources().getString(R.string.view_conversation_content_picture);
		}
		return res;
	}
}
