/*
 * Robolectric tests that drive the app through its views: launch, drawer navigation, recording
 * with a fake microphone, the saved WAV files, playback of every effect, a busy microphone and the
 * settings screen. A fake source feeds each AudioRecord a counting signal at the real byte rate,
 * so every saved sample can be checked against its index. An AudioTrack listener captures what
 * each effect plays. Recording tests sleep for real time before idling the main looper.
 */
package com.ralvidor.voicechanger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.AudioRecord;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvidor.voicechanger.effects.AudioEffects;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class EsasActivityTest {

    @After
    public void tearDown() {
        // The source provider is static in the shadow, so it is cleared to keep one test's fake
        // microphone out of the next.
        ShadowAudioRecord.clearSource();
    }

    private static void idle() {
        // Runs the tasks already posted to the main looper, such as dialog dismissals, without
        // moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The launch test: EsasActivity started as the launcher does, with the recorder at home. */
    @Test
    public void launcherShowsToolbarAndRecorder() {
        EsasActivity activity = Robolectric.buildActivity(EsasActivity.class).setup().get();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container_body) instanceof HomeRecordFragment);
        assertTrue(activity.findViewById(R.id.toolbar).isShown());
        // This is the idle hint, shown before any recording starts.
        assertEquals("Tap to record", ((TextView) activity.findViewById(R.id.tv_info)).getText().toString());
    }

    private static void tap(RecyclerView list, int position) {
        View row = list.getChildAt(position);
        // The tap lands in the middle of the row, so the touch listener maps the event to that
        // row.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        // A down event, then an up event 10 ms later, both at the same point.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        for (int frame = 0; frame < 30; frame++) { // nothing draws here, so the drawer's slide is stepped by hand
            ((View) list.getParent()).computeScroll();
            // Thirty steps of 20 ms advance the clock by 600 ms in total.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    @Test
    public void drawerItemsOpenHomeSettingsAndAboutThenClose() {
        EsasActivity activity = Robolectric.buildActivity(EsasActivity.class).setup().get();
        DrawerLayout drawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.fragment_navigation_drawer);
        // There are three rows, one per entry of the drawer string arrays.
        assertEquals(3, list.getChildCount());
        assertEquals("Settings", ((TextView) list.getChildAt(1).findViewById(R.id.title)).getText().toString());
        assertTrue(((ImageView) list.getChildAt(2).findViewById(R.id.rowIcon)).getDrawable() != null);

        // Opened without animation, so the drawer is open at once.
        drawerLayout.openDrawer(list, false);
        tap(list, 1);
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(drawerLayout.isDrawerOpen(list));

        tap(list, 2);
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(about.isShowing());
        assertEquals(activity.getString(R.string.about_text), shadowOf(about).getMessage().toString());
        about.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(about.isShowing());

        // The launch already put a HomeRecordFragment here. Removing it first makes the last check
        // prove that tapping row 0 placed a new one.
        activity.getSupportFragmentManager().beginTransaction().remove(activity.getSupportFragmentManager().findFragmentById(R.id.container_body)).commitNow();
        tap(list, 0);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container_body) instanceof HomeRecordFragment);
    }

    /** Gives the microphone a counting signal, 0, 1, 2, ..., at the pace of 8000 Hz mono 16 bit. */
    private static class CountingSource implements ShadowAudioRecord.AudioRecordSource {
        /**
         * The value carries across reads, so the signal continues from one buffer to the next. As
         * a short it wraps from 32767 to -32768, which matches the (short) i casts in the checks.
         */
        short next;

        @Override
        public int readInByteArray(byte[] data, int offset, int size, boolean isBlocking) {
            try {
                // 8000 samples of 2 bytes each come to 16 bytes per millisecond, so a 640-byte
                // read takes 40 ms, pacing the signal like a real microphone.
                Thread.sleep(size / 16);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // Each value is written low byte first. An odd last byte is left untouched but still
            // counted in the returned size.
            for (int i = offset; i + 1 < offset + size; i += 2, next++) {
                data[i] = (byte) next;
                data[i + 1] = (byte) (next >> 8);
            }
            return size;
        }
    }

    private static void record(EsasActivity activity, long millis) throws Exception {
        View button = activity.findViewById(R.id.iv_record);
        button.performClick();
        // Real time has to pass while recording, and 1500 ms is enough for the timer to have shown
        // at least one second.
        Thread.sleep(millis);
        idle();
        TextView timer = (TextView) activity.findViewById(R.id.tv_timer);
        assertTrue(timer.getText().toString(), timer.getText().toString().matches("00:0[1-9]"));
        button.performClick();
        idle();
        // Stopping moves the screen on to the effects list.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container_body) instanceof EffectsFragment);
    }

    private static short[] checkWav(File file) throws Exception {
        byte[] wav = Files.readAllBytes(file.toPath());
        ByteBuffer b = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        // Checks the 44-byte header of a mono 16-bit PCM file at 8000 Hz. The byte rate of 16000
        // is 8000 times 2 bytes, block align is 2, and both size fields must match the file
        // length.
        assertEquals("RIFF", new String(wav, 0, 4));
        assertEquals(wav.length - 8, b.getInt(4));
        assertEquals("WAVEfmt ", new String(wav, 8, 8));
        assertEquals(16, b.getInt(16));
        assertEquals(1, b.getShort(20));
        assertEquals(1, b.getShort(22));
        assertEquals(8000, b.getInt(24));
        assertEquals(16000, b.getInt(28));
        assertEquals(2, b.getShort(32));
        assertEquals(16, b.getShort(34));
        assertEquals("data", new String(wav, 36, 4));
        assertEquals(wav.length - 44, b.getInt(40));
        short[] samples = new short[(wav.length - 44) / 2];
        b.position(44);
        // The short view starts at position 44 and takes the buffer's little-endian order.
        b.asShortBuffer().get(samples);
        return samples;
    }

    @Test
    public void recordingsAreSavedAsWavFilesAndEveryEffectPlays() throws Exception {
        Map<AudioRecord, CountingSource> sources = new HashMap<>();
        // computeIfAbsent gives every new AudioRecord its own source starting at 0. So each
        // recording counts from 0, and the map size counts the recorders made.
        ShadowAudioRecord.setSourceProvider(record -> sources.computeIfAbsent(record, r -> new CountingSource()));
        List<byte[]> played = new ArrayList<>();
        // Keeps a copy of each buffer written, one per playback.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.add(data.clone()));
        EsasActivity activity = Robolectric.buildActivity(EsasActivity.class).setup().get();
        File folder = new File(Environment.getExternalStorageDirectory(), "RM Voice Changer");

        record(activity, 1500);
        // Going back leaves the effects list for the home screen, where the record button is found
        // again.
        activity.onBackPressed();
        idle();
        record(activity, 1500);

        for (String name : new String[] {"1.wav", "2.wav"}) {
            short[] samples = checkWav(new File(folder, name));
            // 1.5 s at 8000 Hz must give at least one second of samples.
            assertTrue(samples.length >= 8000);
            for (int i = 0; i < samples.length; i++) {
                assertEquals((short) i, samples[i]);
            }
        }
        // The temporary raw file is gone and no third file was written, so each recording was
        // saved exactly once.
        assertFalse(new File(folder, "record_temp.raw").exists());
        assertFalse(new File(folder, "3.wav").exists());

        byte[] recording = Files.readAllBytes(new File(folder, "2.wav").toPath());
        // This is the PCM after the header, which EffectsFragment plays because 2.wav is the
        // latest file.
        byte[] voice = Arrays.copyOfRange(recording, 44, recording.length);
        ListView effects = (ListView) activity.findViewById(android.R.id.list);
        assertEquals(12, effects.getAdapter().getCount());
        for (int i = 0; i < 12; i++) {
            assertEquals(AudioEffects.effectLabels[i], ((TextView) effects.getAdapter().getView(i, null, effects)).getText().toString());
            // Each click plays the chosen effect on 2.wav through the captured AudioTrack.
            effects.performItemClick(null, i, i);
        }
        assertEquals(12, played.size());
        // Row 0 plays the voice unchanged, because s / 32768 * 32768 gives back s for every 16-bit
        // value.
        assertArrayEquals(voice, played.get(0));
        byte[] reversed = new byte[voice.length];
        // Reverses the sample order while keeping each sample's two bytes in order.
        for (int i = 0; i < voice.length; i += 2) {
            reversed[i] = voice[voice.length - i - 2];
            reversed[i + 1] = voice[voice.length - i - 1];
        }
        assertArrayEquals(reversed, played.get(2));
        for (int i = 1; i < 12; i++) {
            // Every other effect must change the bytes and must not be pure silence.
            assertFalse(AudioEffects.effectIds[i], Arrays.equals(voice, played.get(i)));
            assertFalse(AudioEffects.effectIds[i], Arrays.equals(new byte[played.get(i).length], played.get(i)));
        }
    }

    @Test
    public void recordFragmentStartedTwiceKeepsOneRecorderAndSavesItsRecording() throws Exception {
        Map<AudioRecord, CountingSource> sources = new HashMap<>();
        ShadowAudioRecord.setSourceProvider(record -> sources.computeIfAbsent(record, r -> new CountingSource()));
        EsasActivity activity = Robolectric.buildActivity(EsasActivity.class).setup().get();
        RecordFragment fragment = new RecordFragment();
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.container_body, fragment).commitNow();

        fragment.getView().findViewById(R.id.button_start).performClick();
        // Starting again while already recording must not open a second recorder or restart the
        // count.
        Thread.sleep(300);
        fragment.getView().findViewById(R.id.button_start).performClick();
        Thread.sleep(300);
        fragment.getView().findViewById(R.id.button_stop).performClick();

        short[] samples = checkWav(new File(Environment.getExternalStorageDirectory(), "RM Voice Changer/1.wav"));
        // This is about 600 ms of recording, and at least 4000 samples is half a second.
        assertTrue(samples.length >= 4000);
        for (int i = 0; i < samples.length; i++) {
            assertEquals((short) i, samples[i]);
        }
        // One source means one AudioRecord was made, and after stop it no longer reports an
        // initialized state.
        assertEquals(1, sources.size());
        assertEquals(AudioRecord.STATE_UNINITIALIZED, sources.keySet().iterator().next().getState());
    }

    /** A microphone that another app holds: the recorder never initializes. */
    @Implements(AudioRecord.class)
    public static class ShadowBusyMicrophone {
        /**
         * Makes the minimum buffer size look valid, so only the state reports the microphone as
         * busy.
         */
        @Implementation
        protected static int native_get_min_buff_size(int sampleRate, int channelCount, int audioFormat) {
            return 640;
        }

        @Implementation
        protected int getState() {
            return AudioRecord.STATE_UNINITIALIZED;
        }
    }

    @Test
    @Config(shadows = ShadowBusyMicrophone.class)
    public void tapWithoutAMicrophoneRecordsNothing() {
        EsasActivity activity = Robolectric.buildActivity(EsasActivity.class).setup().get();
        activity.findViewById(R.id.iv_record).performClick();
        idle();
        HomeRecordFragment home = (HomeRecordFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container_body);
        assertFalse(home.recording);
        assertEquals("Tap to record", ((TextView) activity.findViewById(R.id.tv_info)).getText().toString());
    }

    @Test
    public void settingsRemoveAdsDialogClosesAndBackArrowFinishes() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ListView list = settings.getListView();
        // The two preferences are remove_ads at position 0 and version at position 1.
        assertEquals(2, list.getAdapter().getCount());

        list.performItemClick(null, 1, 1);
        // version has no dialog, so none has appeared.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        list.performItemClick(null, 0, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertFalse(settings.isFinishing());

        Toolbar toolbar = (Toolbar) settings.findViewById(R.id.toolbar);
        View up = null;
        // The up arrow has no id, so it is found as the last ImageView child of the toolbar.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageView) {
                up = toolbar.getChildAt(i);
            }
        }
        up.performClick();
        assertTrue(settings.isFinishing());
        assertNotEquals(null, toolbar.getNavigationIcon());
    }
}
