/*
 * Turns an in-memory WAV file into doubles for the effects and back again. readSound finds the
 * data chunk, toSamples scales each little-endian short by 1/32768, and toPcm reverses the scale
 * with clipping, so a 16-bit sample round-trips unchanged.
 */
package com.ralvidor.voicechanger.effects;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Reads a 16-bit PCM WAV file held in memory, and converts between its data and samples in [-1, 1].
 */
public class AudioReader
{
	private final byte[] wav;

	public AudioReader(byte[] wav)
	{
		this.wav = wav;
	}

	/**
	 * Returns the data chunk's bytes: the chunks after "RIFF", the size and "WAVE" are walked
	 * until "data", whose size is cut to the bytes that the file holds.
	 */
	public SoundBuffer readSound()
	{
		ByteBuffer buffer = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
		// Starting at 12 skips RIFF, its size and WAVE, and the loop needs 8 bytes for a chunk
		// header. In the test's file a 3-byte LIST chunk moves offset from 20 to 24, padding
		// included.
		int offset = 12;
		while (offset + 8 <= wav.length)
		{
			String chunkId = new String(wav, offset, 4);
			int size = buffer.getInt(offset + 4);
			offset += 8;
			if (chunkId.equals("data"))
			{
				// Cutting to the bytes present and clearing the low bit keeps whole shorts: the
				// test's data chunk claims 100 bytes, 8 remain, and the result is 8.
				size = Math.min(size, wav.length - offset) & ~1;
				byte[] data = new byte[size];
				System.arraycopy(wav, offset, data, 0, size);
				return new SoundBuffer(data);
			}
			offset += size + (size & 1);
		}
		return new SoundBuffer(new byte[0]);
	}

	public static double[] toSamples(SoundBuffer sound)
	{
		ByteBuffer buffer = ByteBuffer.wrap(sound.data).order(ByteOrder.LITTLE_ENDIAN);
		// Halving drops an odd trailing byte, and values run from -1 to 32767/32768.
		double[] samples = new double[sound.data.length / 2];
		for (int i = 0; i < samples.length; i++)
		{
			samples[i] = buffer.getShort() / 32768.0;
		}
		return samples;
	}

	/**
	 * The way back to 16-bit little-endian PCM, the inverse of toSamples; samples outside [-1, 1)
	 * are clipped.
	 */
	public static byte[] toPcm(double[] samples)
	{
		ByteBuffer buffer = ByteBuffer.allocate(samples.length * 2).order(ByteOrder.LITTLE_ENDIAN);
		for (double sample : samples)
		{
			buffer.putShort((short) Math.max(-32768, Math.min(32767, Math.round(sample * 32768))));
		}
		return buffer.array();
	}
}
