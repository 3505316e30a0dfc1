package cn.com.belterix.onlinedisk.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.adapter.FileExpAdapter;
import cn.com.belterix.clover.view.FileExp;
import cn.com.belterix.clover.widget.FoxToast;

import com.torrevio.view.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Picks files of one kind from the phone's storage, whatever folder they are in: documents
 * (chooseFileType 0), music (1) or videos (2). Up to max_count less count (the files the caller
 * already has) can be picked; the paths go back as FileExp.FILES_DATA.
 */
public class ClassifyFileManagerActivity extends BaseActivity {

    public static final int TYPE_DOCUMENT = 0;
    public static final int TYPE_MUSIC = 1;
    public static final int TYPE_VIDEO = 2;

    private static final String[] DOCUMENT = {"doc", "docx", "ppt", "pptx", "xls", "xlsx", "pdf", "txt", "wps", "xps", "rar", "zip"};
    private static final String[] MUSIC = {"mp3", "wav", "wma", "amr", "aac", "m4a", "ogg", "flac"};
    private static final String[] VIDEO = {"mp4", "3gp", "avi", "rm", "rmvb", "flv", "mov", "wmv", "mkv"};
    /** How deep folders are searched under the storage root. */
    private static final int MAX_DEPTH = 6;

    private final List<File> files = new ArrayList<File>();
    private final ArrayList<String> selected = new ArrayList<String>();
    private FileExpAdapter adapter;
    private Button doneButton;
    private TextView emptyView;
    private int chooseFileType;
    private int count;
    private int maxCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_classify_file_manager);
        chooseFileType = getIntent().getIntExtra("chooseFileType", TYPE_DOCUMENT);
        count = getIntent().getIntExtra(FileExp.FILES_COUNT, 0);
        maxCount = getIntent().getIntExtra(FileExp.FILES_MAX_COUNT, 9);

        TextView title = (TextView) findViewById(R.id.header_title);
        if (chooseFileType == TYPE_MUSIC) {
            title.setText(R.string.classfile_tv_music);
        } else if (chooseFileType == TYPE_VIDEO) {
            title.setText(R.string.classfile_tv_video);
        } else {
            title.setText(R.string.classfile_tv_file);
        }
        findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        doneButton = (Button) findViewById(R.id.bt);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putStringArrayListExtra(FileExp.FILES_DATA, selected);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        emptyView = (TextView) findViewById(R.id.files_nofile);
        ListView listView = (ListView) findViewById(R.id.files_list);
        adapter = new FileExpAdapter(this, files, selected);
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                toggle(adapter.getItem(position));
            }
        });
        updateDoneButton();
        new ScanTask().execute();
    }

    private void toggle(File file) {
        String path = file.getAbsolutePath();
        if (selected.contains(path)) {
            selected.remove(path);
        } else if (count + selected.size() < maxCount) {
            selected.add(path);
        } else {
            FoxToast.showWarning(this, String.format(getString(R.string.choose_file_format), maxCount), Toast.LENGTH_SHORT);
        }
        adapter.notifyDataSetChanged();
        updateDoneButton();
    }

    private void updateDoneButton() {
        doneButton.setText(String.format(getString(R.string.files_checked_maxcount),
                count + selected.size(), maxCount));
    }

    private String[] suffixes() {
        if (chooseFileType == TYPE_MUSIC) {
            return MUSIC;
        } else if (chooseFileType == TYPE_VIDEO) {
            return VIDEO;
        }
        return DOCUMENT;
    }

    /** Whether the file is of the kind asked for, by its suffix. */
    static boolean matches(File file, String[] suffixes) {
        String name = file.getName().toLowerCase(Locale.ROOT);
        int dot = name.lastIndexOf('.');
        if (dot < 0) {
            return false;
        }
        String ext = name.substring(dot + 1);
        for (String s : suffixes) {
            if (s.equals(ext)) {
                return true;
            }
        }
        return false;
    }

    private static void scan(File dir, String[] suffixes, List<File> out, int depth) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isHidden() || !child.canRead()) {
                continue;
            }
            if (child.isDirectory()) {
                if (depth < MAX_DEPTH) {
                    scan(child, suffixes, out, depth + 1);
                }
            } else if (matches(child, suffixes)) {
                out.add(child);
            }
        }
    }

    private class ScanTask extends AsyncTask<Void, Void, List<File>> {
        @Override
        protected List<File> doInBackground(Void... params) {
            List<File> found = new ArrayList<File>();
            File root = Environment.getExternalStorageDirectory();
            if (root != null && root.exists()) {
                scan(root, suffixes(), found, 0);
            }
            // newest first
            Collections.sort(found, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    return Long.compare(b.lastModified(), a.lastModified());
                }
            });
            return found;
        }

        @Override
        protected void onPostExecute(List<File> result) {
            files.clear();
            files.addAll(result);
            adapter.notifyDataSetChanged();
        }
    }
}
