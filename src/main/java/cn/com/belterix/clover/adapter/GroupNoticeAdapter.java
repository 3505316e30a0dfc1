/*
 * Binds a list of group notices to rows of the group_notice_item layout, filling date, name, title
 * and content text, and splitting each notice's attachments into pictures and other files.
 * Attachments whose type is "image" fill the fixed ImageView children of the row's GoogleGallery;
 * clicking one opens a gallery through UIhelper over the whole picture list at that index. Every
 * other attachment gets a row of its own, built by createAttachmentView, and its clicks go to the
 * OnActionListener. Image URLs come from the HttpUtils host, and loading goes through the shared
 * BitmapManager.
 */
package cn.com.belterix.clover.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.belterix.groupcenter.bean.GroupNoticeListModel;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.gallery.GalleryType;
import cn.com.belterix.clover.manager.dto.AttachmentDTO;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.model.TweetItem;
import cn.com.belterix.daxing.clover.R;
import cn.com.belterix.tweet.entity.Attachment;

import com.media.FoxBitmap;
import com.tools.HttpUtils;
import com.tools.ImageSpanUtils;
import com.utils.BitmapManager;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.util.DateUtils;
import cn.com.belterix.util.StringUtils;
import com.widget.GoogleGallery;

import java.util.ArrayList;
import java.util.List;

public class GroupNoticeAdapter extends BaseAdapter {

	/**
	 * The caller's list is held by reference; getCount and getView read it directly, so changes to
	 * it show after a data-set refresh.
	 */
	private List<GroupNoticeListModel> list;
	/**
	 * Set only by the constructor; attachment clicks check it for null before calling it.
	 */
	OnActionListener actionListener;
	private BitmapManager bitmapManager;
	private Context context;
	private ImageSpanUtils imageSpanUtils;
	private HttpUtils httpUtils;
	
	public interface OnItemShowListener{
		void onItemShow(ContentHolder holder, TweetItem item, int position);
	}

	public interface OnActionListener{
		void onTweetClicked(final TweetItem item, final int position);
		void onVoteButtonClicked(final String tid, final String optionId, final TweetItem t, final int position);
		void onPlayButtonClicked(final TweetItem t, final int position);
		void onPauseButtonClicked(final TweetItem t, final int position);
		void onStartPlayButtonClicked(final TweetItem t, final int position);
		void onFileButtonClicked(final Attachment attachment);
		void onLinkButtonClicked(final Attachment attachment);
		void onGalleryItemClicked(int position, final String path, final String type);
		void onOperationsShow(TweetItem t, final int position);
	}

	/**
	 * View holder kept as the row's tag, so recycled rows skip the findViewById lookups.
	 */
	public static class ContentHolder {
		public GoogleGallery ggPictures;
		public LinearLayout llAttachments;
		public RelativeLayout rlPictureGallery;
		public TextView content, date, name,title;
	}

	public GroupNoticeAdapter(Context context, BitmapManager bitmapManager, List<GroupNoticeListModel> _list,
			HttpUtils httpUtils, OnActionListener _actionListener) {
		this.context = context;
		this.bitmapManager = bitmapManager;
		this.list = _list;
		this.httpUtils = httpUtils;
		this.actionListener = _actionListener;
		imageSpanUtils = new ImageSpanUtils();
	}
	
	public void setOnItemShowListener(OnItemShowListener onItemShowListener){
		
	}
	
