/*
 * Lists the voice effects and, on a tap, loads the latest saved WAV recording, runs the chosen
 * effect over it and plays the result. Data goes from file bytes through AudioReader's data chunk
 * to doubles in [-1, 1], then through the effect and back to 16-bit PCM for an AudioTrack. Row
 * positions index both AudioEffects.effectLabels and AudioEffects.effectIds, so the two arrays
 * must keep the same order. Only one AudioTrack is kept, and each playback releases the one before
 * it.
 */
package com.ralvidor.voicechanger;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.ralvidor.voicechanger.effects.AudioEffects;
import com.ralvidor.voicechanger.effects.AudioReader;
import com.ralvidor.voicechanger.effects.EffectListAdapter;
import com.ralvidor.voicechanger.effects.EffectRow;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class EffectsFragment extends ListFragment {
    /**
     * Every effect and the playback use this rate. It has to match the 8000 Hz that recordings are
     * written at, as the test's WAV header check shows, or effects and playback run at the wrong
     * speed.
     */
    private static final int SAMPLE_RATE = 8000;

    private AudioTrack track;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        List<EffectRow> rows = new ArrayList<>();
        for (String label : AudioEffects.effectLabels) {
            rows.add(new EffectRow(getActivity(), label));
        }
        setListAdapter(new EffectListAdapter(1, rows));
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // the latest recording is the one before the next free "increment"
        int latest = getContext().getSharedPreferences("settings", Context.MODE_PRIVATE).getInt("increment", 1) - 1;
        // With no recording yet, increment falls back to 1, so this asks for 0.wav. After 1.wav
        // and 2.wav are saved it is 3, so 2.wav plays. A missing file makes FileInputStream throw,
        // which is logged and the tap ignored.
        File file = new File(Environment.getExternalStorageDirectory().getPath(), "RM Voice Changer/" + latest + ".wav");
        byte[] wav = new byte[(int) file.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.readFully(wav);
        } catch (IOException e) {
            Log.e("effects", "cannot read " + file, e);
            return;
        }
        // readSound leaves the header out, so only data chunk samples reach the effect.
        double[] samples = AudioReader.toSamples(new AudioReader(wav).readSound());
        play(AudioReader.toPcm(applyEffect(AudioEffects.effectIds[position], samples)));
    }

    private double[] applyEffect(String effectId, double[] samples) {
        Context context = getContext();
        // Any id without a case falls to default and plays the recording unchanged.
        switch (effectId) {
            case "echo":
                return AudioEffects.applyEchoSegments(samples, 3, 1000, SAMPLE_RATE);
            case "reverse":
                return AudioEffects.reverse(samples);
            case "forest":
                return AudioEffects.mixForest(samples, SAMPLE_RATE, context);
            case "alien":
                // The alien voice lowers the pitch first and then ring-modulates the lowered
                // signal.
                return AudioEffects.applyRingModulation(AudioEffects.shiftPitchDown(samples, SAMPLE_RATE), SAMPLE_RATE);
            case "water":
                return AudioEffects.mixWater(samples, SAMPLE_RATE, context);
            case "rain":
                return AudioEffects.mixRain(samples, SAMPLE_RATE, context);
            case "train":
                return AudioEffects.mixTrain(samples, SAMPLE_RATE, context);
            case "white_noise":
                return AudioEffects.mixWhiteNoise(samples, SAMPLE_RATE, context);
            case "water_footsteps":
                return AudioEffects.mixFootsteps(samples, SAMPLE_RATE, context);
            case "wah_wah":
                return AudioEffects.applyWahWah(samples, SAMPLE_RATE);
            case "tremolo":
                return AudioEffects.applyTremolo(samples, SAMPLE_RATE);
            default:
                return samples;
        }
    }

    private void play(byte[] pcm) {
        if (track != null) {
            track.release();
        }
        // MODE_STATIC needs the whole clip in one buffer, so the buffer size is the PCM length.
        // Math.max keeps it at least one 16-bit frame, since an empty recording would give 0,
        // which AudioTrack rejects.
        track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, Math.max(pcm.length, 2), AudioTrack.MODE_STATIC);
        // In static mode the data must be written before play() starts.
        track.write(pcm, 0, pcm.length);
        track.play();
    }
}
