/*
 * Shows the signed-in user's bound roles as a checkable list, and lets the user switch accounts or
 * add a binding. onCreateView builds the view and adapter once. userBindList then fetches the
 * roles in a background task, parses the JSON into RoleInfos and refills mDatas, which the
 * adapter, hasTeacherRole and onItemClick all read. Tapping a row is refused, leads to a relogin
 * prompt, or saves the switch target and broadcasts an account-transfer intent. When a fragment
 * started from the header returns RESULT_OK, the list is fetched again.
 */
package cn.com.belterix.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.account.api.RoleApi;
import cn.com.belterix.account.api.RoleApiImpl;
import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.task.DefaultFeedListener;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.SettingManager;
import cn.com.belterix.clover.entity.MsgResult;
import cn.com.belterix.clover.enums.AppType;
import cn.com.belterix.clover.enums.CustomVersion;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.contact.bean.ContactItem;

import com.google.gson.Gson;
import com.torrevio.view.BaseFragment;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RoleListFragent extends BaseFragment implements AdapterView.OnItemClickListener{
    /**
     * Localised role labels loaded in onCreate; the adapter puts them into the first placeholder
     * of each row's text.
     */
    private String teacher;
    private String parent;
    
    private ListView mListView;
    private QuickAdapter<RoleBean> mAdapter;
    /**
     * The adapter is built over this same list instance, so it must be cleared and refilled in
     * place rather than reassigned, or the adapter would keep showing the old list.
     */
    private List<RoleBean> mDatas = new ArrayList<>();
    View v;
    
    private AppContext app;
    /**
     * Current account, compared by id with each row to decide which radio button is checked.
     */
    ContactItem host;
    
    private SettingManager settting;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = AppContext.getInstance();
        settting = app.getSettingManager();
        
        teacher = app.getString(R.string.role_teacher);
        parent = app.getString(R.string.role_parent);
    }
    @Override
    public View onCreateView(BaseLayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        // The first call builds everything. Later calls reuse v and detach it from its old parent
        // first, because a view can have only one parent when it is returned again.
        if(v == null) {
            v = inflater.inflate(R.layout.single_listview, null);
            mListView = (ListView) v.findViewById(R.id.class_listview);
            mListView.setOnItemClickListener(this);
            mListView.setBackgroundColor(app.getResources().getColor(R.color.view_list_bg_color));
            mAdapter = new QuickAdapter<RoleBean>(getActivity(), R.layout.item_role_list, mDatas) {

                @Override
                protected void convert(BaseAdapterHelper helper,
                        RoleBean item) {
                    // Teacher rows name the school and other rows name the child. The exception is
                    // a parent row still under review (verify true), whose text uses only the
                    // parent label.
                    if("teacher".equals(item.role)){
                        if(item.verify){
                            helper.setText(R.id.roleDesTv, Html.fromHtml(getString(R.string.role_to_examine, teacher, item.schoolName)));
                        }else{
                            helper.setText(R.id.roleDesTv, Html.fromHtml(getString(R.string.role_des, teacher, item.schoolName)));
                        }
                    }else{
                        if(item.verify){
                            helper.setText(R.id.roleDesTv, Html.fromHtml(getString(R.string.to_examine, parent)));
                        }else{
                            helper.setText(R.id.roleDesTv, Html.fromHtml(getString(R.string.role_des, parent, item.childName)));
                        }
                    }
                    
                    // A row is checked only when its id equals the host id; with host id "42",
                    // only the row whose id is "42" shows a checked radio.
                    if(host.getId().equals(item.id)){
                        helper.setChecked(R.id.roleRd, true);
                    }else{
                        helper.setChecked(R.id.roleRd, false);
                    }
                }
            };
            mListView.setAdapter(mAdapter);
            
            userBindList();
            host = AppContext.getInstance().getHost();
            initHeader(v);
        }else{
            if(v.getParent() instanceof ViewGroup){
                ((ViewGroup)v.getParent()).removeAllViews();
            }
        }
        return v;
    }
    
    private void initHeader(View v){
        ((TextView)v.findViewById(R.id.header_title)).setText(R.string.my_role);
        v.findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
               getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        
        View plus = v.findViewById(R.id.header_plus);
        // The add button is made visible and clickable only for builds other than CHANGYAN;
        // otherwise it keeps its layout visibility and has no handler.
        if(Constants.SCHOOL_TYPE != CustomVersion.CHANGYAN){
            plus.setVisibility(View.VISIBLE);
            plus.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    AssociaParentFragment fragment = null;
                    // The mode passed on depends on the loaded list: 2 when no teacher role is
                    // bound, 3 when one is. The new fragment targets this one so its result comes
                    // back to onActivityResult.
                    if (!hasTeacherRole()) {
                        fragment = AssociaParentFragment.newInstance(2);
                    } else {
                        fragment = AssociaParentFragment.newInstance(3);
                    }
                    fragment.setTargetFragment(RoleListFragent.this);
                    UIhelper.addFragmentToStack(getActivity(), fragment);
                }
            });
        }
    }
    
    /**
     * Scans only the currently loaded roles; before the first fetch finishes the list is empty and
     * this returns false.
     */
    private boolean hasTeacherRole() {
        for (RoleBean bean : mDatas) {
            if ("teacher".equals(bean.role))
                return true;
        }
        return false;
    }
    
    private void userBindList(){
        BaseTask<Void, RoleInfos> mTask = new BaseTask<Void, RoleInfos>(){

            @Override
            protected RoleInfos doInBackground(Void... params) {
                RoleApi service = new RoleApiImpl();
                RoleInfos infos = null;
                try {
                    // Any failure in the request or in parsing is reported through publishProgress
                    // as an HttpConnectException, and null is returned.
                    String result = service.userBindList(mContext);
                    infos = new Gson().fromJson(result, RoleInfos.class);
                } catch (Exception e) {
                    publishProgress(new HttpConnectException(e.getMessage()));
                }
                return infos;
            }
            
        };
        
        mTask.setFeedListener(new DefaultFeedListener(getActivity().getWindow().getDecorView()));
        mTask.setTaskListener(new BaseTask.TaskListener<RoleInfos>() {
            @Override
            public void onSuccess(RoleInfos result) {
                // A successful response replaces the whole list and refreshes the adapter; an
                // unsuccessful one keeps the old rows and shows the server's message.
                if(result.isSuccess()){
                    mDatas.clear();
                    mDatas.addAll(result.list);
                    mAdapter.notifyDataSetChanged();
                }else{
                    FoxToast.showToast(getActivity(), result.getMsg(), Toast.LENGTH_SHORT);
                }
            }
            @Override
            public void onFailed(HttpConnectException exception) {
                FoxToast.showToast(getActivity(), R.string.ex_login_failed_server_not_response, Toast.LENGTH_SHORT);
            }
        });
        mTask.execute();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Order matters: rows still under review are rejected first, then a tap on the current
        // account does nothing, and only after that do the app-type rules apply.
        RoleBean rb = (RoleBean) parent.getAdapter().getItem(position);
        if(rb.verify){
            FoxToast.showWarning(getActivity(), R.string.warn_school_need_review, Toast.LENGTH_SHORT);
            return ;
        }
        
        if(app.getHost().getId().equals(rb.id)){
            return;
        }
        
        // In non-NORM builds only parent roles switch in place: a teacher row asks for relogin
        // with code 4, and any other non-parent role with 6. In NORM builds a parent row asks for
        // relogin with code 5, while other roles pass through.
        if(Constants.DEVICE_APP_ROLE != AppType.NORM){
            if(!"parent".equals(rb.role)){
                UIhelper.showReloginTips(getActivity(), "teacher".equals(rb.role) ? 4 : 6);
                return;
            }
        }else{
            if("parent".equals(rb.role)){
                UIhelper.showReloginTips(getActivity(), 5);
                return;
            }
        }
        
        // Stores the current account id as login status and the target username under
        // key_transname before broadcasting, so the receiver can read both. setPackage limits
        // delivery to this app.
        settting.saveLoginStatus(app.getHost().getId());
        settting.putConfig("key_transname", rb.username);
        Intent intent = new Intent("cn.com.belterix.ACCOUNT_TRANS");
        intent.setPackage(app.getPackageName());
        getActivity().sendBroadcast(intent);//通知切换
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, including a cancel, leaves the list unchanged.
        if(resultCode == Activity.RESULT_OK){
            //刷新绑定列表
            userBindList();
        }
    }
    
    
    /**
     * Gson target for the bind-list response: list holds the rows, and the success flag and
     * message come from MsgResult.
     */
    class RoleInfos extends MsgResult{
        List<RoleBean> list;
    }
    
    /**
     * Gson fills these fields by their JSON names. role is compared with "teacher" and "parent",
     * id is compared with the host id, and username becomes the switch target.
     */
    static class RoleBean implements Serializable{
        private static final long serialVersionUID = 1L;
        String id;
        String role;
        boolean verify;
        String childName;
        String name;
        String schoolName;
        String username;
    }

    /**
     * Back pops this fragment and reports the key as handled; all other keys return false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isConsumed = false;
        if(keyCode == KeyEvent.KEYCODE_BACK){
            getActivity().getSupportFragmentManager().popBackStack();
            isConsumed = true;
        }
        return isConsumed;
    }
    
}
