/*
 * Gives NewMessage the content of a voice message. The record button toggles: once microphone
 * permission is granted, one tap starts recording to a new file in app storage and the next stops
 * it and returns the path. The done button instead returns the typed text with a gender. A
 * non-null mRecorder marks a recording in progress; onDestroy uses it to stop a recording left
 * running when the screen closes.
 */
package ws.norrifen.rsaeljwal;

import android.Manifest;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import java.io.File;
import java.io.IOException;

import ws.norrifen.rsaeljwal.util.PermissionHelper;
import ws.norrifen.rsaeljwal.util.Utility;

/**
 * The content of a voice message for NewMessage: an audio file recorded here ("Path",
 * "isRecordOrSelected" true) or a text to be voiced ("TextMessage", "gender" 1 or 2,
 * "isRecordOrSelected" false).
 */
public class VoiceActivity extends ActionBarActivity implements View.OnClickListener {

    /**
     * Non-null only while recording; the button handler and onDestroy use it to choose between
     * starting and stopping.
     */
    private MediaRecorder mRecorder;
    private String recordPath;
    private Button mRecordButton;
    private EditText mVoiceText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Utility.loadUserLang(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.voice);
        mRecordButton = (Button) findViewById(R.id.btnRecord);
        mRecordButton.setOnClickListener(this);
        mVoiceText = (EditText) findViewById(R.id.etVoiceText);
        findViewById(R.id.btnVoiceDone).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnRecord) {
            PermissionHelper permissionHelper = new PermissionHelper(this,
                    new String[] { Manifest.permission.RECORD_AUDIO }, 1);
            if (!permissionHelper.checkPermission()) {
                // The microphone needs the user's grant first; the next tap records.
                permissionHelper.requestPermission();
            } else if (mRecorder == null) {
                startRecording();
            } else {
                stopRecording();
                returnResult(new Intent().putExtra("Path", recordPath).putExtra("isRecordOrSelected", true));
            }
        } else if (!TextUtils.isEmpty(mVoiceText.getText().toString().trim())) {
            // Gender is 2 only when the female option is checked; anything else, including no
            // choice, gives 1.
            int gender = ((RadioButton) findViewById(R.id.rbFemale)).isChecked() ? 2 : 1;
            returnResult(new Intent().putExtra("TextMessage", mVoiceText.getText().toString().trim())
                    .putExtra("gender", gender).putExtra("isRecordOrSelected", false));
        } else {
            mVoiceText.setError(getString(R.string.please_insert_message));
        }
    }

    private void startRecording() {
        // The timestamp in the name, as in voice_<millis>.3gp, gives each recording its own file.
        recordPath = new File(getFilesDir(), "voice_" + System.currentTimeMillis() + ".3gp").getAbsolutePath();
        mRecorder = new MediaRecorder();
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        // MediaRecorder requires the source, then the output format, then the encoder, all before
        // prepare; it throws if this order changes.
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        mRecorder.setOutputFile(recordPath);
        try {
            mRecorder.prepare();
            mRecorder.start();
            mRecordButton.setText(R.string.stop_recording);
        } catch (IOException e) {
            // After a failed prepare the recorder is released and the field reset, so the next tap
            // tries again; the button text is unchanged.
            mRecorder.release();
            mRecorder = null;
        }
    }

    private void stopRecording() {
        // Release frees the recorder, and resetting the field puts the button back into start
        // mode.
        mRecorder.stop();
        mRecorder.release();
        mRecorder = null;
    }

    private void returnResult(Intent data) {
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Stops a recording still running so the recorder is released when the screen goes away.
        if (mRecorder != null) {
            stopRecording();
        }
        super.onDestroy();
    }
}
