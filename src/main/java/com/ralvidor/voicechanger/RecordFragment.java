/*
 * Records microphone audio to a numbered WAV file, using separate start and stop buttons and no
 * timer or animation. Start opens an 8000 Hz mono 16-bit AudioRecord and a reader thread, which
 * writes raw PCM to a temp file while the volatile recording flag is true. Stop clears the flag,
 * joins the reader and releases the recorder. It then writes a header plus the raw data to the
 * next numbered file and deletes the temp file. The header comes from
 * HomeRecordFragment.writeWavHeader.
 */
package com.ralvidor.voicechanger;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class RecordFragment extends Fragment implements View.OnClickListener {
    public static final String TAG = RecordFragment.class.getSimpleName();

    File storageDir;

    SharedPreferences prefs;

    /**
     * Written on the UI thread and read by the reader thread. It is volatile so that the clear in
     * stopRecording ends the loop.
     */
    volatile boolean recording = false;

    private Thread recordThread = null;
    private AudioRecord audioRecord = null;
    private int bufferSize = 0;

    /**
     * Reads the counter from the settings prefs, stores it plus one with a synchronous commit, and
     * returns storageDir/n.wav. For example, a stored 3 gives 3.wav and leaves 4 behind.
     */
    private String nextOutputPath() {
        // each recording is saved with a sequential ID, which is stored in the app's SharedPrefs
        int increment = prefs.getInt("increment",1);
        String id = String.valueOf(increment);
        prefs.edit().putInt("increment", increment+1).commit();
        return this.storageDir.getAbsolutePath() + "/" +id+".wav";
    }

    /**
     * The header is written first, from the raw file's size. 8000 Hz times 2 bytes times 1 channel
     * gives the byte rate of 16000. The RIFF size is the data length plus 36, the header bytes
     * that follow the size field. Errors are printed, not thrown.
     */
    private void copyRawToWav(String rawPath, String wavPath){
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

            HomeRecordFragment.writeWavHeader(out, totalAudioLen, totalDataLen, longSampleRate, channels, byteRate);

            int count;
            while((count = in.read(data)) != -1) {
                out.write(data, 0, count);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes sure the recordings directory exists and returns the temp raw path inside it.
     * recordLoop, stopRecording and deleteTempFile all use this same path.
     */
    private String rawTempPath(){
        String root = Environment.getExternalStorageDirectory().getPath();

        File file = new File(root,"RM Voice Changer");// directory location
        if (!file.exists())
        {
            file.mkdirs();
        }

        File tempFile = new File(root,"record_temp.raw");
        if (tempFile.exists())
            tempFile.delete();

        return file.getAbsolutePath() + "/" + "record_temp.raw";
    }

    private void startRecording(){
        if(this.recording) {
            return; // already recording: the running recorder keeps the microphone
        }
        // If the recorder fails to initialize, it is released at once and recording stays false,
        // so a later stop skips the release block.
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000,AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        if(audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
            audioRecord.startRecording();
        } else {
            // the microphone could not be opened: nothing is recorded
            audioRecord.release();
            audioRecord = null;
            return;
        }

        // This is set before the thread starts because recordLoop exits as soon as it sees false.
        this.recording = true;
        recordThread = new Thread(new AudioWriteRunnable(this), "AudioRecorder Thread");
        recordThread.start();

    }

     /**
      * Runs on the thread created in startRecording. It reads blocks of up to bufferSize bytes and
      * writes only positive counts, since AudioRecord returns negative error codes. The stream is
      * closed after recording is cleared. If the file cannot be opened, the thread just ends.
      */
     final void recordLoop() {
        byte data[] = new byte[bufferSize];
        String filename = rawTempPath();
        int read ;

        FileOutputStream os = null;

        try {
            os = new FileOutputStream(filename);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        if(null != os){
            while(this.recording){
                read = audioRecord.read(data, 0, bufferSize);

                if(read > 0){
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
     * The flag is cleared before the join so that the reader can finish its last write. stop and
     * release follow so that the recorder is never freed in the middle of a read.
     */
    private void stopRecording(){
        if(null != audioRecord){
            this.recording = false;
            try {
                recordThread.join(); // its last buffer is written before the copy
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if(audioRecord.getState() == AudioRecord.STATE_INITIALIZED){
                audioRecord.stop();
            }
            audioRecord.release();
            audioRecord = null;
            recordThread = null;
        }

        // This runs after the guarded block. It converts the temp file into the next numbered WAV
        // and then deletes the temp file.
        copyRawToWav(rawTempPath(), nextOutputPath());
        deleteTempFile();
    }

    private void deleteTempFile() {
        File file = new File(rawTempPath());
        file.delete();  // delete raw
    }

    @Override
    public void onClick(View v){
        // Only start and stop are handled here. A button_play click matches no case and does
        // nothing.
        switch (v.getId()) {
            case R.id.button_start:
                this.startRecording();
                break;
            case R.id.button_stop:
                this.stopRecording();
                break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_record, container, false);
        prefs = getContext().getSharedPreferences("settings", Context.MODE_PRIVATE);


        this.storageDir = new File(Environment.getExternalStorageDirectory().getPath(), "RM Voice Changer");
        if (!this.storageDir.exists())
        {
            this.storageDir.mkdirs();
        }
        try {
            this.storageDir.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Computed for 8000 Hz, mono, 16-bit PCM. It is used as the AudioRecord buffer size and as
        // the chunk size for reads and copies.
        bufferSize = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);

        view.findViewById(R.id.button_start).setOnClickListener(this);
        view.findViewById(R.id.button_stop).setOnClickListener(this);
        view.findViewById(R.id.button_play).setOnClickListener(this);

        return view;
    }
}
