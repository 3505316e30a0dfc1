/*
 * Drives a bottom tab bar in which each child of the LinearLayout is a FrameLayout holding a
 * Button, and tapping a button shows the matching fragment in the content container while hiding
 * the others. The constructor adds the first fragment and, for teachers outside the DAXING build,
 * hides the second button. It then retitles the second button by host type and registers itself as
 * click listener on every button. onClick maps the tapped button's position to a fragment index,
 * pauses the shown fragment, adds or resumes the target, calls showTab and recolours all buttons.
 * currentTab and curIndex both hold fragment indices, not button positions.
 */
package cn.com.belterix.clover.adapter;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.enums.CustomVersion;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.util.CollectionUtils;

import com.torrevio.view.BaseFragment;

import java.util.List;

/**
 * LinearLayout页面控制器
 */
public class FragmentTabAdapter implements View.OnClickListener {
	private List<BaseFragment> fragments; // 一个tab页面对应一个Fragment
	private int fragmentContentId; // Fragment内容替换区域id
	private int currentTab; // 当前Tab页面索引
	private LinearLayout linearGroup; // tab按钮容器
	/**
	 * Icon resource ids per button position, green for the selected button and black for the
	 * others, filled by initResources; with five slots the bar can have at most five buttons.
	 */
	private int[] drawablegreenIcons = new int[5];
	private int[] drawableblackIcons = new int[5];
	private OnRgsExtraCheckedChangedListener onRgsExtraCheckedChangedListener; // 用于切换成功后通知调用者
	OnDoubleClickLister doubleClick;
	private boolean isTeacher;
	/**
	 * Fragment index chosen by the last tab switch in onClick; the double-click check converts it
	 * back to a button position.
	 */
	int curIndex=0;
	/**
	 * 切换成功通知
	 */
	public interface OnRgsExtraCheckedChangedListener {
		/**
		 * Called after a switch with the button id and the fragment index; for a JXT teacher's
		 * third button it is called instead of a switch, with the button position.
		 */
		public void OnRgsExtraCheckedChanged(LinearLayout layout, int checkedId,
				int index);
		/**
		 * Called with the tapped button id after the old fragment is paused and before the switch
		 * is committed.
		 */
		public void onPreChecked(int checkId);
	}
	
	private FragmentManager fm;
	private FragmentActivity fragmentActivity;

	/**
	 * 构造方法
	 * 
	 * @param fragmentActivity
	 * @param fragments
	 *            Fragment集合
	 * @param fragmentContentId
	 *            Fragment内容填充区域
	 * @param linearGroup
	 *            tab页
	 */
	public FragmentTabAdapter(FragmentActivity fragmentActivity,
			List<BaseFragment> fragments, int fragmentContentId,
			LinearLayout linearGroup) {
		this.fragments = fragments;
		this.linearGroup = linearGroup;
		this.fragmentActivity = fragmentActivity;
		this.fragmentContentId = fragmentContentId;
		fm = fragmentActivity.getSupportFragmentManager();
		// Clears the list returned by getFragments, when it is non-empty, before the first
		// fragment is added.
		if (!CollectionUtils.isEmpty(fm.getFragments())) {
			fm.getFragments().clear();
		}

		FragmentTransaction ft = fm.beginTransaction();
		// The fragment list must not be empty; fragment 0 is shown first, matching currentTab's
		// starting value of 0.
		ft.add(fragmentContentId, fragments.get(0));
		ft.commitAllowingStateLoss();
		// isTeacher must be read before initResources, which branches on it for the JXT build.
		isTeacher = AppContext.getInstance().getHost().isTeacher();
		initResources();
		// With the second button hidden, fragment indices run one behind button positions from the
		// third button on, and onClick shifts them to match.
		if (isTeacher&&Constants.SCHOOL_TYPE!=CustomVersion.DAXING) {
			linearGroup.getChildAt(1).setVisibility(View.GONE);
		}
		
		// Every child must be a FrameLayout whose first child is a Button, or the casts throw.
		for (int i = 0; i < linearGroup.getChildCount(); i++) {
			FrameLayout layout = (FrameLayout)linearGroup
					.getChildAt(i);
			changeTitleByRole(i, (Button) layout.getChildAt(0));
			layout.getChildAt(0).setOnClickListener(this);
		}

	}
	
