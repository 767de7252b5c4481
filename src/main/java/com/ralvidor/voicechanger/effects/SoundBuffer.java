/*
 * Holds the raw data-chunk bytes passed from AudioReader.readSound to toSamples.
 */
package com.ralvidor.voicechanger.effects;

/**
 * The PCM data of a sound: 16-bit little-endian samples, as read from a WAV file's data chunk.
 */
public class SoundBuffer
{
	final byte[] data;

	SoundBuffer(byte[] data)
	{
		this.data = data;
	}
}
