/*
 * Binds a list of group notices to rows, each showing a date, author name, title, rich content
 * text, a picture gallery and a list of file or link rows. getView splits each notice's
 * attachments by type. Those of type "image" go to a GroupGalleryAdapter backed by one
 * PictureViewPool that all rows share; the rest become inflated attachment rows whose clicks go to
 * the OnActionListener. A gallery tap comes back through onGalleryItemClicked, which rebuilds the
 * same image list and opens the picture viewer with medium-size URLs built from the HttpUtils
 * host.
 */
package cn.com.belterix.groupcenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.gallery.GalleryType;
import cn.com.belterix.clover.common.listener.OnTweetActionListener;
import cn.com.belterix.clover.manager.dto.AttachmentDTO;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.groupcenter.bean.GroupNoticeListModel;
import cn.com.belterix.tweet.entity.Attachment;
import cn.com.belterix.tweet.entity.TweetItem;
import cn.com.belterix.tweet.utils.PictureViewPool;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.util.DateUtils;
import cn.com.belterix.util.StringUtils;

import com.media.FoxBitmap;
import com.tools.HttpUtils;
import com.tools.ImageSpanUtils;
import com.utils.BitmapManager;
import com.widget.GoogleGallery;

import java.util.ArrayList;
import java.util.List;

public class GroupNoticeAdapter extends BaseAdapter implements OnTweetActionListener<GroupNoticeListModel>{

    private Context context;
    private BitmapManager bitmapManager;
    private List<GroupNoticeListModel> list;
    OnActionListener actionListener;
    private HttpUtils httpUtils;
    private ImageSpanUtils imageSpanUtils;
    /**
     * One pool for the whole adapter, so image views released by one row's gallery can be reused
     * by another.
     */
    private PictureViewPool pool;

    public GroupNoticeAdapter(Context context, BitmapManager bitmapManager, List<GroupNoticeListModel> list,
                              HttpUtils httpUtils, OnActionListener actionListener){
        super();
        this.context = context;
        this.bitmapManager = bitmapManager;
        this.list = list;
        this.httpUtils = httpUtils;
        this.actionListener = actionListener;
        imageSpanUtils = new ImageSpanUtils();
        pool = new PictureViewPool(context);
    }

    @Override
    public void onGalleryItemClicked(int pictureIndex, GroupNoticeListModel object) {
        // The index from the gallery points into the notice's image attachments, which are also
        // what is passed to the viewer, so the two match.
        List<AttachmentDTO> pictures = new ArrayList<>();
        // The attachment list is read without a null check; this is only reached from a gallery,
        // and a gallery is shown only when the notice has image attachments.
        for (AttachmentDTO attachment : object.getAttachmentList()) {
            if ("image".equals(attachment.getType())) pictures.add(attachment);
        }
        UIhelper.showPicInGallery(context, GalleryType.tweetImages.getType(), pictureIndex,
                toFoxBitmap(pictures));
    }

