/*
 * Shows a tap-driven voice recording panel and reports the finished recording's id, file path and
 * duration. Each tap on the talk button runs the current click handler, which installs the next
 * one in the cycle StartStatus (record), PauseStatus (pause and offer end), then StopStatus (stop
 * and report). Each handler also toggles which of the record box, remove and end controls are
 * visible. initRecorder creates the recorder, its target file and its id once per created view,
 * and the exit paths pop the fragment off the back stack.
 */
package cn.com.belterix.clover.view.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.common.FleafMediaRecorder;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.util.StringUtils;

import com.torrevio.view.BaseFragment;

public class MediaRecordFragment extends BaseFragment {

    /**
     * Receives a finished recording; an activity that implements this interface takes priority
     * over a listener set through setRecorderListener.
     */
    public static interface MediaRecordListener {
        void onRecordSuccess(String recordId, String path, long duration);
    }


    @Bind(R.id.view_note_publish_press_to_talk)
    TextView rivPressToTalk;
    @Bind(R.id.recorder_bmp)
    ImageView ivRecordEffect;
    @Bind(R.id.recorder_box)
    View recordBox;
    @Bind(R.id.confim_to_end_recording)
    View endRecording;
    @Bind(R.id.remove_recording)
    View removeRecording;
    @Bind(R.id.recordPanel)
    View panel;

    private FleafMediaRecorder mRecorder;
    private String id;
    private String path;
    private MediaRecordListener mRecordListener;

    public void setRecorderListener(MediaRecordListener recordListener) {
        this.mRecordListener = recordListener;
    }

    @Override
    public View onCreateView(BaseLayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View parent = inflater.inflate(R.layout.view_record_layout, null);

        // The first tap starts recording; until then a tap on the outer panel closes the fragment.
        rivPressToTalk.setOnClickListener(new StartStatus());
        panel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MediaRecordFragment.this.close();
            }
        });
        initRecorder();
        return parent;
    }

    private void initRecorder() {
        id = StringUtils.getUUID();
        // The file name is the fresh UUID plus .amr, appended to Constants.buildFilePath(), so id
        // and path name the same recording.
        path = StringUtils.concat(new String[]{Constants.buildFilePath(), id, ".amr"});
        mRecorder = new FleafMediaRecorder(ivRecordEffect, path);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is consumed; any other key returns false and is reported as unhandled.
        boolean flag = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            close();
            flag = true;
        }
        return flag;
    }

    public void close() {
        // The fragment is popped before cancel runs, so it is removed even when cancel throws;
        // that failure only shows a warning toast.
        popup();
        try {
            mRecorder.cancel();
        } catch (Exception e) {
            FoxToast.showWarning(getActivity(), e.getMessage(), Toast.LENGTH_SHORT);
        }
        // Clears the effect view that initRecorder passed to the recorder.
        mRecorder.setIvEffect(null);
    }

    private void onFailed(String msg) {
        close();
        try {
            mRecorder.cancel();
            FoxToast.showWarning(getActivity(), msg, Toast.LENGTH_SHORT);
        } catch (Exception e) {
            FoxToast.showWarning(getActivity(), e.getMessage(), Toast.LENGTH_SHORT);
        }
    }

    private void popup() {
        getActivity().getSupportFragmentManager().popBackStack();
    }


    private class CancelClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            close();
        }
    }

    private class StartStatus implements View.OnClickListener {

        @SuppressWarnings("deprecation")
        @Override
        public void onClick(View v) {
            Drawable voiceImage = getResources().getDrawable(
                    R.drawable.btn_press_to_end_talk);
            rivPressToTalk.setCompoundDrawablesWithIntrinsicBounds(null,
                    voiceImage, null, null);
            rivPressToTalk
                    .setText(R.string.widget_chat_input_press_end_record);
            // The next tap pauses. Removal is offered while recording but ending is not, and the
            // panel no longer closes the fragment on a stray tap.
            rivPressToTalk.setOnClickListener(new PauseStatus());
            recordBox.setVisibility(View.VISIBLE);
            removeRecording.setVisibility(View.VISIBLE);
            removeRecording
                    .setOnClickListener(new CancelClickListener());

            endRecording.setVisibility(View.GONE);
            endRecording.setOnClickListener(null);
            panel.setOnClickListener(null);

            try {
                mRecorder.start();
            } catch (Exception e) {
                // A failed start closes the fragment and shows the exception message.
                onFailed(e.getMessage());
            }
        }

    }

    private class StopStatus implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Clearing the handlers before stopping keeps a second tap from stopping or reporting
            // the same recording again.
            rivPressToTalk.setOnClickListener(null);
            endRecording.setOnClickListener(null);
            try {
                mRecorder.stop();
                long mediaLength = mRecorder.getRecordDuration();
                // An activity that implements MediaRecordListener is preferred, and
                // mRecordListener is used only otherwise. Neither is called if stop or the
                // duration read throws.
                if(getActivity() instanceof MediaRecordListener) {
                    ((MediaRecordListener) getActivity()).onRecordSuccess(id,path,mediaLength);
                }else if(mRecordListener != null){
                    mRecordListener.onRecordSuccess(id,path,mediaLength);
                }
            } catch (Exception e) {
                FoxToast.showWarning(getActivity(), e.getMessage(), Toast.LENGTH_SHORT);
            }

            // Runs after both success and failure, so ending a recording always leaves the
            // fragment.
            popup();
        }
    }

    private class PauseStatus implements View.OnClickListener {

        @SuppressWarnings("deprecation")
        @Override
        public void onClick(View v) {
            Drawable voiceImage = getResources().getDrawable(
                    R.drawable.btn_press_to_talk);
            rivPressToTalk.setCompoundDrawablesWithIntrinsicBounds(null,
                    voiceImage, null, null);
            rivPressToTalk
                    .setText(R.string.widget_chat_input_continue_record);
            // The next tap resumes recording through StartStatus. Only the end control is shown
            // now, and it finishes through StopStatus.
            rivPressToTalk.setOnClickListener(new StartStatus());
            removeRecording.setVisibility(View.GONE);
            removeRecording.setOnClickListener(null);
            endRecording.setVisibility(View.VISIBLE);
            endRecording
                    .setOnClickListener(new StopStatus());
            recordBox.setVisibility(View.GONE);

            mRecorder.pause();
        }
    }

}
