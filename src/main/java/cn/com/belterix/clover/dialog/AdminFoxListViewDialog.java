/*
 * Deprecated list dialog for choosing notice recipients: teacher, student and parent role boxes,
 * plus a list of tag items whose first entry is tied to the teacher role. Callers build it with an
 * adapter and attach button and display listeners through the chaining setters. They call show to
 * start the loading spinner, then flush once the data is ready, so the handler stops the spinner,
 * refreshes the list and shows the stored title. The positive button reports the role flags and
 * the first item's selection through OnDialogDisplayListener.onDialogHide.
 */
package cn.com.belterix.clover.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.adapter.ListDialogAdapter;
import cn.com.belterix.clover.model.TagItem;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.daxing.clover.R;

import com.tools.PhoneUtils;
import cn.com.belterix.util.CollectionUtils;

import java.lang.ref.WeakReference;
import java.util.List;

@Deprecated
public class AdminFoxListViewDialog extends Dialog {

    /**
     * Created along with the dialog, so it binds to the looper of the constructing thread; a flush
     * sent from a worker thread is handled on that thread.
     */
    private MyHandler dialogHandler = new MyHandler(this);
    /**
     * Message code that flush sends and that MyHandler maps to loadDataSuccess.
     */
    public static final int VIEW_STATE_DATA_FLUSHED = 0;
    private Context context;
    private LinearLayout llDialog;
    private TextView tvTitle;
    private Button btnNegative;
    private Button btnPositive;
    private ListView lvContent;
    private CheckBox teacherBox;
    private CheckBox studentBox;
    private CheckBox parentBox;
    private CheckBox allBox;
    private CheckBox roleBox;
    private CheckBox receiverBox;
    /**
     * These flags mirror the teacher, parent and student boxes, and the positive button reads them
     * instead of the views.
     */
    private boolean hasTeacher = false;
    private boolean hasParent = false;
    private boolean hasStudent = false;
    /**
     * The final title, which reaches the title view only through loadDataSuccess or show(false).
     */
    private String title;
    private ListDialogAdapter adapter;
    private OnDialogDisplayListener onDialogDisplayListener;

    public interface OnDialogDisplayListener {
        /**
         * 对话框显示
         */
        void onDialogShow();

        /**
         * 对话框消失
         * 
         * @param hasTeacher
         * @param hasParent
         * @param hasStudent
         * @param cerfTeacherBox
         *            认证老师选择框
         */
        void onDialogHide(boolean hasTeacher, boolean hasParent, boolean hasStudent, boolean cerfTeacherBox);
    }

    private AdminFoxListViewDialog(Context context) {
        super(context, R.style.FoxDialog);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.admin_dialog_listview);
        this.context = context;
        llDialog = (LinearLayout) findViewById(R.id.dialog);
        tvTitle = (TextView) findViewById(R.id.dialog_title);
        btnNegative = (Button) findViewById(R.id.dialog_button_negative);
        btnPositive = (Button) findViewById(R.id.dialog_button_positive);
        lvContent = (ListView) findViewById(R.id.dialog_listview);

        teacherBox = (CheckBox) findViewById(R.id.notifacation_receiver_checkbox_teacher);
        studentBox = (CheckBox) findViewById(R.id.notifacation_receiver_checkbox_student);
        parentBox = (CheckBox) findViewById(R.id.notifacation_receiver_checkbox_parent);
        allBox = (CheckBox) findViewById(R.id.all_receiver_checkbox);
        roleBox = (CheckBox) findViewById(R.id.all_receiver_role_checkbox);
        receiverBox = (CheckBox) findViewById(R.id.all_receiver_grade_checkbox);