    @Override
    public int getCount() {
        // The list is held by reference, so the count follows any change the caller makes to it.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int i) {
        return 0;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ContentHolder h;
        // Rows are recycled, so every field of the holder is rewritten below; for example, content
        // is set to "" when a notice has no text, so a previous notice's text does not linger.
        if(view == null){
            view = View.inflate(context, R.layout.group_notice_item, null);
            h = new ContentHolder();
            h.ggPictures = (GoogleGallery) view.findViewById(R.id.pictures);
            h.llAttachments = (LinearLayout) view.findViewById(R.id.attachments);
            h.rlPictureGallery = (RelativeLayout) view.findViewById(R.id.gallery_ll);
            h.content = (TextView) view.findViewById(R.id.content);
            h.date = (TextView) view.findViewById(R.id.date);
            h.name = (TextView) view.findViewById(R.id.name);
            h.title = (TextView) view.findViewById(R.id.title);
            view.setTag(h);
        }else{h = (ContentHolder) view.getTag();}
        GroupNoticeListModel moListModel = list.get(position);
        // The dateline is treated as seconds and multiplied by 1000L, so the product is computed
        // in long arithmetic; a value such as 1,600,000,000 becomes 1,600,000,000,000 ms without
        // int overflow.
        String str = DateUtils.getDateToStr(moListModel.getDateline() * 1000L);
        h.date.setText(str);
        h.name.setText(moListModel.getName());
        h.title.setText(moListModel.getTitle());
        if(!StringUtils.isEmpty(moListModel.getContent())){
            imageSpanUtils.setImgTextView(h.content, moListModel.getContent());
        }else{
            h.content.setText("");
        }
        List<AttachmentDTO> picturesModels = new ArrayList<>();
        List<AttachmentDTO> attachModels = new ArrayList<>();
        // With no attachments both lists stay empty, so the checks below end with the gallery and
        // the attachment area both hidden.
        if(CollectionUtils.isEmpty(moListModel.getAttachmentList())){
            h.rlPictureGallery.setVisibility(View.GONE);
            h.llAttachments.setVisibility(View.VISIBLE);
            h.llAttachments.removeAllViews();
        }else{
            for(int i = 0; i < moListModel.getAttachmentList().size(); i++){
                if("image".equals(moListModel.getAttachmentList().get(i).getType())){
                    picturesModels.add(moListModel.getAttachmentList().get(i));
                } else {
                    attachModels.add(moListModel.getAttachmentList().get(i));
                }
            }
        }
        if(CollectionUtils.isEmpty(picturesModels)){
            h.rlPictureGallery.setVisibility(View.GONE);
        } else {
            h.rlPictureGallery.setVisibility(View.VISIBLE);
            // A new gallery adapter is made on each bind, but it draws from the shared pool rather
            // than creating image views of its own.
            GroupGalleryAdapter adapter = new GroupGalleryAdapter(pool);
            adapter.setData(moListModel);
            h.ggPictures.setAdapter(adapter);
            // Gallery taps reach this adapter's onGalleryItemClicked with the picture index and
            // the notice.
            h.ggPictures.setOnItemClickListener(this);
        }
        if(!CollectionUtils.isEmpty(attachModels)){
            h.llAttachments.setVisibility(View.VISIBLE);
            // Old rows are removed first, because a recycled row would otherwise keep the previous
            // notice's attachments.
            h.llAttachments.removeAllViews();
            for (int i = 0; i < attachModels.size(); i++){
                // Only the last row gets no bottom margin; with three attachments, rows 0 and 1
                // get the small padding below them and row 2 gets none.
                boolean lastAttachment = (i == attachModels.size() - 1);
                h.llAttachments.addView(createAttachmentView(attachModels.get(i).toAttachment(), lastAttachment));
            }
        }else{
            h.llAttachments.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Builds one file or link row: a link gets a fixed link icon and calls onLinkButtonClicked,
     * while anything else gets an icon chosen by file suffix and calls onFileButtonClicked.
     */
    private View createAttachmentView(final Attachment attachment, boolean noBottomMargin) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_attachment, null);
        ImageView icon = (ImageView) view.findViewById(R.id.item_tweet_attachment_icon);
        TextView tvTitle = (TextView) view.findViewById(R.id.item_tweet_attachment_title);
        tvTitle.setText(attachment.getText());
        if (attachment.getType() == Attachment.Type.LINK) {
            icon.setBackgroundResource(R.drawable.icon_link_green);
        }else{
            icon.setImageBitmap(UIhelper.getFileBm(context, attachment.getSuffix()));
        }
        if (attachment.getType() == Attachment.Type.LINK) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) actionListener.onLinkButtonClicked(attachment);
                }
            });
        } else {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) actionListener.onFileButtonClicked(attachment);
                }
            });
        }
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
        // Inflating with a null root leaves the view without layout params, so a full-width,
        // wrap-height set is created before the margin is applied.
        if (lp == null) lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (!noBottomMargin) {
            lp.bottomMargin = context.getResources().getDimensionPixelSize(R.dimen.padding_small);
        } else {
            lp.bottomMargin = 0;
        }
        view.setLayoutParams(lp);
        return view;
    }

    /**
     * The thumbnail URL has no size parameter and uses the thumbnail storage path, whereas
     * toFoxBitmap asks for the middle size and uses the picture path.
     */
    private List<FoxBitmap> toThumbFoxBitmap(List<AttachmentDTO> attachments) {
        List<FoxBitmap> bitmaps = new ArrayList<FoxBitmap>();
        for(AttachmentDTO attachment:attachments){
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
     * Each entry starts with download state 0 and the picture storage path; its URL is the host
     * plus the image-thumb resource path, the attachment id and "?size=middle".
     */
    private List<FoxBitmap> toFoxBitmap(List<AttachmentDTO> attachments) {
        List<FoxBitmap> bitmaps = new ArrayList<FoxBitmap>();
        for(AttachmentDTO attachment:attachments){
            FoxBitmap foxBitmap = new FoxBitmap();
            foxBitmap.setDownloadState(0);
            foxBitmap.setId(attachment.getId());
            foxBitmap.setFilePath(Constants.buildPicturePath());
            foxBitmap.setUrl(httpUtils.getHost() + "resource/view/img_thumb/" + attachment.getId() + "?size=middle");
            foxBitmap.setResName(attachment.getResName());
            foxBitmap.setResPath(attachment.getResPath());
            foxBitmap.setThumbSuffix(attachment.getThumbSuffix());
            bitmaps.add(foxBitmap);
        }
        return bitmaps;
    }

    /**
     * Cached in each row's tag, so the findViewById lookups run only when a row is first inflated.
     */
    public static class ContentHolder {
        public GoogleGallery ggPictures;
        public LinearLayout llAttachments;
        public TextView content;
        public TextView date;
        public TextView name;
        public TextView title;
        public RelativeLayout rlPictureGallery;
    }

    /**
     * Within this adapter, only onLinkButtonClicked and onFileButtonClicked are invoked, each from
     * an attachment row's click, and only when a listener was given.
     */
    public interface OnActionListener {
        void onGalleryItemClicked(int position, String s, String imgUrl);
        void onOperationsShow(TweetItem item, int position);
        void onTweetClicked(TweetItem item, int position);
        void onLinkButtonClicked(Attachment attachment);
        void onFileButtonClicked(Attachment attachment);
        void onPlayButtonClicked(TweetItem item, int position);
        void onPauseButtonClicked(TweetItem item, int position);
        void onStartPlayButtonClicked(TweetItem item, int position);
        void onVoteButtonClicked(String voteId, String optionId, TweetItem item, int position);
    }

    public interface OnItemShowListener {
        void onItemShow(ContentHolder holder, TweetItem item, int position);
    }

}
