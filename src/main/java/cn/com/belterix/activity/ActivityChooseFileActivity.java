/*
 * Lets the user pick files through FileExp, shows them in a grid and then uploads each one. The
 * picker is started for result with request code 8. Its returned paths become ClassFilePathDTO
 * entries in mFilePathList, each with a name, suffix, size and an Attachment.Type worked out from
 * the suffix. FileAdapter draws that list plus one trailing add tile, and each file row has a
 * delete button. The header's upload button sends every entry through ActivityApiImpl, opens the
 * class files screen and finishes.
 */
package cn.com.belterix.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.activity.api.ActivityApiImpl;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.manager.dto.ClassFilePathDTO;
import cn.com.belterix.clover.view.FileExp;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.ViewType;
import cn.com.belterix.tweet.entity.Attachment;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.util.StringUtils;

import com.torrevio.view.BaseActivity;
import com.tools.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ActivityChooseFileActivity extends BaseActivity {
    @Bind(R.id.gv_main)
    GridView gv_main;
    private HeaderView mHeaderView;
    private Context mContext;
    private FileAdapter mAdpater;
    private TextView tvRight;

    private boolean isOpusResult;
    private long activityId;
    /**
     * Files chosen so far, in pick order. The list backs FileAdapter, so every change must be
     * followed by notifyDataSetChanged.
     */
    private List<ClassFilePathDTO> mFilePathList = new ArrayList<>();
    /**
     * Limit handed to the picker and used to hide the add tile. It is 9 unless the intent carries
     * "maxSize".
     */
    private int MAX_FILE_SIZE = 9;

    private ActivityApiImpl api = new ActivityApiImpl();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_file_main);
        initHeaderView(savedInstanceState);

        this.mContext = this;
        // Intent extras: "id" defaults to 0, "isOpusResult" defaults to false, and "maxSize" keeps
        // 9 when absent.
        activityId = getIntent().getLongExtra("id", 0);
        this.isOpusResult = this.getIntent().getBooleanExtra("isOpusResult", false);
        MAX_FILE_SIZE = this.getIntent().getIntExtra("maxSize", MAX_FILE_SIZE);
        // mOnItemClickListener is a field initializer, so it is already set here.
        gv_main.setOnItemClickListener(mOnItemClickListener);
        mAdpater = new FileAdapter();
        gv_main.setAdapter(mAdpater);
    }

    /**
     * 初始化标题栏
     *
     */
    private void initHeaderView(Bundle savedInstanceState) {
        mHeaderView = new HeaderView(this, ViewType.CHOOSE_UPLOAD_FILE);
        mHeaderView.onCreate(savedInstanceState);
        mHeaderView.setTitle(getString(R.string.classfile_tv_file));
        mHeaderView.setOnButtonClickListener(new HeaderView.OnButtonClickListener() {
            @Override
            public boolean onClick(View view) {
                return false;
            }
        });
        // The header's operate text view serves as the upload button.
        tvRight = mHeaderView.getOperateTextView();
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setText(getString(R.string.headerview_upload_text));
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                uploadClick();
            }
        });
    }

    private class FileAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The count is one more than the list size because the last position is the add tile.
            // With 3 files the count is 4 and position 3 is the tile.
            return mFilePathList.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            return mFilePathList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v;
            // The add tile sits at index size(). When the list is full, for example 9 files with a
            // limit of 9, that index equals MAX_FILE_SIZE and the tile's image is hidden.
            if (position == mFilePathList.size()) {
                v = View.inflate(mContext, R.layout.item_published_grida, null);
                ImageView image = (ImageView) v.findViewById(R.id.item_grida_image);
                image.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_addpic_unfocused));
                if (position == MAX_FILE_SIZE) {
                    image.setVisibility(View.GONE);
                }
            } else {
                v = View.inflate(mContext, R.layout.item_class_file_files, null);
                ImageView delete = (ImageView) v.findViewById(R.id.item_grida_bt_delete);
                ImageView image = (ImageView) v.findViewById(R.id.item_grida_image);
                TextView tvName = (TextView) v.findViewById(R.id.item_grida_tv_name);
                TextView tvSize = (TextView) v.findViewById(R.id.item_grida_tv_size);

                // This placeholder is replaced below by the icon for the file's type.
                image.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_addpic_unfocused));
                // Rebuilds "name.suffix" from the two parts that were split when the file was
                // picked.
                tvName.setText(mFilePathList.get(position).getName() + "." + mFilePathList.get(position).getSuffix());
                tvSize.setText(FileUtils.formatFileSize(mFilePathList.get(position).getSize()));

                // position is captured when the row is drawn. notifyDataSetChanged redraws every
                // row, so the remaining rows get new indices after a removal.
                delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mFilePathList.remove(position);
                        mAdpater.notifyDataSetChanged();
                    }
                });

                // The icon follows the Type set in onActivityResult. LINK, which is getFileType's
                // fallback, and any other value get the unknown-file icon.
                if (mFilePathList.get(position).getType() == Attachment.Type.DOC) {
                    image.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_file_doc));
                } else if (mFilePathList.get(position).getType() == Attachment.Type.PPT) {
                    image.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_file_ppt));
                } else if (mFilePathList.get(position).getType() == Attachment.Type.TXT) {
                    image.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_file_txt));
                } else if (mFilePathList.get(position).getType() == Attachment.Type.XLS) {
                    image.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_file_excel));
                } else if (mFilePathList.get(position).getType() == Attachment.Type.ZIP) {
                    image.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_file_rar));
                } else if (mFilePathList.get(position).getType() == Attachment.Type.PNG) {
                    image.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_file_image));
                } else if (mFilePathList.get(position).getType() == Attachment.Type.VIDEO) {
                    image.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_files_vedio));
                } else if (mFilePathList.get(position).getType() == Attachment.Type.PDF) {
                    image.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_file_pdf));
                } else {
                    image.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.file_icon_unknow));
                }
            }

            return v;
        }
    }

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Only the add tile reacts to taps; file rows are removed through their own delete
            // button.
            if (position == mFilePathList.size()) {
                chooseFiles();
            }
        }
    };

    private void chooseFiles() {
        Intent it = new Intent();
        it.setClass(this, FileExp.class);
        // The picker receives the limit as "max_count" and the number already chosen as "count".
        // "type_suff" is added only for opus results.
        it.putExtra("max_count", MAX_FILE_SIZE);
        it.putExtra("count", mFilePathList.size());
        if (isOpusResult) {
            String type_suff = "type_opus_result";
            it.putExtra("type_suff", type_suff);
        }
        // Request code 8 is the one that onActivityResult handles.
        startActivityForResult(it, 8);
    }

    private void uploadClick() {
        // With no files, it shows a warning and stays on the screen. Otherwise it uploads each
        // entry in order, opens the next screen with 5 when isOpusResult is set and 3 otherwise,
        // and finishes.
        if (CollectionUtils.isEmpty(mFilePathList)) {
            FoxToast.showWarning(this, R.string.classfile_select_no, Toast.LENGTH_SHORT);
            return;
        }
        for (ClassFilePathDTO classFilePathDTO : mFilePathList) {
            uploadFile(classFilePathDTO);
        }

        if (isOpusResult) {
            UIhelper.gotoClassFilesDown(this, 5);
        } else {
            UIhelper.gotoClassFilesDown(this, 3);
        }
        finish();
    }

    private void uploadFile(ClassFilePathDTO classFilePathDTO) {
        // The third argument is 0 here, while the picture screen passes 1.
        api.uploadOpus(isOpusResult, activityId, 0, classFilePathDTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case 8:
                // Returned paths arrive in the "list_data" string list. Null or empty entries are
                // skipped, and every other path is appended, so repeated picks add up and the same
                // path can appear twice.
                if (resultCode == RESULT_OK) {
                    List<String> list = intent.getStringArrayListExtra("list_data");
                    if (!CollectionUtils.isEmpty(list)) {
                        for (String filePath : list) {
                            if (!StringUtils.isEmpty(filePath)) {
                                ClassFilePathDTO classFilePathDTO = new ClassFilePathDTO();
                                String suffix = FileUtils.getExt(filePath);
                                File file = new File(filePath);
                                String name = file.getName();
                                // Only the last extension is dropped: "report.final.pdf" gives
                                // "report.final". A name with no "." is kept whole.
                                if (name.lastIndexOf(".") > (-1)) {
                                    name = name.substring(0, name.lastIndexOf("."));
                                }
                                // File.length() returns 0 for a file that does not exist, so such
                                // a path is listed with size 0.
                                long size = file.length();
                                classFilePathDTO.setPath(filePath);
                                classFilePathDTO.setSize(size);
                                classFilePathDTO.setName(name);
                                classFilePathDTO.setSuffix(suffix);
                                classFilePathDTO.setType(getFileType(suffix));
                                mFilePathList.add(classFilePathDTO);
                            }
                        }
                    }
                    // The grid is refreshed on every OK result, even when nothing was added.
                    mAdpater.notifyDataSetChanged();
                }
                break;
        }
    }

    private Attachment.Type getFileType(String suffix) {
        // Matching ignores case, so "PDF" and "pdf" both give PDF. All listed image extensions map
        // to PNG, and the listed audio and video extensions map to VIDEO. An unmatched suffix
        // gives LINK, and so does a null suffix, because equalsIgnoreCase(null) is false.
        if ("pdf".equalsIgnoreCase(suffix))
            return Attachment.Type.PDF;
        else if ("ppt".equalsIgnoreCase(suffix) || "pptx".equalsIgnoreCase(suffix))
            return Attachment.Type.PPT;
        else if ("xls".equalsIgnoreCase(suffix) || "xlsx".equalsIgnoreCase(suffix))
            return Attachment.Type.XLS;
        else if ("doc".equalsIgnoreCase(suffix) || "docx".equalsIgnoreCase(suffix))
            return Attachment.Type.DOC;
        else if ("txt".equalsIgnoreCase(suffix))
            return Attachment.Type.TXT;
        else if ("rar".equalsIgnoreCase(suffix) || "zip".equalsIgnoreCase(suffix))
            return Attachment.Type.ZIP;
        else if ("png".equalsIgnoreCase(suffix) || "gif".equalsIgnoreCase(suffix) || "bmp".equalsIgnoreCase(suffix) || "jpg".equalsIgnoreCase(suffix) || "jpeg".equalsIgnoreCase(suffix))
            return Attachment.Type.PNG;
        else if ("mp3".equalsIgnoreCase(suffix) || "mp4".equalsIgnoreCase(suffix) || "wav".equalsIgnoreCase(suffix) || "avi".equalsIgnoreCase(suffix) || "mov".equalsIgnoreCase(suffix) || "amv".equalsIgnoreCase(suffix)
                || "dmv".equalsIgnoreCase(suffix) || "wmv".equalsIgnoreCase(suffix) || "rmvb".equalsIgnoreCase(suffix) || "rm".equalsIgnoreCase(suffix) || "3gp".equalsIgnoreCase(suffix))
            return Attachment.Type.VIDEO;
        else
            return Attachment.Type.LINK;
    }
}
