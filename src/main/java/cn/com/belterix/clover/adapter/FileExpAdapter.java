package cn.com.belterix.clover.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.belterix.clover.R;

import com.tools.FileUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Rows of the file chooser (FileExp): a folder or a file with its size and date; in choose mode a
 * file shows whether it is picked (its path in the selected list the screen keeps).
 */
public class FileExpAdapter extends BaseAdapter {

    private final Context context;
    private final List<File> files;
    private final ArrayList<String> selected;
    private boolean select = true;

    public FileExpAdapter(Context context, List<File> files, ArrayList<String> selected) {
        this.context = context;
        this.files = files;
        this.selected = selected;
    }

    /** Whether files can be picked (true) or only looked at. */
    public void setSelect(boolean select) {
        this.select = select;
    }

    @Override
    public int getCount() {
        return files == null ? 0 : files.size();
    }

    @Override
    public File getItem(int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_file_exp, null);
            holder = new Holder();
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_file_icon);
            holder.name = (TextView) convertView.findViewById(R.id.tv_file_name);
            holder.info = (TextView) convertView.findViewById(R.id.tv_file_info);
            holder.check = (CheckBox) convertView.findViewById(R.id.cb_file_check);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        File file = getItem(position);
        holder.name.setText(file.getName());
        if (file.isDirectory()) {
            holder.icon.setImageResource(R.drawable.icon_file_folder);
            holder.info.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)
                    .format(new Date(file.lastModified())));
            holder.check.setVisibility(View.GONE);
        } else {
            holder.icon.setImageResource(R.drawable.file_icon_unknow);
            holder.info.setText(FileUtils.formatFileSize(file.length()) + "  "
                    + new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(file.lastModified())));
            holder.check.setVisibility(select ? View.VISIBLE : View.GONE);
            holder.check.setChecked(selected != null && selected.contains(file.getAbsolutePath()));
        }
        return convertView;
    }

    private static class Holder {
        ImageView icon;
        TextView name;
        TextView info;
        CheckBox check;
    }
}