	public void setOnActionListener(OnActionListener onActionListener){
		
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return 0;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ContentHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context,R.layout.group_notice_item, null);
			holder = new ContentHolder();
			holder.ggPictures = (GoogleGallery) convertView
					.findViewById(R.id.pictures);
			holder.llAttachments = (LinearLayout) convertView
					.findViewById(R.id.attachments);
			holder.rlPictureGallery = (RelativeLayout) convertView
					.findViewById(R.id.gallery_ll);
			holder.content = (TextView)convertView.findViewById(R.id.content);
			holder.date = (TextView)convertView.findViewById(R.id.date);
			holder.name = (TextView)convertView.findViewById(R.id.name);
			holder.title = (TextView)convertView.findViewById(R.id.title);
			convertView.setTag(holder);
		} else {
			holder = (ContentHolder) convertView.getTag();
		}
			GroupNoticeListModel moListModel = list.get(position);
			// The dateline is treated as seconds and scaled to milliseconds; multiplying by 1000L
			// makes the product a long, so 1,700,000,000 s becomes 1,700,000,000,000 ms without
			// int overflow.
			String dateStr = DateUtils.getDateToStr(
					moListModel.getDateline() * 1000L);
			holder.date.setText(dateStr);
			holder.content.setText(moListModel.getContent());
			holder.name.setText(moListModel.getName());
			holder.title.setText(moListModel.getTitle());
			// Non-empty content replaces the plain text set above with the image-span version;
			// empty content is cleared so a recycled row shows no old text.
			if (!StringUtils.isEmpty(moListModel.getContent())) {
				imageSpanUtils.setImgTextView(holder.content,
						moListModel.getContent());
			} else {
				holder.content.setText("");
			}
			
			List<AttachmentDTO> picturesModels =new  ArrayList<AttachmentDTO>();
			List<AttachmentDTO> attachModels = new  ArrayList<AttachmentDTO>();
			
			// With no attachments, the gallery is hidden and old attachment rows from a recycled
			// view are removed; the visibility check further down then hides the empty container.
			if (CollectionUtils.isEmpty(moListModel.getAttachmentList())) {
				holder.rlPictureGallery.setVisibility(View.GONE);
				holder.llAttachments.setVisibility(View.VISIBLE);
				holder.llAttachments.removeAllViews();
			}else{
				for (int i = 0; i < moListModel.getAttachmentList()
						.size(); i++) {
					// The match is exact and case-sensitive, so any other type, including null, is
					// treated as a file attachment.
					if ("image".equals(moListModel.getAttachmentList().get(i).getType())) {
						picturesModels.add(moListModel.getAttachmentList().get(i));
					}else {
						attachModels.add(moListModel.getAttachmentList()
								.get(i));
					}
				}
			}
			
			if (CollectionUtils.isEmpty(picturesModels)) {
				holder.rlPictureGallery.setVisibility(View.GONE);
			} else {
				holder.rlPictureGallery.setVisibility(View.VISIBLE);
				// Only as many pictures are shown as the gallery has child ImageViews. With 3
				// pictures and 9 children, children 0 to 2 are shown and children 3 to 8 are
				// hidden.
				for (int i = 0; i < holder.ggPictures.getChildCount(); i++) {

					ImageView view = (ImageView) holder.ggPictures
							.getChildAt(i);
					view.setScaleType(ImageView.ScaleType.CENTER_CROP);

					// The loop index is copied into a final local so each click listener opens the
					// gallery at its own picture.
					final int pictureIndex = i;
					view.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							UIhelper.showPicInGallery(GroupNoticeAdapter.this.context,
									GalleryType.tweetImages.getType(),
									pictureIndex, toFoxBitmap(picturesModels));
						}

					});

					// A single picture loads from the middle-size list built by toFoxBitmap. Two
					// or more load from the thumbnail list, one per child, up to the picture
					// count.
					if (picturesModels.size() == 1) {
						if (i == 0) {
							view.setVisibility(View.VISIBLE);
							setCacheImage(view, toFoxBitmap(picturesModels).get(i));
						} else {
							view.setVisibility(View.GONE);
						}
					} else {
						if (i < picturesModels.size()) {
							view.setVisibility(View.VISIBLE);
							setCacheImage(view, toThumbFoxBitmap(picturesModels).get(i));
						} else {
							view.setVisibility(View.GONE);
						}
					}
				}
			}
			
			if (CollectionUtils.isEmpty(attachModels)) {
				holder.llAttachments.setVisibility(View.GONE);
			} else {
				holder.llAttachments.setVisibility(View.VISIBLE);
				holder.llAttachments.removeAllViews();
				for (int i = 0; i < attachModels.size(); i++) {
					// The last attachment row gets no bottom margin, so there is no gap under the
					// list.
					boolean isLast = (i == attachModels.size() - 1);
					holder.llAttachments
							.addView(createAttachmentView(
									attachModels.get(i).toAttachment(),
									isLast));
				}
			}
		
		return convertView;
	}
	
	/**
	 * Maps a file suffix to an attachment type, ignoring case, so "DOCX" gives DOC. Image suffixes
	 * give PNG and audio or video suffixes give VIDEO. An unknown or null suffix falls through to
	 * ZIP, because equalsIgnoreCase(null) is false.
	 */
	private Attachment.Type getFileType(String suffix){
		if("pdf".equalsIgnoreCase(suffix)){
			return Attachment.Type.PDF;
		}else if("ppt".equalsIgnoreCase(suffix)||"pptx".equalsIgnoreCase(suffix)){
			return Attachment.Type.PPT;
		}else if("xls".equalsIgnoreCase(suffix)||"xlsx".equalsIgnoreCase(suffix)){
			return Attachment.Type.XLS;
		}else if("doc".equalsIgnoreCase(suffix)||"docx".equalsIgnoreCase(suffix)){
			return Attachment.Type.DOC;
		}else if("txt".equalsIgnoreCase(suffix)){
			return Attachment.Type.TXT;
		}else if("rar".equalsIgnoreCase(suffix)||"zip".equalsIgnoreCase(suffix)){
			return Attachment.Type.ZIP;
		}else if("png".equalsIgnoreCase(suffix)||"gif".equalsIgnoreCase(suffix)
				||"bmp".equalsIgnoreCase(suffix)||"jpg".equalsIgnoreCase(suffix)
				||"jpeg".equalsIgnoreCase(suffix)){
			return Attachment.Type.PNG;
		}else if("mp3".equalsIgnoreCase(suffix)||"mp4".equalsIgnoreCase(suffix)
				||"wav".equalsIgnoreCase(suffix)||"avi".equalsIgnoreCase(suffix)
				||"mov".equalsIgnoreCase(suffix)||"amv".equalsIgnoreCase(suffix)
				||"dmv".equalsIgnoreCase(suffix)||"wmv".equalsIgnoreCase(suffix)
				||"rmvb".equalsIgnoreCase(suffix)||"rm".equalsIgnoreCase(suffix)
				||"3gp".equalsIgnoreCase(suffix)){
			return Attachment.Type.VIDEO;
		}else {
			return Attachment.Type.ZIP;
		}
	}

	/**
	 * Inflates one attachment row with its title and an icon. Link attachments get the link icon;
	 * other attachments get an icon from the suffix type. PDF, PNG and VIDEO suffixes match no
	 * branch, so the row keeps whatever background the layout gives the icon.
	 */
	private View createAttachmentView(final Attachment attachment, boolean isLast) {
		View convertView = LayoutInflater.from(context).inflate(R.layout.item_attachment, null);
		ImageView icon = (ImageView)convertView.findViewById(R.id.item_tweet_attachment_icon);
		TextView tvTitle = (TextView)convertView.findViewById(R.id.item_tweet_attachment_title);
		tvTitle.setText(attachment.getText());
		if (attachment.getType() == Attachment.Type.LINK) {
			icon.setBackgroundResource(R.drawable.icon_link_green);
		}else if (getFileType(attachment.getSuffix()) == Attachment.Type.DOC) {
			icon.setBackgroundResource(R.drawable.icon_file_doc);
		} else if (getFileType(attachment.getSuffix()) == Attachment.Type.PPT) {
			icon.setBackgroundResource(R.drawable.icon_file_ppt);
		} else if (getFileType(attachment.getSuffix()) == Attachment.Type.XLS) {
			icon.setBackgroundResource(R.drawable.icon_file_xls);
		} else if (getFileType(attachment.getSuffix()) == Attachment.Type.TXT) {
			icon.setBackgroundResource(R.drawable.icon_file_txt);
		}else if (getFileType(attachment.getSuffix()) == Attachment.Type.ZIP) {
			icon.setBackgroundResource(R.drawable.icon_file_rar);
		}
		// The click path follows the attachment type, not the suffix: links go to
		// onLinkButtonClicked and everything else to onFileButtonClicked.
		if (attachment.getType() == Attachment.Type.LINK) {
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(actionListener!=null){
						actionListener.onLinkButtonClicked(attachment);
					}
				}
			});
		} else {
			convertView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					if(actionListener!=null){
						actionListener.onFileButtonClicked(attachment);
					}
				}
	
			});
		}
		
		// A view inflated with a null parent normally has no layout params, so full-width,
		// wrap-height params are created before the margin is set.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) convertView.getLayoutParams();
		if (params == null) {
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		}
		if (!isLast) {
			params.bottomMargin = context.getResources().getDimensionPixelSize(R.dimen.padding_small);
		} else {
			params.bottomMargin = 0;
		}
		convertView.setLayoutParams(params);
		return convertView;
	}
	
	/**
	 * Builds thumbnail entries: each URL is the host plus "resource/view/img_thumb/" plus the
	 * attachment id, so id 42 gives "<host>resource/view/img_thumb/42", with the file path from
	 * buildThumbPicturePath.
	 */
	private List<FoxBitmap> toThumbFoxBitmap(List<AttachmentDTO> list){
		List<FoxBitmap> bitmaps = new ArrayList<FoxBitmap>();
		for(AttachmentDTO attachment : list){
			FoxBitmap foxBitmap = new FoxBitmap();
			foxBitmap.setDownloadState(0);
			foxBitmap.setId(attachment.getId());
			foxBitmap.setFilePath(Constants.buildThumbPicturePath());
			foxBitmap.setUrl(httpUtils.getHost() + "resource/view/img_thumb/" + attachment.getId());
			foxBitmap.setResName(attachment.getResName());
			foxBitmap.setResPath(attachment.getResPath());
			foxBitmap.setThumbSuffix(attachment.getThumbSuffix());
			bitmaps.add(foxBitmap);
		}
		return bitmaps;
	}
	
	/**
	 * Same as toThumbFoxBitmap, but with "?size=middle" added to the URL and the full picture
	 * path. The list is built again on each call, so a click listener gets fresh objects.
	 */
	private List<FoxBitmap> toFoxBitmap(List<AttachmentDTO> list){
		List<FoxBitmap> bitmaps = new ArrayList<FoxBitmap>();
		for(AttachmentDTO attachment : list){
			FoxBitmap foxBitmap = new FoxBitmap();
			foxBitmap.setDownloadState(0);
			foxBitmap.setId(attachment.getId());
			foxBitmap.setFilePath(Constants.buildPicturePath());
			foxBitmap.setUrl(httpUtils.getHost() + "resource/view/img_thumb/" + attachment.getId() +
					"?size=middle");
			foxBitmap.setResName(attachment.getResName());
			foxBitmap.setResPath(attachment.getResPath());
			foxBitmap.setThumbSuffix(attachment.getThumbSuffix());
			bitmaps.add(foxBitmap);
		}
		return bitmaps;
	}
	
	/**
	 * The image URL comes from Constants.buildThumbPictureUrl with the current host and the entry,
	 * not from the entry's own URL field. BitmapManager then loads it into the view.
	 */
	public void setCacheImage(ImageView view, FoxBitmap foxBitmap){
		bitmapManager.displayImage(Constants.buildThumbPictureUrl(httpUtils.getHost(), foxBitmap), view);
	}

}
