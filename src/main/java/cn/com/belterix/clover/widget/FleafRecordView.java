/*
 * A voice-recording panel that leads the user through start, pause, continue, stop and cancel by
 * swapping the click listeners on its buttons. openRecord shows the panel and arms the talk
 * button, and each state listener installs the next one: talk taps alternate StartStatus and
 * PauseStatus, the remove button cancels only while recording, and the end button appears only
 * while paused. Ending runs stop, which hands id, path and duration to the RecordListener and
 * drops the recorder. resert puts every control back to its idle look and hides the whole view.
 */
package cn.com.belterix.clover.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.common.FleafMediaRecorder;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.util.StringUtils;

public class FleafRecordView extends RelativeLayout {

    private View recordPanel;
    
    private Button endRecording;
    private Button removeRecording;

    private TextView rivPressToTalk;

    private ImageView ivRecordEffect;
    
    private View vRecordWidgets;

    private String path;
    private String id;

    private FleafMediaRecorder mRecorder;

    private RecordListener mRecordListener;

    public FleafRecordView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public FleafRecordView(Context context) {
        super(context);
        init(context, null);
    }

    public FleafRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Attribute index 0 of the styleable is read as a pixel size and becomes the panel's bottom
     * padding; without attributes the padding is 0.
     */
    private void init(Context context, AttributeSet attrs) {
        int offert = 0;
        if (null != attrs) {
            TypedArray typed = context.obtainStyledAttributes(attrs, R.styleable.FleafRecordView);
            offert = typed.getDimensionPixelSize(0, 0);
            typed.recycle();
        }
        // Inflating with this view as root attaches the layout to it and returns it, so the
        // lookups below search its own children.
        View parent = View.inflate(getContext(), R.layout.view_record_layout, this);
        recordPanel = parent.findViewById(R.id.recordPanel);
        recordPanel.setPadding(0, 0, 0, offert);
        rivPressToTalk = (TextView) parent.findViewById(R.id.view_note_publish_press_to_talk);
        ivRecordEffect = (ImageView) parent.findViewById(R.id.recorder_bmp);
        endRecording = (Button) parent.findViewById(R.id.confim_to_end_recording);
        removeRecording = (Button) parent.findViewById(R.id.remove_recording);
        vRecordWidgets = parent.findViewById(R.id.recorder_box);
        // A tap on the panel closes the view until recording starts, when StartStatus removes this
        // listener.
        recordPanel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                resert();
            }
        });
        setEnabled(false);
    }

    public void openRecord() {
        // A recorder that already exists is reset and keeps its earlier id and path. A new id and
        // .amr path are generated only when there is no recorder; stop nulls it after a completed
        // recording, and releaseRecord nulls it only while it is recording.
        if (null != mRecorder) {
            mRecorder.resertMediaRecord();
        } else {
            id = StringUtils.getUUID();
            path = StringUtils.concat(new String[] {
                Constants.buildFilePath(), id, ".amr"
            });
            mRecorder = new FleafMediaRecorder(ivRecordEffect, path);
        }
        // The talk button is rearmed on every open, since StopStatus clears its listener and
        // resert leaves it untouched.
        setVisibility(View.VISIBLE);
        rivPressToTalk.setOnClickListener(new StartStatus());
    }

    public void setRecordListener(RecordListener mRecordListener) {
        this.mRecordListener = mRecordListener;
    }

    /**
     * Always reports the back key as handled, even when the panel was already hidden, and leaves
     * the recorder untouched.
     */
    public boolean onkeyBackDown() {
        resert();
        return true;
    }

    /**
     * Failures while stopping only show a short warning, and the panel is reset and hidden in
     * every case.
     */
    public void releaseRecord() {
        try {
            if (null != mRecorder) {
                if (mRecorder.isRecording()) {
                    mRecorder.stop();
                    mRecorder.onDestroy();
                    mRecorder = null;
                }
            }
        } catch (Exception e) {
            FoxToast.showWarning(getContext(), e.getMessage(), Toast.LENGTH_SHORT);
        }
        resert();
    }

    /**
     * Duration is read after stopping and before onDestroy, and the listener runs before the
     * recorder is released; any exception goes to onFailed instead, and the panel hides either
     * way.
     */
    private void stop() {
        try {
            if (null != mRecorder) {
                mRecorder.stop();
                long mediaLength = mRecorder.getRecordDuration();
                if (null != mRecordListener) {
                    mRecordListener.onRecordComplete(id, path, mediaLength);
                }
                mRecorder.onDestroy();
                mRecorder = null;
            }
        } catch (Exception e) {
            onFailed(e.getMessage());
        }
        resert();
    }

    /**
     * The panel is hidden first so the UI is idle even if cancel throws; a failure inside cancel
     * replaces the original message in the warning.
     */
    private void onFailed(String errorMsg) {
        resert();
        try {
            mRecorder.cancel();
            FoxToast.showWarning(getContext(), errorMsg, Toast.LENGTH_SHORT);
        } catch (Exception e) {
            FoxToast.showWarning(getContext(), e.getMessage(), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Does not touch the recorder or the talk button's listener.
     */
    private void resert() {
        Drawable voiceImage = getResources().getDrawable(R.drawable.btn_press_to_talk);
        rivPressToTalk.setCompoundDrawablesWithIntrinsicBounds(null, voiceImage, null, null);
        rivPressToTalk.setText(R.string.widget_chat_input_press_to_record);
        vRecordWidgets.setVisibility(View.GONE);
        endRecording.setVisibility(GONE);
        removeRecording.setVisibility(GONE);
        setVisibility(View.GONE);
    }

    /**
     * While paused, remove is withdrawn and end is offered with StopStatus; the next talk tap
     * resumes through StartStatus.
     */
    private class PauseStatus implements OnClickListener {
        @Override
        public void onClick(View v) {
            Drawable voiceImage = getResources().getDrawable(R.drawable.btn_press_to_talk);
            rivPressToTalk.setCompoundDrawablesWithIntrinsicBounds(null, voiceImage, null, null);
            rivPressToTalk.setText(R.string.widget_chat_input_continue_record);
            rivPressToTalk.setOnClickListener(new StartStatus());
            removeRecording.setVisibility(View.GONE);
            removeRecording.setOnClickListener(null);
            endRecording.setVisibility(View.VISIBLE);
            endRecording.setOnClickListener(new StopStatus());
            vRecordWidgets.setVisibility(View.GONE);
            mRecorder.pause();
        }
    }

    /**
     * Removing the panel's listener stops a stray tap from hiding the view mid-recording; if start
     * throws, onFailed hides the panel and cancels.
     */
    private class StartStatus implements OnClickListener {
        @Override
        public void onClick(View v) {
            Drawable voiceImage = getResources().getDrawable(R.drawable.btn_press_to_end_talk);
            rivPressToTalk.setCompoundDrawablesWithIntrinsicBounds(null, voiceImage, null, null);
            rivPressToTalk.setText(R.string.widget_chat_input_press_end_record);
            rivPressToTalk.setOnClickListener(new PauseStatus());
            vRecordWidgets.setVisibility(View.VISIBLE);
            removeRecording.setVisibility(View.VISIBLE);
            removeRecording.setOnClickListener(new CancelClickListener());
            endRecording.setVisibility(View.GONE);
            endRecording.setOnClickListener(null);
            recordPanel.setOnClickListener(null);
            try {
                mRecorder.start();
            } catch (Exception e) {
                onFailed(e.getMessage());
            }
        }
    }

    /**
     * Listeners are cleared before stopping so a second tap cannot run stop twice for the same
     * recording.
     */
    private class StopStatus implements OnClickListener {
        @Override
        public void onClick(View v) {
            rivPressToTalk.setOnClickListener(null);
            endRecording.setOnClickListener(null);
            stop();
            resert();
        }
    }

    /**
     * The panel is hidden before cancelling so it closes even when cancel throws; mRecorder is
     * kept, not nulled.
     */
    private class CancelClickListener implements android.view.View.OnClickListener {
        @Override
        public void onClick(View v) {
            resert();
            try {
                mRecorder.cancel();
            } catch (Exception e) {
                FoxToast.showWarning(getContext(), e.getMessage(), Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * mediaLength is the value getRecordDuration gave for the finished file at path.
     */
    public interface RecordListener {
        void onRecordComplete(String id, String path, long mediaLength);
    }

}
