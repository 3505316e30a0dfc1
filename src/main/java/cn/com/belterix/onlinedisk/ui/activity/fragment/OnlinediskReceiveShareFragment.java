/*
 * Hosts a received-shares page and a my-shares page in a view pager, with a my-files page placed
 * first in choice mode. The user switches pages only through the two tab labels. The header bar
 * toggles a multi-select edit mode: entering it hides the tabs and back button, tells the hosting
 * OnlinediskIndexActivity, and puts the current child page into edit mode, while cancelling
 * reverses each step. The download, resave, delete and share-cancel commands are forwarded to
 * whichever child currentPage names. currentPage is the state shared by the tab listeners, the
 * header listeners and these command methods.
 */
package cn.com.belterix.onlinedisk.ui.activity.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.widget.NoScrollViewPager;
import cn.com.belterix.onlinedisk.bean.ChooseBean;
import cn.com.belterix.onlinedisk.ui.activity.OnlinediskIndexActivity;
import cn.com.belterix.onlinedisk.ui.adapter.DiscoveryFragmentAdapter;

import com.torrevio.view.BaseFragment;
import com.widget.RotateImageView;

import java.util.ArrayList;
import java.util.List;

public class OnlinediskReceiveShareFragment extends BaseFragment {
    
    /**
     * Pager pages in display order. The tab listeners find a page's position with indexOf, so the
     * position shifts by one when the my-files page is present.
     */
    private List<Fragment> datas;
    private DiscoveryFragmentAdapter adapter;
    private Fragment receiveFragment;
    private Fragment shareFragment;
    /**
     * Read only by onKeyDown to decide which child receives the back key.
     */
    private Fragment currentFragment;
    
    private RotateImageView header_back;
    private TextView header_operate;
    private TextView header_cancel;
    private TextView header_title;
    private RotateImageView header_chooseall;
    /**
     * Read from the "choice_mode" argument, and decides whether the my-files page is added.
     */
    private boolean isChoiceMode;
    /**
     * Read from the arguments with a default of false, then copied into each child page's own
     * bundle.
     */
    private boolean isCloud;
    
    /**
     * 0 means the receive page and 1 means the share page. Every header and command branch tests
     * this value rather than the pager position.
     */
    private int currentPage = 0;
    @Bind(R.id.tv_receive_list)
    TextView tvReceiveList;
    @Bind(R.id.tv_share_list)
    TextView tvShareList;
    @Bind(R.id.view_pager)
    NoScrollViewPager viewPager;
    @Bind(R.id.ll_top)
    LinearLayout llTop;
    @Bind(R.id.my_file)
    TextView tvMyFile;
    
    @Override
    public View onCreateView(BaseFragment.BaseLayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(
                R.layout.fragment_onlinedisk_receive_share, null);
        // With no arguments, both flags stay false, so only the receive and share pages are built.
        Bundle arg = getArguments();
        if(arg!=null){
            isCloud = arg.getBoolean("isCloud", false);
            isChoiceMode = arg.getBoolean("choice_mode");
        }
        initViews(root);
        
        // Each child gets its own new Bundle holding only isCloud.
        receiveFragment = new OnlinediskReceiveFragment();
        Bundle b = new Bundle();
        b.putBoolean("isCloud", isCloud);
        receiveFragment.setArguments(b);
        shareFragment = new OnlinediskShareFragment();
        Bundle s = new Bundle();
        s.putBoolean("isCloud", isCloud);
        shareFragment.setArguments(s);
        
        datas = new ArrayList<Fragment>();
        // In choice mode the my-files page is inserted first, giving the order my-files, receive,
        // share. The tab clicks look up each page's position in datas, so currentPage (0 or 1)
        // still names receive or share.
        if(isChoiceMode){
            Fragment f = new OnlinediskMyFilesFragment();
            // The my-files page shares this fragment's arguments bundle, choice_mode included.
            f.setArguments(getArguments());
            datas.add(f);
            tvMyFile.setVisibility(View.VISIBLE);
        }
        datas.add(receiveFragment);
        datas.add(shareFragment);
        adapter = new DiscoveryFragmentAdapter(getActivity()
                .getSupportFragmentManager(), datas);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(currentPage);
        currentFragment = receiveFragment;
        tvReceiveList.setSelected(true);
        tvShareList.setSelected(false);
        
        return root;
    }
    
