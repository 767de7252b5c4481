/*
 * Static effects on audio held as double sample arrays: each method reads its input and returns a
 * newly allocated result, and no state is kept between calls. The background mixers load a WAV
 * asset through readAsset, decode it with AudioReader, repeat it until it covers the input and add
 * it at a fixed gain. The other effects work from the input alone: reversal, echo, ring
 * modulation, tremolo, a swept band-pass filter and a pitch change handed to PitchShifter.
 */
package com.ralvidor.voicechanger.effects;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AudioEffects
{

	/**
	 * Holds 12 ids, and effectLabels holds 12 display strings in the same order, so adding or
	 * moving an effect means changing both arrays at the same index.
	 */
	public static final String[] effectIds = new String[]
	    {
	        "original", "echo", "reverse",
	        "forest", "alien", "water",
	        "rain", "train", "white_noise",
	        "water_footsteps", "wah_wah",
	        "tremolo"
	    };

	public static final String[] effectLabels = new String[]
	    {
	        "Original", "Echo", "Reverse",
	        "Forest", "Alien", "Water",
	        "Rain", "Train", "White noise",
	        "Footsteps in water", "Wah-wah",
	        "Tremolo"
	    };

	/**
	 * Reads the whole asset into memory in 4096-byte chunks. It returns null if opening or reading
	 * throws anything, so callers get null instead of an exception. The stream is closed in every
	 * case, and an error on close is ignored.
	 */
	public static byte[] readAsset(String assetName, Context context)
	{
		InputStream inputStream = null;
		byte[] result = null;
		try
		{
			inputStream = context.getAssets().open(assetName);
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			byte[] temp = new byte[4096];
			int length;
			// The loop ends when read returns -1 at end of stream, and also on a read of 0 bytes.
			while ((length = inputStream.read(temp)) > 0)
			{
				byteStream.write(temp, 0, length);
			}
			result = byteStream.toByteArray();
		}
		catch (Throwable e)
		{
			// any failure while reading yields null
		}
		finally
		{
			if (inputStream != null)
			{
				try
				{
					inputStream.close();
				}
				catch (IOException e)
				{
				}
			}

		}
		return result;
	}

	/**
	 * Fills a new array in reverse order, so {1, 2, 3} becomes {3, 2, 1}, and leaves the input
	 * unchanged.
	 */
	public static double[] reverse(double[] samples)
	{
		double[] result = new double[samples.length];
		for (int i = 0; i < samples.length; i++)
		{
			result[i] = samples[samples.length - i - 1];
		}
		return result;
	}

	/**
	 * A fresh PitchShifter per call, so no buffered state carries over between signals. The change
	 * is fixed at -600 cents.
	 */
	public static double[] shiftPitchDown(double[] samples, float sampleRate)
	{
		PitchShifter shifter = new PitchShifter();
		// The output has the input's length, but it lags the input by the shifter's FIFO latency
		// of 478 samples.
		return shifter.pitchShift(-600, samples.length, sampleRate, samples);
	}

	/**
	 * Multiplies each sample by a 440 Hz sine and a 200 Hz sine, both at phase 0 on sample 0.
	 * Since sin a sin b = ½[cos(a−b) − cos(a+b)], the input is in effect multiplied by 240 Hz and
	 * 640 Hz cosines at half amplitude.
	 */
	public static double[] applyRingModulation(double[] samples, int sampleRate)
	{
		double[] result = new double[samples.length];
		double modulationFrequency = 200;
		double carrierFrequency = 440;

		for (int i = 0; i < samples.length; i++)
		{
			// These are per-sample phase steps in cycles, for example 440 / 8000 = 0.055 at 8000
			// Hz.
			double carrierRatio = carrierFrequency / sampleRate;
			double modulationRatio = modulationFrequency / sampleRate;
			result[i] = samples[i] * Math.sin(2 * Math.PI * i * carrierRatio) * Math.sin(2 * Math.PI * i * modulationRatio);
		}
		return result;
	}

	/**
	 * Cuts the input into consecutive blocks one delay long and expands each block with applyEcho
	 * into segments fading copies. Each expansion is laid at its block's start in an output that
	 * is segments times the input length.
	 */
	public static double[] applyEchoSegments(double[] samples, int segments, int delayMillis, int sampleRate)
	{
		int segmentLength = samples.length;

		// The division is integer, so delayMillis must be at least 1000 for delayLength to be
		// nonzero. For example, 2000 ms at 44100 Hz gives 2 * 44100 = 88200 samples.
		int delayLength = (delayMillis / 1000) * sampleRate;
		// Only whole blocks are processed, and input samples after the last whole block are never
		// copied.
		int repeats = segmentLength / delayLength;

		double[] accumulator = new double[segmentLength * segments];

		int offset = 0;
		for (int i = 0; i < repeats; i++)
		{
			double[] sound = new double[delayLength];
			java.lang.System.arraycopy(samples, offset, sound, 0, delayLength);
			sound = applyEcho(sound, segments);

			// the first echoed block is copied, later ones are averaged into the output
			if (offset == 0)
			{
				// Since offset is 0 in this branch, segments * offset is 0 and the copy starts at
				// index 0.
				java.lang.System.arraycopy(sound, 0, accumulator, segments * offset, sound.length);
			}
			else
			{
				for (int j = 0; j < sound.length; j++)
				{
					// Averaging halves both the new block and what earlier expansions left here,
					// so 0.8 and 0.4 give 0.6.
					accumulator[offset + j] = (accumulator[offset + j] + sound[j]) / 2;
				}
			}

			offset += delayLength;
		}
		return accumulator;
	}

	/**
	 * Adds a looped train recording at 5% to the input and scales the sum by 0.8. For example, a
	 * sample of 0.5 with a train value of 1 gives (0.5 + 0.05) * 0.8 = 0.44.
	 */
	public static double[] mixTrain(double[] samples, int sampleRate, Context context)
	{
		double[] result = new double[samples.length];

		byte[] trainData = readAsset("train.wav", context);
		AudioReader reader = new AudioReader(trainData);
		SoundBuffer sound = reader.readSound();
		double[] trainSamples = AudioReader.toSamples(sound);

		double[] looped;
		if (samples.length > trainSamples.length)
		{
			// The extra repeat guarantees coverage: 10000 input samples with a 3000-sample
			// recording give 4 copies, or 12000 samples.
			int multiply = (samples.length / trainSamples.length) + 1;
			looped = new double[trainSamples.length * multiply];
			int offset = 0;
			for (int i = 0; i < multiply; i++)
			{
				java.lang.System.arraycopy(trainSamples, 0, looped, offset, trainSamples.length);
				offset += trainSamples.length;
			}
		}
		else
		{
			// A recording at least as long as the input is used as it is, and its excess is
			// ignored.
			looped = trainSamples;
		}

		for (int i = 0; i < samples.length; i++)
		{

			result[i] = (samples[i] + looped[i] * 0.05) * 0.8;

		}
		return result;
	}

	/**
	 * Places segments copies of the input end to end, each 0.8 times as loud as the one before.
	 * With 3 segments the gains are 1, 0.8 and 0.64, and the result is three times the input
	 * length.
	 */
	public static double[] applyEcho(double[] samples, int segments)
	{
		int length = samples.length;
		double[] buffer = new double[length * segments];
		double feedback = 0.8;
		double loudness = 1;
		for (int s = 0; s < segments; s++)
		{
			for (int i = 0; i < length; i++)
			{
				buffer[s * length + i] = samples[i] * loudness;
			}
			loudness *= feedback;
		}
		return buffer;
	}

	/**
	 * Uses the same load, loop and mix path as mixTrain with the rain asset: (sample + 0.3 * rain)
	 * * 0.8.
	 */
	public static double[] mixRain(double[] samples, int sampleRate, Context context)
	{
		double[] result = new double[samples.length];

		byte[] rainData = readAsset("rain.wav", context);
		AudioReader reader = new AudioReader(rainData);
		SoundBuffer sound = reader.readSound();
		double[] rainSamples = AudioReader.toSamples(sound);

		double[] looped;
		if (samples.length > rainSamples.length)
		{
			int multiply = (samples.length / rainSamples.length) + 1;
			looped = new double[rainSamples.length * multiply];
			int offset = 0;
			for (int i = 0; i < multiply; i++)
			{
				java.lang.System.arraycopy(rainSamples, 0, looped, offset, rainSamples.length);
				offset += rainSamples.length;
			}
		}
		else
		{
			looped = rainSamples;
		}
		for (int i = 0; i < samples.length; i++)
		{
			result[i] = (samples[i] + looped[i] * 0.3) * 0.8;
		}
		return result;
	}

	/**
	 * Multiplies the input by a repeating triangle wave scaled by 1.9. The gain swings between
	 * about -0.95 and +0.95 and crosses zero, so the signal is inverted on the negative half.
	 */
	public static double[] applyTremolo(double[] samples, int sampleRate)
	{
		double[] result = new double[samples.length];

		// rising ramp followed by its mirror, repeated over the whole signal
		int samplesPerPeriod = 2000;
		double[] first = new double[samplesPerPeriod];
		first[0] = -0.5f;
		double step = 0.0005;
		// After 1999 steps of 0.0005, the ramp ends at -0.5 + 0.9995 = 0.4995.
		for (int i = 1; i < samplesPerPeriod; i++)
		{
			first[i] = first[i - 1] + step;
		}
		double[] second = new double[samplesPerPeriod];
		for (int i = 0; i < samplesPerPeriod; i++)
		{
			second[i] = first[samplesPerPeriod - i - 1];
		}

		// One period is 4000 samples, for example 0.5 s at 8000 Hz.
		double[] wave = new double[first.length * 2];
		java.lang.System.arraycopy(first, 0, wave, 0, first.length);
		java.lang.System.arraycopy(second, 0, wave, first.length, wave.length - first.length);

		double[] looped;
		{
			// Adding one period means looped[i] exists for every input index.
			int multiply = (samples.length / wave.length) + 1;
			looped = new double[wave.length * multiply];
			int offset = 0;
			for (int i = 0; i < multiply; i++)
			{
				java.lang.System.arraycopy(wave, 0, looped, offset, wave.length);
				offset += wave.length;
			}
		}

		for (int i = 0; i < samples.length; i++)
		{
			result[i] = samples[i] * looped[i] * 1.9;
		}
		return result;
	}

	/**
	 * Uses the same path as mixTrain with white noise at 10% and a lower output scale: (sample +
	 * 0.1 * noise) * 0.6.
	 */
	public static double[] mixWhiteNoise(double[] samples, int sampleRate, Context context)
	{
		double[] result = new double[samples.length];
		byte[] noiseData = readAsset("white_noise.wav", context);
		AudioReader reader = new AudioReader(noiseData);
		SoundBuffer sound = reader.readSound();
		double[] noiseSamples = AudioReader.toSamples(sound);

		double[] looped;
		if (samples.length > noiseSamples.length)
		{
			int multiply = (samples.length / noiseSamples.length) + 1;
			looped = new double[noiseSamples.length * multiply];
			int offset = 0;
			for (int i = 0; i < multiply; i++)
			{
				java.lang.System.arraycopy(noiseSamples, 0, looped, offset, noiseSamples.length);
				offset += noiseSamples.length;
			}
		}
		else
		{
			looped = noiseSamples;
		}
		for (int i = 0; i < samples.length; i++)
		{
			result[i] = (samples[i] + looped[i] * 0.1) * 0.6;
		}
		return result;
	}

	/**
	 * Runs the input through a state variable filter whose centre frequency sweeps between 500 Hz
	 * and about 3000 Hz. Only the band-pass output is kept, and it is normalised. The input must
	 * hold at least one sample, because index 0 is read unguarded.
	 */
	public static double[] applyWahWah(double[] samples, int sampleRate)
	{
		double[] result = new double[samples.length];

		double peak = 500;
		double foot = 2500;

		// The step is in Hz per sample. At 44100 Hz it is about 0.034, so stepsCount is about
		// 73500 and the ramp climbs 2500 Hz in 2500 / 1500 s, whatever the sample rate.
		double step = 1500.0 / sampleRate;
		int stepsCount = (int) (foot / step);

		// frequency sweep up from the peak and back down
		double[] first = new double[stepsCount];
		first[0] = peak;
		for (int i = 1; i < stepsCount; i++)
		{
			first[i] = first[i - 1] + step;
		}
		double[] second = new double[stepsCount];
		for (int i = 0; i < stepsCount; i++)
		{
			second[i] = first[stepsCount - i - 1];
		}
		double[] wave = new double[first.length * 2];
		java.lang.System.arraycopy(first, 0, wave, 0, first.length);
		java.lang.System.arraycopy(second, 0, wave, first.length, wave.length - first.length);

		double[] looped;
		{
			int multiply = (samples.length / wave.length) + 1;
			looped = new double[wave.length * multiply];
			int offset = 0;
			for (int i = 0; i < multiply; i++)
			{
				java.lang.System.arraycopy(wave, 0, looped, offset, wave.length);
				offset += wave.length;
			}
		}

		// This is the filter damping: a smaller value gives a narrower, more resonant band.
		double q = 0.1;

		// state variable filter whose band-pass output follows the sweep
		double angle = Math.PI * looped[0] / sampleRate;
		double sinA = Math.sin(angle);
		// The tuning coefficient is g = 2 sin(pi f / fs), so 500 Hz at 44100 Hz gives about
		// 0.0712.
		double g = 2 * sinA;
		double[] bp = new double[samples.length];
		double[] lp = new double[samples.length];
		double[] hp = new double[samples.length];
		// The first sample has no history, so all three outputs are seeded from it alone.
		hp[0] = samples[0];
		bp[0] = hp[0] * g;
		lp[0] = bp[0] * g;
		for (int n = 1; n < samples.length; n++)
		{
			hp[n] = samples[n] - lp[n - 1] - q * bp[n - 1];
			bp[n] = hp[n] * g + bp[n - 1];
			lp[n] = g * bp[n] + lp[n - 1];

			// g is updated after sample n is filtered, so sample n+1 uses the frequency at index
			// n.
			double freq= looped[n];
			angle = Math.PI * freq / sampleRate;
			sinA = Math.sin(angle);
			g = 2 * sinA;
		}
		// Divides by the largest band-pass value so that value maps to 1. The search compares
		// signed values, not magnitudes.
		double maxPeak = bp[0];
		for (int i = 0; i < samples.length; i++)
		{
			if (maxPeak < bp[i])
			{
				maxPeak = bp[i];
			}
		}

		for (int i = 0; i < samples.length; i++)
		{

			result[i] = bp[i] / maxPeak;
		}

		return result;
	}

	/**
	 * Uses the same path as mixTrain with walkinwoods.wav: (sample + 0.3 * forest) * 0.8.
	 */
	public static double[] mixForest(double[] samples, int sampleRate, Context context)
	{
		double[] result = new double[samples.length];

		byte[] forestData = readAsset("walkinwoods.wav", context);
		AudioReader reader = new AudioReader(forestData);
		SoundBuffer sound = reader.readSound();
		double[] forestSamples = AudioReader.toSamples(sound);

		double[] looped;
		if (samples.length > forestSamples.length)
		{
			int multiply = (samples.length / forestSamples.length) + 1;
			looped = new double[forestSamples.length * multiply];
			int offset = 0;
			for (int i = 0; i < multiply; i++)
			{
				java.lang.System.arraycopy(forestSamples, 0, looped, offset, forestSamples.length);
				offset += forestSamples.length;
			}
		}
		else
		{
			looped = forestSamples;
		}
		for (int i = 0; i < samples.length; i++)
		{

			result[i] = (samples[i] + looped[i] * 0.3) * 0.8;
		}
		return result;
	}

	/**
	 * Uses the same path as mixTrain with footsteps_in_water.wav at 20%, scaled by 0.8.
	 */
	public static double[] mixFootsteps(double[] samples, int sampleRate, Context context)
	{
		double[] result = new double[samples.length];

		byte[] footstepsData = readAsset("footsteps_in_water.wav", context);
		AudioReader reader = new AudioReader(footstepsData);
		SoundBuffer sound = reader.readSound();
		double[] footstepsSamples = AudioReader.toSamples(sound);

		double[] looped;
		if (samples.length > footstepsSamples.length)
		{
			int multiply = (samples.length / footstepsSamples.length) + 1;
			looped = new double[footstepsSamples.length * multiply];
			int offset = 0;
			for (int i = 0; i < multiply; i++)
			{
				java.lang.System.arraycopy(footstepsSamples, 0, looped, offset, footstepsSamples.length);
				offset += footstepsSamples.length;
			}
		}
		else
		{
			looped = footstepsSamples;
		}
		for (int i = 0; i < samples.length; i++)
		{
			result[i] = (samples[i] + looped[i] * 0.2) * 0.8;
		}
		return result;
	}

	/**
	 * Uses the same path as mixTrain with water.wav at 20%, scaled by 0.8.
	 */
	public static double[] mixWater(double[] samples, int sampleRate, Context context)
	{
		double[] result = new double[samples.length];

		byte[] waterData = readAsset("water.wav", context);
		AudioReader reader = new AudioReader(waterData);
		SoundBuffer sound = reader.readSound();
		double[] waterSamples = AudioReader.toSamples(sound);

		double[] looped;
		if (samples.length > waterSamples.length)
		{
			int multiply = (samples.length / waterSamples.length) + 1;
			looped = new double[waterSamples.length * multiply];
			int offset = 0;
			for (int i = 0; i < multiply; i++)
			{
				java.lang.System.arraycopy(waterSamples, 0, looped, offset, waterSamples.length);
				offset += waterSamples.length;
			}
		}
		else
		{
			looped = waterSamples;
		}
		for (int i = 0; i < samples.length; i++)
		{
			result[i] = (samples[i] + looped[i] * 0.2) * 0.8;
		}
		return result;
	}
}