        // The dialog width is the window width less dialog_margin on each side, e.g. 1080 px with
        // a 24 px margin gives 1032 px; the cast requires an Activity context.
        int margin = context.getResources().getDimensionPixelSize(R.dimen.dialog_margin);
        int width = PhoneUtils.getWindowWidth((Activity) context) - margin * 2;
        llDialog.setLayoutParams(new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));

        ivLoading = (ImageView) findViewById(R.id.dialog_loading);
        animLoading = AnimationUtils.loadAnimation(context, R.anim.circle);

        // Both buttons start hidden, and each becomes visible only when its listener setter is
        // called.
        btnPositive.setVisibility(View.GONE);
        btnNegative.setVisibility(View.GONE);
        lvContent.setVisibility(View.VISIBLE);

        // The teacher role also enables or disables the first list item, whose selection the
        // positive button later reports as cerfTeacherBox.
        teacherBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                hasTeacher = isChecked;
                setItemEnabled(hasTeacher);
            }
        });
        
        studentBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                hasStudent = isChecked;
                
            }
        });
        
        parentBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                hasParent = isChecked;
               
            }
        });
        // Each box gets its own CheckListenner, which switches on the view id. Checking allBox
        // cascades to roleBox and receiverBox, and checking roleBox cascades to the three role
        // boxes.
        allBox.setOnCheckedChangeListener(new CheckListenner());
        roleBox.setOnCheckedChangeListener(new CheckListenner());
        receiverBox.setOnCheckedChangeListener(new CheckListenner());
     
    }
    
    private AdminFoxListViewDialog(Context context, int theme) {
        super(context, theme);
    }

    private AdminFoxListViewDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }
    

    /**
     * The resolved title is kept for later, while the title view shows the loading text until
     * flush runs.
     */
    public AdminFoxListViewDialog(Context context, int title, ListDialogAdapter adapter) {
        this(context, context.getString(title), adapter);
        tvTitle.setText(R.string.loading);

    }

    /**
     * With a null adapter the list stays empty, and the adapter steps in the other methods are
     * skipped.
     */
    public AdminFoxListViewDialog(Context context, String title, ListDialogAdapter adapter) {
        this(context);
        this.title = title;
        if (adapter != null) {
            this.adapter = adapter;
            lvContent.setAdapter(adapter);
        }
    }

    /**
     * The caller's listener runs first on every click, and the dialog is not dismissed here.
     * onDialogHide fires only when at least one role is checked; otherwise a warning toast
     * appears.
     */
    public AdminFoxListViewDialog setOnPositiveButtonClickListener(final DialogInterface.OnClickListener onPositiveButtonClickListener) {
        btnPositive.setVisibility(View.VISIBLE);
        btnPositive.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onPositiveButtonClickListener.onClick(AdminFoxListViewDialog.this, 0);
                if(hasParent == false && hasStudent == false && hasTeacher == false) {
                    FoxToast.showWarning(context, R.string.view_publish_no_roles, Toast.LENGTH_LONG);
                } else {
                    if (onDialogDisplayListener != null) {
                        boolean cerfTeacherBox = false;
                        if (adapter != null) {
                            // Item 0 must be a TagItem, and its selected state becomes
                            // cerfTeacherBox.
                            TagItem tagItem = (TagItem) adapter.getItem(0);
                            cerfTeacherBox = tagItem.isSelected();
                        }
                        onDialogDisplayListener.onDialogHide(hasTeacher, hasParent, hasStudent, cerfTeacherBox);
                    }
                }
            }
        });
        return this;
    }

    public AdminFoxListViewDialog setOnNegativeButtonClickListener(final DialogInterface.OnClickListener onNegativeButtonClickListener) {
        btnNegative.setVisibility(View.VISIBLE);
        btnNegative.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	// The dialog is hidden before the caller is notified, so the caller already sees
            	// it gone.
            	hide();
                onNegativeButtonClickListener.onClick(AdminFoxListViewDialog.this, 0);
            }
        });
        return this;
    }

    public BaseAdapter getAdapter() {
        return adapter;
    }

    private ImageView ivLoading;
    private Animation animLoading;

    /**
     * Reached through flush and the handler: it stops the spinner, refreshes the rows and replaces
     * the loading text with the stored title.
     */
    private void loadDataSuccess() {
        ivLoading.clearAnimation();
        ivLoading.setVisibility(View.GONE);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        tvTitle.setText(this.title);
    }

    public void showLoadingView() {
        ivLoading.setVisibility(View.VISIBLE);
        ivLoading.startAnimation(animLoading);
    }

    /**
     * This posts a message instead of touching views directly, so a worker thread can call it once
     * the data is loaded.
     */
    public void flush() {
        dialogHandler.sendEmptyMessage(VIEW_STATE_DATA_FLUSHED);
    }

    @Override
    public void show() {
        // The spinner keeps running until flush leads to loadDataSuccess, and onDialogShow fires
        // before the window appears.
        ivLoading.setVisibility(View.VISIBLE);
        ivLoading.startAnimation(animLoading);
        if (onDialogDisplayListener != null) {
            onDialogDisplayListener.onDialogShow();
        }
        super.show();
    }
    
    /**
     * With anim false the spinner is not started and the final title is shown at once.
     */
    public void show(boolean anim){
        if(anim){
            show();
        }else{
            tvTitle.setText(this.title);
            if (onDialogDisplayListener != null) {
                onDialogDisplayListener.onDialogShow();
            }
            super.show();
        }
    }

    public AdminFoxListViewDialog setOnDialogDisplayListener(OnDialogDisplayListener onDialogDisplayListener) {
        this.onDialogDisplayListener = onDialogDisplayListener;
        return this;
    }

    public void notifyDataSetChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        lvContent.setOnItemClickListener(onItemClickListener);
    }

    /**
     * Holds the dialog weakly so pending messages do not keep it alive; a message that finds it
     * collected is dropped.
     */
    static class MyHandler extends Handler {
        WeakReference<AdminFoxListViewDialog> reference;

        public MyHandler(AdminFoxListViewDialog activity) {
            reference = new WeakReference<AdminFoxListViewDialog>(activity);
        };

        @Override
        public void handleMessage(Message msg) {
            AdminFoxListViewDialog activity = reference.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case VIEW_STATE_DATA_FLUSHED: // 数据加载完成
                    activity.loadDataSuccess();
                    break;
            }
            super.handleMessage(msg);
        }
    };
    
    
    /**
     * Turning the teacher role off disables and deselects item 0. Turning it on re-enables the
     * item, and reselects it only if the grade box or allBox is already checked. Example: checking
     * allBox checks roleBox, which checks teacherBox; allBox already reads as checked at that
     * point, so item 0 is selected even before receiverBox is checked.
     */
    private void setItemEnabled(boolean enabled){
        if (adapter != null) {
            TagItem tagItem = (TagItem) adapter.getItem(0);
            if(tagItem != null) {
                tagItem.setEnabled(enabled);
                if(!enabled) {
                    tagItem.setSelected(enabled);
                } else if(enabled && (receiverBox.isChecked() || allBox.isChecked())) {
                    tagItem.setSelected(true);
                }
                adapter.notifyDataSetChanged();
            }
        }
        
    }
    
    /**
     * CompoundButton fires this only on a real change, so a cascade stops at any box that is
     * already in the requested state.
     */
    private class CheckListenner implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {
                case R.id.all_receiver_checkbox:
                    // roleBox is set before receiverBox, so the teacher cascade re-enables item 0
                    // before the grade box selects the enabled items.
                    roleBox.setChecked(isChecked);
                    receiverBox.setChecked(isChecked);
                    break;
                case R.id.all_receiver_role_checkbox:
                    teacherBox.setChecked(isChecked);
                    parentBox.setChecked(isChecked);
                    studentBox.setChecked(isChecked);
                    break;
                case R.id.notifacation_receiver_checkbox_teacher:
                    hasTeacher = isChecked;
                    setItemEnabled(hasTeacher);
                    break;
                case R.id.notifacation_receiver_checkbox_parent:
                    hasParent = isChecked;
                    break;
                case R.id.notifacation_receiver_checkbox_student:
                    hasStudent = isChecked;
                    break;
                // Only enabled items follow the grade box, so item 0 stays unselected while the
                // teacher role is off.
                case R.id.all_receiver_grade_checkbox: {
                    if (adapter != null) {
                        List<TagItem> list = adapter.getTagItems();
                        if (!CollectionUtils.isEmpty(list)) {
                            for (TagItem item : list) {
                                if (item.isEnabled())
                                    item.setSelected(isChecked);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        } 
    }
}