    private void initViews(View root){
        
        // Returning true consumes every touch, so swiping never changes page. Pages change only
        // through setCurrentItem calls from the tab clicks.
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        
        header_title = (TextView) root.findViewById(R.id.header_title);
        header_cancel = (TextView) root.findViewById(R.id.tv_back);
        header_back = (RotateImageView) root.findViewById(R.id.header_back);
        
        
        // The header_plus view is reused as the multi-select button, with the multi-choice icon.
        header_chooseall = (RotateImageView) root.findViewById(R.id.header_plus);
        header_chooseall.setImageResource(R.drawable.muti_choise);
        // Held final so the cancel listener can restore this title after edit mode.
        final String title = getString(R.string.online_disk_tab_share_record);
        header_chooseall.setVisibility(View.VISIBLE);
        // This listener uses header_operate, which is assigned further down. That works because
        // the click can only run after initViews has finished.
        header_chooseall.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                //多选时
                header_operate.setVisibility(View.VISIBLE);
                header_cancel.setVisibility(View.VISIBLE);
                header_chooseall.setVisibility(View.GONE);
                header_back.setVisibility(View.GONE);
                llTop.setVisibility(View.GONE);
                header_title.setText("已选0个");
                // The activity gets edit mode 1 for the receive page and 2 for the share page. For
                // any other currentPage, only the header changes.
                if(currentPage== 0){
                    ((OnlinediskIndexActivity)getActivity()).showEditModel(1);
                    ((OnlinediskReceiveFragment)receiveFragment).setEditModel();
                }
                if(currentPage== 1){
                    ((OnlinediskIndexActivity)getActivity()).showEditModel(2);
                    ((OnlinediskShareFragment)shareFragment).setEditModel();
                }
                
            }
        });
        header_cancel.setText("取消");
        // Undoes each header change from the multi-select click, then ends edit mode in the
        // activity and in the current child.
        header_cancel.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                header_operate.setVisibility(View.GONE);
                header_cancel.setVisibility(View.GONE);
                header_chooseall.setVisibility(View.VISIBLE);
                header_back.setVisibility(View.VISIBLE);
                llTop.setVisibility(View.VISIBLE);
                header_title.setText(title);
                ((OnlinediskIndexActivity)getActivity()).cancelEditModel();
                if(currentPage== 0){
                    ((OnlinediskReceiveFragment)receiveFragment).cancelEditModel();
                }else if(currentPage== 1){
                    ((OnlinediskShareFragment)shareFragment).cancelEditModel();
                   
                }
            }
        });
        header_title.setText(title);
        
        header_back.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        header_operate = (TextView) root.findViewById(R.id.header_operate);
        header_operate.setText("全选");
        header_operate.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // A fresh ChooseBean stays in use when currentPage is neither 0 nor 1, and the
                // header then shows its values.
                ChooseBean bean = new ChooseBean();
                if(currentPage== 0){
                    bean = ((OnlinediskReceiveFragment) receiveFragment).doChooseAll();
                }
                else if(currentPage== 1){
                    bean = ((OnlinediskShareFragment) shareFragment).doChooseAll();
                }
                // The child reports how many items are now selected and the label for the operate
                // button, for example toggling between select-all and deselect-all.
                header_title.setText("已选"+bean.count+"个");
                header_operate.setText(bean.status);
               
            }
        });
        
        tvReceiveList.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                tvReceiveList.setSelected(true);
                tvShareList.setSelected(false);
                // Gives position 1 when the my-files page is present and 0 otherwise. currentPage
                // is set to 0 in both cases.
                viewPager.setCurrentItem(datas.indexOf(receiveFragment));
                currentPage = 0;
                currentFragment = receiveFragment;
            }
        });
        tvShareList.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                tvReceiveList.setSelected(false);
                tvShareList.setSelected(true);
                // Gives position 2 in choice mode and 1 otherwise, while currentPage is always set
                // to 1.
                viewPager.setCurrentItem(datas.indexOf(shareFragment));
                currentPage = 1;
                currentFragment = shareFragment;
            }
        });
        
    }





    /** 子文件确认选择后 */
    public void updateTitleBySelect(int selected, int total) {
        // For example, 3 of 5 selected shows the check-all label and 5 of 5 shows the cancel-all
        // label. If selected is greater than total, the button text is left unchanged.
        header_title.setText("已选" + selected + "个");
        if (selected < total) {
            header_operate.setText(R.string.hw_check_all);
        } else if (selected == total) {
            header_operate.setText(R.string.cancle_choose_all);
        }
    }

   

    

    

    /**
     * Does the same header reset as the cancel button, but it does not call the activity's
     * cancelEditModel, and it reads the title from resources.
     */
    public void cancelEditModel() {
        header_operate.setVisibility(View.GONE);
        header_cancel.setVisibility(View.GONE);
        header_chooseall.setVisibility(View.VISIBLE);
        header_back.setVisibility(View.VISIBLE);
        llTop.setVisibility(View.VISIBLE);
        header_title.setText(getString(R.string.online_disk_tab_share_record));
        if(currentPage== 0){
            ((OnlinediskReceiveFragment)receiveFragment).cancelEditModel();
        }else if(currentPage== 1){
            ((OnlinediskShareFragment)shareFragment).cancelEditModel();
           
        }
    }

    /**
     * 保存到本地
     */
    public void doDownload() {
        // Only the receive and share pages can download. Any other currentPage value does nothing.
        if(currentPage== 0){
            ((OnlinediskReceiveFragment)receiveFragment).doDownload();
        }else if(currentPage== 1){
            ((OnlinediskShareFragment)shareFragment).doDownload();
           
        }
    }

    /**
     * 保存到网盘
     */
    public void doResave() {
        // Resave exists only for the receive page, so the call does nothing while the share page
        // is current.
        if(currentPage== 0){
            ((OnlinediskReceiveFragment)receiveFragment).doResave();
        }
    }

    /**
     * 删除
     */
    public void doDelete() {
        // Delete is likewise forwarded only to the receive page.
        if(currentPage== 0){
            ((OnlinediskReceiveFragment)receiveFragment).doDelete();
        }
    }

    /**
     * 取消分享
     */
    public void doShareCancel() {
        // Cancelling a share applies only to the share page, so the call does nothing on the
        // receive page.
        if(currentPage== 1){
            ((OnlinediskShareFragment)shareFragment).doShareCancel();
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the receive and share pages get KEYCODE_BACK, and only when currentFragment is one
        // of them. This method returns true for every key, including back, so the key never
        // reaches the default handling.
        if(keyCode==KeyEvent.KEYCODE_BACK){
            // The type test, rather than currentPage, picks the child. The child's own return
            // value is ignored.
            if(currentFragment instanceof OnlinediskReceiveFragment){
                ((OnlinediskReceiveFragment) currentFragment).onKeyDown(keyCode, event);
            }else if(currentFragment instanceof OnlinediskShareFragment){
                ((OnlinediskShareFragment) currentFragment).onKeyDown(keyCode, event);
            }
        }
        return true;
    }
}
