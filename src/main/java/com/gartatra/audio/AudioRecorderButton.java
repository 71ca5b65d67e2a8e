/*
 * Button that records from the microphone while it is held down. ACTION_DOWN starts a
 * MediaRecorder writing AMR-NB audio to a new file in a gartatra folder on external storage.
 * ACTION_UP stops it and reports the held time in seconds and the file path to the listener, while
 * ACTION_CANCEL stops without reporting. mRecorder, mFilePath and mStartTime carry the state from
 * the down event to the up event, so stopRecord relies on an earlier startRecord.
 */
package com.gartatra.audio;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import com.gartatra.R;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

/**
 * 按住说话的按钮：按下开始录音到 外部存储/gartatra/ 下的新文件，松开结束并回调时长和文件路径
 */
public class AudioRecorderButton extends Button {
    /**
     * Non-null only between startRecord and stopRecord.
     */
    private MediaRecorder mRecorder;
    private String mFilePath;
    private long mStartTime;
    private AudioFinishRecorderListener mListener;

    public AudioRecorderButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText(R.string.str_recorder_normal);
    }

    /**
     * 录音结束的回调
     */
    public interface AudioFinishRecorderListener {
        void onFinish(float seconds, String filePath);
    }

    public void setAudioFinishRecorderListener(AudioFinishRecorderListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setText(R.string.str_recorder_recording);
                startRecord();
                break;
            case MotionEvent.ACTION_UP:
                setText(R.string.str_recorder_normal);
                stopRecord();
                // elapsedRealtime counts milliseconds, so holding for 2500 ms reports 2.5 seconds.
                float seconds = (SystemClock.elapsedRealtime() - mStartTime) / 1000f;
                if (mListener != null) {
                    mListener.onFinish(seconds, mFilePath);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                setText(R.string.str_recorder_normal);
                stopRecord();
                break;
        }
        // The event still goes to the superclass, so the button's pressed state and click handling
        // work as usual.
        return super.onTouchEvent(event);
    }

    private void startRecord() {
        String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/gartatra/";
        // mkdirs does nothing when the folder already exists, and its result is not checked.
        new File(dir).mkdirs();
        // A random UUID gives each recording its own file, so earlier recordings are kept.
        mFilePath = dir + UUID.randomUUID().toString() + ".amr";
        mRecorder = new MediaRecorder();
        // MediaRecorder expects the source, then the output format, then the encoder and file, all
        // before prepare; another order throws IllegalStateException.
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        mRecorder.setOutputFile(mFilePath);
        try {
            mRecorder.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mRecorder.start();
        // The clock starts only after start(), so setup time is left out of the reported length.
        mStartTime = SystemClock.elapsedRealtime();
    }

    private void stopRecord() {
        mRecorder.stop();
        mRecorder.release();
        // Cleared after release so the released recorder object is not used again.
        mRecorder = null;
    }
}