	/**
	 * For builds other than JXT, all roles share one icon order. For JXT teachers, slot 2 gets no
	 * green icon. For other JXT users, the first two icons are swapped and slot 3 reuses the app
	 * icon.
	 */
	private void initResources() {
		if (Constants.SCHOOL_TYPE != CustomVersion.JXT) {
			drawablegreenIcons[0] = R.drawable.ic_interaction_c;
			drawablegreenIcons[1] = R.drawable.ic_classroom_c;
			drawablegreenIcons[2] = R.drawable.ic_app_c;
			drawablegreenIcons[3] = R.drawable.ic_tab_contact_c;
			drawablegreenIcons[4] = R.drawable.ic_me_c;
			
			drawableblackIcons[0] = R.drawable.ic_interaction_n;
			drawableblackIcons[1] = R.drawable.ic_classroom_n;
			drawableblackIcons[2] = R.drawable.ic_app_n;
			drawableblackIcons[3] = R.drawable.ic_tab_contact_n;
			drawableblackIcons[4] = R.drawable.ic_me_n;
		} else {
			if (isTeacher) {
				drawablegreenIcons[0] = R.drawable.ic_interaction_c;
				drawablegreenIcons[1] = R.drawable.ic_classroom_c;
				// The JXT teacher's third button is never recoloured in onClick, so this 0 is
				// never passed to ChangButtonState.
				drawablegreenIcons[2] = 0;
				drawablegreenIcons[3] = R.drawable.ic_tab_contact_c;
				drawablegreenIcons[4] = R.drawable.ic_me_c;
				
				drawableblackIcons[0] = R.drawable.ic_interaction_n;
				drawableblackIcons[1] = R.drawable.ic_classroom_n;
				drawableblackIcons[2] = R.drawable.ic_app_n;
				drawableblackIcons[3] = R.drawable.ic_tab_contact_n;
				drawableblackIcons[4] = R.drawable.ic_me_n;
			} else {
				drawablegreenIcons[0] = R.drawable.ic_classroom_c;
				drawablegreenIcons[1] = R.drawable.ic_interaction_c;
				drawablegreenIcons[2] = R.drawable.ic_app_c;
				drawablegreenIcons[3] = R.drawable.ic_app_c;
				drawablegreenIcons[4] = R.drawable.ic_me_c;
				
				drawableblackIcons[0] = R.drawable.ic_classroom_n;
				drawableblackIcons[1] = R.drawable.ic_interaction_n;
				drawableblackIcons[2] = R.drawable.ic_app_n;
				drawableblackIcons[3] = R.drawable.ic_app_n;
				drawableblackIcons[4] = R.drawable.ic_me_n;
			}
		}
	}
	
