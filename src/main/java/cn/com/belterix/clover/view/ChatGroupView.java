/*
 * Shows a group screen titled with the name of the ForumDTO passed in the launching intent. The
 * back arrow finishes the screen, and the header's right-hand text opens GroupInfoActivity for the
 * same group.
 */
package cn.com.belterix.clover.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.com.belterix.contact.bean.ForumDTO;
import cn.com.belterix.contact.group.GroupInfoActivity;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.daxing.clover.R;

import com.torrevio.view.FoxIocActivity;
import com.widget.RotateImageView;

public class ChatGroupView extends FoxIocActivity {

	private RotateImageView headerBack;
	private ForumDTO forumDTO;
	private HeaderView headerView;
	private TextView tvRightText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.char_group_layout);
        Bundle b = getIntent().getExtras();
        // The intent must carry a "ForumDTO" extra: without extras forumDTO stays null and the
        // getName() call below fails.
        if(b != null){
        	forumDTO = (ForumDTO) b.get("ForumDTO");
        }
        String name = forumDTO.getName();
		headerView = new HeaderView(this);
        headerView.onCreate(savedInstanceState);
        headerView.setTitle(name);
        headerBack = headerView.getRivBack();
        headerBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ChatGroupView.this.finish();
			}
		});
        tvRightText = headerView.getOperateTextView();
        tvRightText.setVisibility(View.VISIBLE);
        // The right-hand header text is hidden by default and is shown here as the group-info
        // link.
        tvRightText.setText(getResources().getString(R.string.view_title_group_info));
        tvRightText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ChatGroupView.this,GroupInfoActivity.class);
				Bundle b = new Bundle();
				// GroupInfoActivity reads the group under "key_forum_dto".
				b.putParcelable("key_forum_dto", forumDTO);
				intent.putExtras(b);
				startActivity(intent);
			}
		});
	}

	@Override
	public String getBeanLocation() {
		return "beans.xml";
	}

	@Override
	public Class<?> getViewClass() {
		return getClass();
	}

}
