/*
 * Binds attachment entries loaded from AttachModel for a given ViewType into grid cells that show
 * an icon and a name, and forwards a tap on the icon to a registered listener with that entry's
 * id.
 */
package cn.com.belterix.clover.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.model.AttachModel;
import cn.com.belterix.clover.widget.ViewType;

public class AttachmentAdapter extends ArrayListAdapter<AttachModel.AttachMentBean>{
    private onAttachClickListener attachClickListener;
    public void setOnAttachClickListener (onAttachClickListener attachClickListener) {
        this.attachClickListener = attachClickListener;
    }

    public AttachmentAdapter(Activity context, ViewType type) {
        super(context);
        // Items are loaded once here; the adapter holds whatever list AttachModel returns for this
        // type.
        mList = new AttachModel().load(type);
    }

	public View getView(int position, View convertView, ViewGroup parent) {
    	if(convertView == null){
    		convertView = LayoutInflater.from(mContext).inflate(R.layout.item_attach_grid, null);
    	}
        final AttachModel.AttachMentBean bean = mList.get(position);
        ImageView attachIcon = (ImageView) convertView.findViewById(R.id.attach_icon);
        attachIcon.setImageResource(bean.getResId());
        // The listener is replaced on every bind, so a recycled cell reports the id of the entry
        // it now shows.
        convertView.findViewById(R.id.attach_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time, so it can be set after cells exist; with none
                // set, taps do nothing.
                if(attachClickListener != null) {
                    attachClickListener.onAttachClick(bean.getId());
                }
            }
        });
        TextView attachText = (TextView) convertView.findViewById(R.id.attach_text);
        attachText.setText(bean.getName());
        return convertView;
	}

    public interface onAttachClickListener {
        public void onAttachClick(int id);
    }
}
