/*
 * Records microphone audio into a numbered WAV file and then opens the effects screen. A tap on
 * the record button toggles between start and stop. Starting opens an 8000 Hz mono 16-bit
 * AudioRecord and launches two threads: a reader that streams raw PCM to a temp file, and a timer
 * that counts elapsedSeconds. Both threads loop while the volatile recording flag is true.
 * Stopping clears the flag and joins the reader so that the temp file is complete. It then writes
 * a WAV header plus the raw data to the next numbered file, deletes the temp file and swaps in
 * EffectsFragment.
 */
package com.ralvidor.voicechanger;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class HomeRecordFragment extends Fragment implements View.OnClickListener {
    public static final String TAG = HomeRecordFragment.class.getSimpleName();

    /**
     * Directory for the finished WAV files, created in onCreateView. nextOutputPath needs it to be
     * set.
     */
    File storageDir;

    SharedPreferences prefs;

    /**
     * Written on the UI thread and read by the reader and timer loops. It is volatile so that
     * clearing it in stopRecording ends both loops.
     */
    public volatile boolean recording = false;

    AnimationDrawable recordAnimation;

    private Thread recordThread = null;
    private Thread timerThread = null;
    private AudioRecord audioRecord = null;
    /**
     * Minimum AudioRecord buffer size, set in onCreateView. It is also the chunk size for reads
     * and for the WAV copy.
     */
    private int bufferSize = 0;

    // Timer
    public volatile int elapsedSeconds = 0;

    // Views
    TextView infoText;
    TextView timerText;
    ImageView recordButton;

    /**
     * After the RIFF tag and size, the header holds: the WAVE and fmt tags, a 16-byte fmt chunk
     * with format 1, the channel count, the sample rate, the byte rate, a block align of
     * channels*2 and 16 bits per sample, then the data tag and the audio length. Callers pass
     * totalDataLen as the audio length plus 36. For example, one second of 8000 Hz mono audio
     * (16000 bytes) gives a RIFF size of 16036.
     */
    static void writeWavHeader(FileOutputStream out, long totalAudioLen, long totalDataLen, long longSampleRate, int channels, long byteRate) throws IOException {
        // canonical 44-byte PCM header: RIFF size, fmt chunk (PCM, 16 bits), data size
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes()).putInt((int) totalDataLen).put("WAVEfmt ".getBytes());
        header.putInt(16).putShort((short) 1).putShort((short) channels);
        header.putInt((int) longSampleRate).putInt((int) byteRate).putShort((short) (channels * 2)).putShort((short) 16);
        header.put("data".getBytes()).putInt((int) totalAudioLen);
        out.write(header.array(), 0, 44);
    }

    /**
     * The raw file's size is read before any samples are copied, because the header must hold the
     * data length up front. The data is then copied in bufferSize chunks. The byte rate of 16000
     * is 8000 samples times 2 bytes times 1 channel. I/O errors are only printed.
     */
    private void copyRawToWav(String rawPath, String wavPath) {
        long totalAudioLen = 0L;
        long totalDataLen = totalAudioLen + 36L;
        long longSampleRate = 8000;
        int channels = 1;
        long byteRate = 16000;

        byte[] data = new byte[bufferSize];

        try (FileInputStream in = new FileInputStream(rawPath);
             FileOutputStream out = new FileOutputStream(wavPath)) {
            totalAudioLen = in.getChannel().size();
            totalDataLen = totalAudioLen + 36L;

            writeWavHeader(out, totalAudioLen, totalDataLen, longSampleRate, channels, byteRate);

            int count;
            while ((count = in.read(data)) != -1) {
                out.write(data, 0, count);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Example: with no stored value, this returns storageDir/1.wav and stores 2, so the next call
     * returns 2.wav. commit writes synchronously, so two calls in a row never get the same number.
     */
    private String nextOutputPath() {
        // each recording is saved with a sequential ID, which is stored in the app's SharedPrefs
        int increment = prefs.getInt("increment", 1);
        String id = String.valueOf(increment);
        prefs.edit().putInt("increment", increment + 1).commit();
        return this.storageDir.getAbsolutePath() + "/" + id + ".wav";
    }

    /**
     * Makes sure the recordings directory exists and returns the temp raw path inside it.
     * recordLoop, stopRecording and deleteTempFile all call it and rely on getting the same path
     * each time.
     */
    private String rawTempPath() {
        String root = Environment.getExternalStorageDirectory().getPath();

        File file = new File(root, "RM Voice Changer");// directory location
        if (!file.exists()) {
            file.mkdirs();
        }

        File tempFile = new File(root, "record_temp.raw");
        if (tempFile.exists())
            tempFile.delete();

        return file.getAbsolutePath() + "/" + "record_temp.raw";
    }

    private void startRecording() {
        // The UI is switched first so that the failure branch can undo it with
        // setRecordingUi(false).
        this.setRecordingUi(true);
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
            audioRecord.startRecording();
        } else {
            // the microphone could not be opened: nothing is recorded
            audioRecord.release();
            audioRecord = null;
            this.setRecordingUi(false);
            return;
        }

        // This is set before the threads start because both loops test it at the top and would
        // exit at once if it were still false.
        this.recording = true;

        this.timerThread = new Thread(new TimerRunnable(this));
        this.timerThread.start();

        recordThread = new Thread(new AudioReadRunnable(this), "AudioRecorder Thread");
        recordThread.start();

    }

    /**
     * Runs on the reader thread. Each pass blocks in read for up to bufferSize bytes. Only
     * positive counts are written, because AudioRecord returns 0 for no data and negative numbers
     * for errors. If the temp file cannot be opened, nothing is recorded and the thread ends. Once
     * recording is cleared, the read in progress finishes, its bytes are written and the stream is
     * closed.
     */
    final void recordLoop() {
        byte data[] = new byte[bufferSize];
        String filename = rawTempPath();
        int read;

        FileOutputStream os = null;

        try {
            os = new FileOutputStream(filename);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        if (null != os) {
            while (this.recording) {
                read = audioRecord.read(data, 0, bufferSize);

                if (read > 0) {
                    try {
                        os.write(data, 0, read);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            try {
                os.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The UI is restored first. The flag is cleared before the join so that the reader can leave
     * its loop. stop and release come after the join so that no read runs on a released recorder.
     */
    private void stopRecording() {
        this.setRecordingUi(false);
        if (null != audioRecord) {
            this.recording = false;
            try {
                recordThread.join(); // its last buffer is written before the copy
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
                audioRecord.stop();
            }
            audioRecord.release();
            audioRecord = null;
            recordThread = null;
        }

        // This runs after the guarded block. It converts the raw temp file into the next numbered
        // WAV and then removes the raw file.
        copyRawToWav(rawTempPath(), nextOutputPath());
        deleteTempFile();
        this.showEffectsFragment();
    }

    private void deleteTempFile() {
        File file = new File(rawTempPath());
        file.delete();  // delete raw
    }

    /**
     * Replaces the contents of container_body with a new EffectsFragment tagged Effects. The
     * back-stack entry named Home lets Back return to this recorder. It needs the fragment to be
     * attached to an activity.
     */
    public void showEffectsFragment() {
        // show the interstitial if it is ready
        if (EsasActivity.interstitialAd.isReady()) {
            EsasActivity.interstitialAd.show();
        }
        EffectsFragment ef = new EffectsFragment();

        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();

        fragmentTransaction.addToBackStack("Home");
        fragmentTransaction.replace(R.id.container_body, ef, "Effects");
        fragmentTransaction.commit();
    }

    /**
     * With true, the button background becomes the spin animation and the animation starts. With
     * false, the stored animation stops and the icon8 drawable comes back. False therefore
     * requires an earlier true call to have set recordAnimation.
     */
    public void setRecordingUi(boolean state) {
        if (state) {
            recordButton.setBackgroundResource(R.drawable.spin_animation);
            recordAnimation = (AnimationDrawable) recordButton.getBackground();
            recordAnimation.start();
        } else {
            recordAnimation.stop();
            recordButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon8));
        }

    }

    /**
     * Called from the timer thread. It posts TimerDisplayRunnable to the UI thread, because views
     * may only be changed there.
     */
    public synchronized void updateTimer() {
        Runnable changeText = new TimerDisplayRunnable(this);
        this.getActivity().runOnUiThread(changeText);
    }

    /**
     * state is the current recording flag: false starts recording and true stops it. The stop hint
     * is shown only if the start actually set recording, so a failed microphone open leaves the
     * text unchanged.
     */
    public void toggleRecording(boolean state) {
        if (!state) {
            startRecording();
            if (recording) infoText.setText(getResources().getString(R.string.tap_stop));
        } else {
            infoText.setText(getResources().getString(R.string.tap_start));
            stopRecording();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_record:
                Log.i("button", "pressed");
                this.toggleRecording(recording);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        prefs = getContext().getSharedPreferences("settings", Context.MODE_PRIVATE);

        this.storageDir = new File(Environment.getExternalStorageDirectory().getPath(), "RM Voice Changer");
        if (!this.storageDir.exists()) {
            this.storageDir.mkdirs();
        }
        try {
            this.storageDir.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Computed for 8000 Hz, mono, 16-bit PCM. This must match the parameters used to build the
        // AudioRecord in startRecording.
        bufferSize = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);

        view.findViewById(R.id.iv_record).setOnClickListener(this);

        infoText = (TextView) view.findViewById(R.id.tv_info);
        timerText = (TextView) view.findViewById(R.id.tv_timer);
        recordButton = (ImageView) view.findViewById(R.id.iv_record);

        return view;
    }
}