	/**
	 * Only the second button is retitled: host types 4 and 6 get st_classroom, 5 gets
	 * pa_classroom, and any other type keeps the layout's text.
	 */
	private void changeTitleByRole(int i, Button btn) {
		int role = AppContext.getInstance().getHost().getType();
		if (i == 1) {
			switch (role) {
			case 4:
			case 6:
				btn.setText(R.string.st_classroom);
				break;
			case 5:
				btn.setText(R.string.pa_classroom);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 动态选中底部Tab
	 * @param index
	 */
	@SuppressLint("NewApi")
	public void toPage(int index) {
		// Takes a button position, not a fragment index; callOnClick runs onClick as a tap would,
		// so the double-click check and the index mapping both apply.
		FrameLayout layout = (FrameLayout) linearGroup.getChildAt(index);
		Button bt = (Button) layout.getChildAt(0);
		if(bt != null) bt.callOnClick(); 
	}
	
	public void setDoubleClickListener(OnDoubleClickLister doubleClick){
		this.doubleClick = doubleClick;

	}

	@Override
	public void onClick(View v) {
		// A tap on the tab already shown is reported as a double click and switches nothing. For
		// example, a teacher outside DAXING with curIndex 2 is compared against child 3.
		if(currentTab<5 && curIndex>=0 && curIndex<linearGroup.getChildCount()){
			int ccindex = curIndex;
			if (Constants.SCHOOL_TYPE != CustomVersion.DAXING && isTeacher && curIndex>=1) {
				ccindex = curIndex +1;
			}
		
			FrameLayout layout = (FrameLayout)linearGroup
						.getChildAt(ccindex);
		
			if(layout.getChildAt(0).getId() == v.getId()){
				if(doubleClick!=null){
					doubleClick.onDoubleClick(v, curIndex);
				}
				return;
			}
		}
		// Otherwise every button is visited: the tapped one switches its fragment and turns green,
		// and the rest turn black.
		for (int i = 0; i < linearGroup.getChildCount(); i++) {
			FrameLayout layout = (FrameLayout)linearGroup
					.getChildAt(i);
			if (layout.getChildAt(0).getId() == v.getId()) {
				// For a JXT teacher the third button only notifies the listener and ends the loop;
				// buttons before it are already black and those after it keep their colours.
				if (i == 2 && isTeacher && Constants.SCHOOL_TYPE == CustomVersion.JXT) {
					if (onRgsExtraCheckedChangedListener != null) {
						onRgsExtraCheckedChangedListener
						.OnRgsExtraCheckedChanged(linearGroup,
						                          v.getId(), i);
					}
					break;
				} else {
					// With the second button hidden, button 3 maps to fragment 2; otherwise the
					// position is used as is.
					if (Constants.SCHOOL_TYPE != CustomVersion.DAXING && isTeacher && i > 1) {
						curIndex = i -1;
					} else {
						curIndex = i;
					}
				}
				Fragment fragment = fragments.get(curIndex);
				FragmentTransaction ft = obtainFragmentTransaction(curIndex);
				// currentTab still names the old fragment here because only showTab updates it, so
				// the old fragment is paused before the new one is shown.
				getCurrentFragment().onPause();
				if (onRgsExtraCheckedChangedListener != null) {
					onRgsExtraCheckedChangedListener.onPreChecked(v.getId());
				}
				// A fragment already added is resumed directly; otherwise it is added to the
				// container in ft.
				if(fragment.isAdded()){
					 fragment.onResume();
				 }else{
					 ft.add(fragmentContentId, fragment);
				 }
				// showTab commits its own show and hide transactions and sets currentTab; ft,
				// which carries any add, is committed after it.
				showTab(curIndex);

				ft.commitAllowingStateLoss();
				// 切换成功通知调用者
				if (onRgsExtraCheckedChangedListener != null) {
					onRgsExtraCheckedChangedListener
							.OnRgsExtraCheckedChanged(linearGroup, v.getId(),
							                          curIndex);
				}
				
 				// Icons are picked by button position i, not by the fragment index.
 				ChangButtonState((Button) layout.getChildAt(0),
 						fragmentActivity.getResources().getColor(R.color.green), drawablegreenIcons[i]);
			} else {
				if (!(Constants.SCHOOL_TYPE == CustomVersion.JXT && i == 2 && isTeacher)) {
					ChangButtonState((Button) layout.getChildAt(0),
								fragmentActivity.getResources().getColor(R.color.black), drawableblackIcons[i]);
				}
				
			}
		}

	}

	/*
	 * 切换按钮的字体颜色和顶部图标 colorState:字体颜色 drawableTop:顶部图标
	 */
	private void ChangButtonState(Button bt,int colorState, int drawableTop) {


		// The new icon copies the bounds of the button's current top drawable, so each button must
		// already have a top compound drawable.
		Drawable drawable = fragmentActivity.getResources().getDrawable(drawableTop);
		drawable.setBounds(bt.getCompoundDrawables()[1].copyBounds());
		bt.setCompoundDrawables(null, drawable, null, null);
		bt.setTextColor(colorState);
	}

	/**
	 * 切换tab
	 * 
	 * @param idx
	 */
	private void showTab(int idx) {
		// One transaction per fragment shows the fragment at idx and hides every other one.
		for (int i = 0; i < fragments.size(); i++) {
			Fragment fragment = fragments.get(i);
			FragmentTransaction ft = obtainFragmentTransaction(idx);

			if (idx == i) {
				ft.show(fragment);
			} else {
				ft.hide(fragment);
			}
			ft.commitAllowingStateLoss();
		}
		currentTab = idx; // 更新目标tab为当前tab
	}

	/**
	 * 获取一个FragmentTransaction
	 * 
	 * @param index
	 * @return
	 */
	private FragmentTransaction obtainFragmentTransaction(int index) {
		// The index is not used; each call starts a new transaction on the activity's fragment
		// manager.
		return fm.beginTransaction();
	}

	public Fragment getCurrentFragment() {
		// Returns the fragment last passed to showTab, or fragment 0 before any switch.
		return fragments.get(currentTab);
	}

	public void setOnRgsExtraCheckedChangedListener(
			OnRgsExtraCheckedChangedListener onRgsExtraCheckedChangedListener) {
		this.onRgsExtraCheckedChangedListener = onRgsExtraCheckedChangedListener;
	}
	
	/**
	 * Receives the tapped view and the fragment index when the shown tab is tapped again.
	 */
	public interface OnDoubleClickLister{
		public void onDoubleClick(View v,int curIndex);
	}
	

}
