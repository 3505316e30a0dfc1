package cn.com.belterix.chat;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.chat.bean.XmppMsg;
import cn.com.belterix.chat.db.XmppDbTool;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.util.DateUtils;

import com.torrevio.view.BaseFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 聊天文件 -- the pictures and files sent in one chat, newest first, read from the chat history
 * kept on the phone. Arguments: "groupId" for a group chat (GroupInfoActivity) or "friendId"
 * for a chat with one person (PersonalInfoActivity). A tap opens a file already downloaded.
 */
public class ChatFilesFragment extends BaseFragment implements View.OnClickListener {

    private String groupId;
    private String friendId;

    private ListView listView;
    private TextView emptyTv;
    private final List<XmppMsg> files = new ArrayList<XmppMsg>();
    private FilesAdapter adapter;
    private BaseTask<Void, List<XmppMsg>> loadTask;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            groupId = args.getString("groupId");
            friendId = args.getString("friendId");
        }
    }

    @Override
    public View onCreateView(BaseLayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat_files, container);
        ((TextView) view.findViewById(R.id.chat_files_title)).setText(R.string.chat_files_title);
        view.findViewById(R.id.chat_files_back).setOnClickListener(this);
        listView = (ListView) view.findViewById(R.id.chat_files_list);
        emptyTv = (TextView) view.findViewById(R.id.chat_files_empty);
        adapter = new FilesAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                open(files.get(position));
            }
        });
        load();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (loadTask != null)
            loadTask.cancelTask();
    }

    private void load() {
        loadTask = new BaseTask<Void, List<XmppMsg>>() {
            @Override
            protected List<XmppMsg> doInBackground(Void... params) {
                try {
                    List<XmppMsg> list = XmppDbTool.getInstance(mContext).selectChatFiles(groupId, friendId);
                    return list == null ? new ArrayList<XmppMsg>() : list;
                } catch (Exception e) {
                    publishProgress(new HttpConnectException(e.getMessage()));
                }
                return null;
            }
        };
        loadTask.setTaskListener(new BaseTask.TaskListener<List<XmppMsg>>() {
            @Override
            public void onSuccess(List<XmppMsg> result) {
                files.clear();
                files.addAll(result);
                adapter.notifyDataSetChanged();
                emptyTv.setVisibility(files.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailed(HttpConnectException e) {
                emptyTv.setVisibility(View.VISIBLE);
            }
        });
        loadTask.asynExecute();
    }

    /** Opens the file with the app that shows its type; one not downloaded yet is told so. */
    private void open(XmppMsg msg) {
        String path = msg.getLocalPath();
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            FoxToast.showToast(getActivity(), R.string.chat_files_not_downloaded, Toast.LENGTH_SHORT);
            return;
        }
        String ext = MimeTypeMap.getFileExtensionFromUrl(path);
        String type = ext == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), type == null ? "*/*" : type);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            FoxToast.showToast(getActivity(), R.string.chat_files_no_app, Toast.LENGTH_SHORT);
        }
    }

    private static String nameOf(XmppMsg msg) {
        if (!TextUtils.isEmpty(msg.getName()))
            return msg.getName();
        String path = !TextUtils.isEmpty(msg.getLocalPath()) ? msg.getLocalPath() : msg.getSource();
        if (!TextUtils.isEmpty(path)) {
            int slash = path.lastIndexOf('/');
            return slash >= 0 ? path.substring(slash + 1) : path;
        }
        return msg.getMessage();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }
        return false;
    }

    private void goBack() {
        if (getActivity() != null)
            getActivity().getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.chat_files_back)
            goBack();
    }

    private class FilesAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return files.size();
        }

        @Override
        public Object getItem(int position) {
            return files.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_file, parent, false);
            }
            XmppMsg msg = files.get(position);
            ((TextView) convertView.findViewById(R.id.chat_file_name)).setText(nameOf(msg));
            String from = msg.getUserName() == null ? "" : msg.getUserName();
            String time = msg.getTranstime() == null ? "" : DateUtils.getDateToStr(msg.getTranstime().getTime());
            ((TextView) convertView.findViewById(R.id.chat_file_info)).setText(from + "  " + time);
            return convertView;
        }
    }
}
