/*
 * Plain JUnit checks of the effects code. shiftPitchDown is measured by counting zero crossings on
 * a sine, and AudioReader is run over a hand-built WAV and through toPcm's clipping.
 */
package com.ralvidor.voicechanger.effects;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class EffectsTest {

    @Test
    public void shiftPitchDownRaisesASineByCentsToRatio() {
        // Two seconds of a 440 Hz sine at 8000 Hz, with amplitude 0.5.
        double[] sine = new double[16000];
        for (int i = 0; i < sine.length; i++) {
            sine[i] = 0.5 * Math.sin(2 * Math.PI * 440 * i / 8000.0);
        }
        double[] shifted = AudioEffects.shiftPitchDown(sine, 8000);

        // after the latency: count rising zero crossings over one second
        int crossings = 0;
        double peak = 0;
        // Samples 4001 to 12000 skip the first half second and span exactly one second, so the
        // rising crossings count the output frequency in Hz.
        for (int i = 4001; i < 12001; i++) {
            if (shifted[i - 1] < 0 && shifted[i] >= 0) {
                crossings++;
            }
            peak = Math.max(peak, Math.abs(shifted[i]));
        }
        assertEquals(0.5, peak, 0.25);
        // The expected count is 440 times the ratio PitchShifter gives for -600 cents, within 10.
        assertEquals(440 * new PitchShifter().centsToRatio(-600), crossings, 10);
    }

    @Test
    public void readerFindsTheDataChunkAndConvertsBothWays() {
        // RIFF, WAVE, an odd-sized chunk padded to even, then a data chunk that claims more than is there
        ByteBuffer wav = ByteBuffer.allocate(12 + 8 + 3 + 1 + 8 + 8).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size field is 0 here, and readSound never reads it.
        wav.put("RIFF".getBytes()).putInt(0).put("WAVE".getBytes());
        wav.put("LIST".getBytes()).putInt(3).put(new byte[4]);
        wav.put("data".getBytes()).putInt(100);
        wav.putShort((short) 0).putShort((short) 16384).putShort(Short.MIN_VALUE).putShort(Short.MAX_VALUE);

        double[] samples = AudioReader.toSamples(new AudioReader(wav.array()).readSound());
        assertArrayEquals(new double[] {0, 0.5, -1, 32767 / 32768.0}, samples, 0);

        byte[] pcm = AudioReader.toPcm(new double[] {0, 0.5, -1, 32767 / 32768.0, 1.5, -2});
        ByteBuffer back = ByteBuffer.wrap(pcm).order(ByteOrder.LITTLE_ENDIAN);
        short[] values = new short[6];
        back.asShortBuffer().get(values);
        // 1.5 rounds to 49152 and -2 to -65536, and both are clipped to the short limits.
        assertArrayEquals(new short[] {0, 16384, Short.MIN_VALUE, Short.MAX_VALUE, Short.MAX_VALUE, Short.MIN_VALUE}, values);
    }
}
