/*
 * Turns ClassFileDTO rows into list items with a name, date, VIP mark, type icon and one action
 * button. While binding a row, getView checks the download folder through isExist, which can raise
 * the row's status to 1 and record its save path. The button label follows the row's status, and
 * taps are forwarded to the listener set by the activity. setList replaces the rows with a copy of
 * the caller's list and redraws.
 */
package cn.com.belterix.course;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.manager.dto.ClassFileDTO;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.util.DateUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CourseResourceListAdapter extends BaseAdapter {
    private ButtonImtemClickListener buttonImtemClickListener;
    private LongClick longClick;
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Holds the same element objects as the caller's list, so status changes made on them show on
     * the next redraw; adding or removing rows needs another setList.
     */
    private List<ClassFileDTO> sortListData = new ArrayList<ClassFileDTO>();
    private String fileDesStr;
    public CourseResourceListAdapter(Context context) {
        AppContext.getInstance().getBitmapManager();
        mContext = context;
        mInflater = LayoutInflater.from(context);
        fileDesStr = mContext.getResources().getString(R.string.tv_file_des);
    }

    @Override
    public int getCount() {
        return sortListData.size();
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return sortListData.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ClassFileDTO classFile = sortListData.get(position);
        ViewHolderItem viewHolder = null;
        // A recycled row reuses the holder stored in its tag, so findViewById runs only when a row
        // is first inflated.
        if (convertView != null) {
            viewHolder = (ViewHolderItem) convertView.getTag();
        } else {
            convertView = mInflater.inflate(R.layout.item_course_resource, null);
            viewHolder = new ViewHolderItem();
            viewHolder.tv_file_name = (TextView) convertView.findViewById(R.id.tv_file_name);
            viewHolder.tv_file_desc = (TextView) convertView.findViewById(R.id.tv_file_desc);
            viewHolder.tv_file_time = (TextView) convertView.findViewById(R.id.tv_file_time);
            viewHolder.btn_load = (Button) convertView.findViewById(R.id.btn_load);
            viewHolder.iv_sort_icon = (ImageView) convertView.findViewById(R.id.iv_sort_icon);
            viewHolder.tv_file_size = (TextView) convertView.findViewById(R.id.tv_file_size);
            viewHolder.iv_isvip = (ImageView) convertView.findViewById(R.id.iv_isvip);
            convertView.setTag(viewHolder);
        }
        // Online documents show the bare name; other rows append the suffix.
        boolean isOnlineDoc = classFile.isOnline();
        if (isOnlineDoc) {
            viewHolder.tv_file_name.setText(classFile.getResName());
        } else {
            viewHolder.tv_file_name.setText(classFile.getResName() + "." + classFile.getSuffix());
        }
        // dateline is in seconds
        if (classFile.getDateline() != null) {
            // The dateline string is parsed as a number of seconds and multiplied by 1000; for
            // example "1500000000" becomes 1500000000000 ms.
            String dateStr = DateUtils.getDateToStr(Long.valueOf(classFile.getDateline()) * 1000);
            viewHolder.tv_file_time.setText(dateStr);
        }
        viewHolder.tv_file_size.setVisibility(View.GONE);
        viewHolder.tv_file_desc.setVisibility(View.GONE);

        if (classFile.getIsVip() == 1) {
            viewHolder.iv_isvip.setVisibility(View.VISIBLE);
        } else {
            viewHolder.iv_isvip.setVisibility(View.GONE);
        }

        // An existing local file forces status 1 and the "see" label; status 1 matches neither
        // branch below, so that label stays.
        if (isExist(classFile)) {
            classFile.setNotityStatus(1);
            viewHolder.btn_load.setText(R.string.classfile_see);
        }
        if (classFile.getNotityStatus() == 0) {
            if (isOnlineDoc) {
                viewHolder.btn_load.setText(R.string.classfile_see);
            } else {
                viewHolder.btn_load.setText(R.string.classfile_download);
            }
        }
        if (classFile.getNotityStatus() == 2) {
            viewHolder.btn_load.setText(R.string.classfile_downloading);
        }
        // A new listener is set on each bind so a recycled button always refers to the row now
        // shown.
        viewHolder.btn_load.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (buttonImtemClickListener != null) {
                    buttonImtemClickListener.onclick(v, classFile);
                }
            }
        });
        viewHolder.iv_sort_icon.setImageBitmap(UIhelper.getFileBm(mContext, classFile.getSuffix()));
        return convertView;
    }


    static class ViewHolderItem {
        private TextView tv_file_name;
        private TextView tv_file_time;
        private TextView tv_file_desc;
        private TextView tv_file_size;
        private ImageView iv_isvip;
        private ImageView iv_sort_icon;
        private Button btn_load;
    }

    public interface ButtonImtemClickListener {
        public void onclick(View v, ClassFileDTO classFileDTO);
    }
    public void setOnLookUpClickListener(ButtonImtemClickListener click) {

    }
    public synchronized void clearAdapter() {
        sortListData.clear();
        notifyDataSetChanged();
    }

    /**
     * A null list is ignored and the current rows stay.
     */
    public synchronized void setList(List<ClassFileDTO> mListData) {
        if (mListData != null) {
            sortListData.clear();
            sortListData.addAll(mListData);
            notifyDataSetChanged();
        }
    }

    public void setButtonImtemClickListener(
            ButtonImtemClickListener buttonImtemClickListener) {
        this.buttonImtemClickListener = buttonImtemClickListener;
    }


    // Checks for an already downloaded copy and stores its path on the item
    private boolean isExist(ClassFileDTO classFileDTO) {
        // Matches the save path and name the activity gives a queued download, so a finished
        // download is found here.
        String filePath = Constants.buildFilePath() + classFileDTO.getId() + "." + classFileDTO.getSuffix();
        File file = new File(filePath);
        if (file.exists()) {
            classFileDTO.setSavePath(filePath);
            return true;
        }
        return false;
    }

    public void setLongClick(LongClick longClick) {
        this.longClick = longClick;
    }
    public interface LongClick {
        public void click(ClassFileDTO classFile);
    }
}
