/*
 * Supplies the picture strip of one group notice. setData stores the notice and builds the list of
 * its image attachments as FoxBitmap entries; getCount reports how many there are; and getView
 * takes an ImageView from the shared PictureViewPool and starts loading that entry's thumbnail.
 * setData has to run before getView, because bitmaps is only built there.
 */
package cn.com.belterix.groupcenter;

import android.view.View;
import android.widget.ImageView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.common.SettingManager;
import cn.com.belterix.clover.manager.dto.AttachmentDTO;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.groupcenter.bean.GroupNoticeListModel;
import cn.com.belterix.tweet.utils.PictureViewPool;

import com.media.FoxBitmap;
import com.utils.BitmapManager;
import com.utils.GalleryAdapter;

import java.util.ArrayList;
import java.util.List;

public class GroupGalleryAdapter implements GalleryAdapter<GroupNoticeListModel> {
    private PictureViewPool pool;
    private BitmapManager bitmapManager;
    private GroupNoticeListModel data;
    /**
     * Image attachments only, in attachment-list order; it stays null unless init sees a non-null
     * attachment list.
     */
    private List<FoxBitmap> bitmaps;

    public GroupGalleryAdapter(PictureViewPool pool){
        this.pool = pool;
        bitmapManager  = AppContext.getInstance().getBitmapManager();
    }

    @Override
    public void setData(GroupNoticeListModel data){
        this.data = data;
        init();
    }

    @Override
    public GroupNoticeListModel getData() {
        return data;
    }

    @Override
    public int getCount() {
        // Zero before setData and for a notice with no attachment list, since bitmaps then stays
        // null.
        return bitmaps != null ? bitmaps.size() : 0;
    }

    @Override
    public View getView(int position) {
        ImageView imageView = (ImageView) pool.getView();
        // position indexes bitmaps, the image attachments in their order, as the viewer gets
        // them. The view comes from the shared pool and returns to it through recycle.
        bitmapManager.displayImage(Constants.buildThumbPictureUrl(SettingManager.getBaseUrl(), bitmaps.get(position)), imageView);
        return imageView;
    }

    private void init(){
        // A null attachment list leaves bitmaps untouched, so getCount reports zero for a freshly
        // made adapter.
        if (data.getAttachmentList() != null) {
            bitmaps = new ArrayList<>();
            // Only image attachments become entries; the others are listed as file rows.
            for(AttachmentDTO attachment:data.getAttachmentList()){
                if (!"image".equals(attachment.getType())) continue;
                // Only the id, name, path and thumb suffix are copied; these are the fields the
                // thumbnail URL is built from in getView.
                FoxBitmap foxBitmap = new FoxBitmap();
                foxBitmap.setId(attachment.getId());
                foxBitmap.setResName(attachment.getResName());
                foxBitmap.setResPath(attachment.getResPath());
                foxBitmap.setThumbSuffix(attachment.getThumbSuffix());
                bitmaps.add(foxBitmap);
            }
        }
    }

    @Override
    public void recycle(View view) {
        pool.recycle(view);
    }
}
