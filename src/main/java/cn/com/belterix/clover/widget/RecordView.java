/*
 * Voice-record widget that inflates record_widgt into itself and forwards taps on its voice area
 * and delete button to a RecordListener as start and delete events. It also exposes the voice
 * icon's background animation and a length label for the caller to drive.
 */
package cn.com.belterix.clover.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.belterix.clover.R;

public class RecordView extends RelativeLayout {

	private RecordListener listener;
	private View voice;
	private View delete;
	private ImageView ivVoiceIcon;
	private TextView tvVoiceLength;

	public void setListener(RecordListener listener) {
		this.listener = listener;
	}

	public RecordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public void setVoiceLength(String str) {
		tvVoiceLength.setText(str);
	}

	/**
	 * Throws ClassCastException if the icon background is not an AnimationDrawable; starting and
	 * stopping it is left to the caller.
	 */
	public AnimationDrawable getAnimationDrawable() {
		return (AnimationDrawable) ivVoiceIcon.getBackground();
	}

	public void hideDeleteBtn() {
		delete.setVisibility(View.GONE);
	}

	private void init() {
		View.inflate(getContext(), R.layout.record_widgt, this);
		voice = findViewById(R.id.view_voice_records);
		// The listener is checked at click time, so it may be set after construction or cleared
		// with null.
		voice.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.onRecordStart();
			}
		});
		delete = findViewById(R.id.view_tweet_publish_voice_delete);
		delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.onRecordDelete();
			}
		});
		ivVoiceIcon = (ImageView) findViewById(R.id.view_tweet_publish_voice_icon);
		tvVoiceLength = (TextView) findViewById(R.id.view_tweet_publish_voice_length);
	}

	public interface RecordListener {
		void onRecordStart();

		void onRecordDelete();
	}
}
