/*
 * Shifts pitch with a phase vocoder. Input samples enter a FIFO, and every stepSize samples a
 * Hann-windowed frame is transformed. Each bin's true frequency is estimated from its phase change
 * since the previous frame, and the bin is moved to k times the ratio. Phases are accumulated, and
 * the inverse transform is overlap-added into the output FIFO. bufferPos and every buffer are
 * fields that persist across processBlock calls, so one instance carries one continuous signal,
 * and its synchronized methods admit one thread at a time.
 */
package com.ralvidor.voicechanger.effects;

public class PitchShifter
{
	/**
	 * This is the next write index into inputBuffer. It is 0 only before the first block and
	 * afterwards stays in [inFifoLatency, fftFrameSize).
	 */
	private long bufferPos;
	private float[] inputBuffer = new float[16000];
	private float[] outputBuffer = new float[16000];
	private float[] fftBuffer = new float[2 * 16000];
	private float[] lastPhase = new float[1 + 16000 / 2];
	private float[] sumPhase = new float[1 + 16000 / 2];
	private float[] synthBuffer = new float[2 * 16000];
	private float[] trueFrequency = new float[16000];
	private float[] analysisMagnitude = new float[16000];
	private float[] shiftedFrequency = new float[16000];
	private float[] shiftedMagnitude = new float[16000];

	/**
	 * Returns 1 / 2^(cents / 1200): 1200 gives 0.5, and -600 gives about 1.414.
	 */
	public synchronized float centsToRatio(float cents)
	{
		return (float) (1.0 / java.lang.Math.pow(java.lang.Math.E, cents * java.lang.Math.log(2.0) / 1200.0));
	}

	/**
	 * Performs an in-place radix-2 FFT over fftFrameSize complex values stored as real and
	 * imaginary pairs. A sign of -1 runs it forward and 1 runs it inverse, and neither direction
	 * scales the result.
	 */
	public synchronized void fft(float fftBuffer[], int fftFrameSize, int sign)
	{
		// fftFrameSize must be a power of 2
		// bit-reversal reordering of the interleaved complex values
		int j;
		for (int i = 2; i < 2 * fftFrameSize - 2; i += 2)
		{
			j = 0;
			for (int bitm = 2; bitm < 2 * fftFrameSize; bitm <<= 1)
			{
				if ((i & bitm) != 0)
				{
					j++;
				}
				j <<= 1;
			}
			if (i < j)
			{
				float temp = fftBuffer[i];
				fftBuffer[i] = fftBuffer[j];
				fftBuffer[j] = temp;
				temp = fftBuffer[i + 1];
				fftBuffer[i + 1] = fftBuffer[j + 1];
				fftBuffer[j + 1] = temp;
			}
		}
		int le = 2;
		// There is one pass per doubling of the butterfly size: log2 rounded, so 9 passes for 512.
		// le grows 4, 8, … 1024 floats.
		for (int i = 0; i < (long) (java.lang.Math.log(fftFrameSize) / java.lang.Math.log(2.0) + .5); i++)
		{
			le <<= 1;
			int le2 = le >> 1;
			float theta = (float) (java.lang.Math.PI / (le2 >> 1));
			float real = (float) java.lang.Math.cos(theta);
			float imag = (float) (sign * java.lang.Math.sin(theta));
			float uReal = 1.0f;
			float uImag = 0;
			for (int l = 0; l < le2; l += 2)
			{
				for (int p1r = l; p1r < 2 * fftFrameSize; p1r += le)
				{
					int p1i = p1r + 1;
					int p2r = p1r + le2;
					int p2i = p2r + 1;
					float tReal = uReal * fftBuffer[p2r] - uImag * fftBuffer[p2i];
					float tImag = uReal * fftBuffer[p2i] + uImag * fftBuffer[p2r];
					fftBuffer[p2r] = fftBuffer[p1r] - tReal;
					fftBuffer[p2i] = fftBuffer[p1i] - tImag;
					fftBuffer[p1r] += tReal;
					fftBuffer[p1i] += tImag;
				}
				// Rotates the twiddle factor by one more step of theta.
				float temp = uReal * real - uImag * imag;
				uImag = uReal * imag + uImag * real;
				uReal = temp;
			}
		}
	}

	public synchronized double[] pitchShift(float pitchShift, long numSampsToProcess, float sampleRate, double[] samples)
	{
		// Cents are truncated to an int. Frames are 512 samples with 15-fold overlap, giving a
		// step of 512 / 15 = 34 samples.
		return processBlock(centsToRatio((int) pitchShift), numSampsToProcess, 512, 15, sampleRate, samples);
	}

	public synchronized double[] processBlock(float pitchShift, long numSampsToProcess, int fftFrameSize, long osamp, float sampleRate, double[] indata)
	{
		// set up some handy variables
		double[] outdata = new double[indata.length];
		// Indexes at or past numSampsToProcess keep their input values.
		java.lang.System.arraycopy(indata, 0, outdata, 0, indata.length);
		long fftFrameSize2 = fftFrameSize / 2;
		long stepSize = fftFrameSize / osamp;
		double freqPerBin = sampleRate / (double) fftFrameSize;
		double expct = 2.0 * java.lang.Math.PI * stepSize / fftFrameSize;
		// With a frame of 512 and a step of 34 this is 478, and the first 34 output values are 0.
		long inFifoLatency = fftFrameSize - stepSize;
		if (bufferPos == 0L)
		{
			bufferPos = inFifoLatency;
		}

		for (int i = 0; i < numSampsToProcess; i++)
		{
			inputBuffer[(int) bufferPos] = (float) indata[i];

			outdata[i] = outputBuffer[(int) (bufferPos - inFifoLatency)];

			bufferPos++;
			if (bufferPos >= fftFrameSize)
			{
				bufferPos = inFifoLatency;

				for (int k = 0; k < fftFrameSize; k++)
				{
					// This is a Hann window: 0 at k = 0 and 1 at k = N/2.
					double window = -.5 * java.lang.Math.cos(2.0 * java.lang.Math.PI * k / fftFrameSize) + .5;
					fftBuffer[2 * k] = (float) (inputBuffer[k] * window);
					fftBuffer[2 * k + 1] = 0;
				}
				fft(fftBuffer, fftFrameSize, -1);

				for (int k = 0; k <= fftFrameSize2; k++)
				{
					double real = fftBuffer[2 * k];
					double imag = fftBuffer[2 * k + 1];

					double magn = 2.0 * java.lang.Math.sqrt(real * real + imag * imag);
					double phase = java.lang.Math.atan2(imag, real);

					double tmp = phase - lastPhase[k];
					lastPhase[k] = (float) phase;

					// Removes the phase advance that a bin-centred sine makes in one step,
					// 2π·34/512, about 0.417 rad per bin index.
					tmp -= (double) k * expct;

					// Wraps the value to [-π, π] by subtracting an even multiple of π. For
					// example, tmp = 3.5π gives qpd 3, raised to 4, leaving -0.5π.
					long qpd = (long) (tmp / java.lang.Math.PI);
					if (qpd >= 0)
					{
						qpd += qpd & 1;
					}
					else
					{
						qpd -= qpd & 1;
					}
					tmp -= java.lang.Math.PI * (double) qpd;

					// Converts the deviation to bins, then gives the frequency as (k + deviation)
					// times freqPerBin, about 86.1 Hz per bin at 44100 Hz.
					tmp = osamp * tmp / (2.0 * java.lang.Math.PI);

					tmp = (double) k * freqPerBin + tmp * freqPerBin;

					analysisMagnitude[k] = (float) magn;
					trueFrequency[k] = (float) tmp;
				}

				// These arrays are cleared each frame because the next loop adds into
				// shiftedMagnitude.
				for (int k = 0; k < fftFrameSize; k++)
				{
					shiftedMagnitude[k] = 0;
					shiftedFrequency[k] = 0;
				}

				for (int k = 0; k <= fftFrameSize2; k++)
				{
					// The destination is floor(k * ratio), so with ratio 1.414 bin 100 moves to
					// 141. Bins landing above fftFrameSize2 are dropped. When several bins land on
					// one, their magnitudes add and the last frequency wins.
					long index = (long) (k * pitchShift);
					if (index <= fftFrameSize2)
					{
						shiftedMagnitude[(int) index] += analysisMagnitude[k];
						shiftedFrequency[(int) index] = trueFrequency[k] * pitchShift;
					}
				}

				for (int k = 0; k <= fftFrameSize2; k++)
				{
					double magn = shiftedMagnitude[k];
					double tmp = shiftedFrequency[k];

					// Reverses the analysis: the frequency becomes a deviation in bins, then a
					// phase advance per step, plus the expected advance, which is summed into
					// sumPhase.
					tmp -= (double) k * freqPerBin;

					tmp /= freqPerBin;

					tmp = 2.0 * java.lang.Math.PI * tmp / osamp;

					tmp += (double) k * expct;

					sumPhase[k] += tmp;
					double phase = sumPhase[k];

					fftBuffer[2 * k] = (float) (magn * java.lang.Math.cos(phase));
					fftBuffer[2 * k + 1] = (float) (magn * java.lang.Math.sin(phase));
				}

				// Negative frequencies are zeroed, and only the real part of the inverse transform
				// is read.
				for (int k = fftFrameSize + 2; k < 2 * fftFrameSize; k++)
				{
					fftBuffer[k] = 0;
				}

				fft(fftBuffer, fftFrameSize, 1);

				for (int k = 0; k < fftFrameSize; k++)
				{
					double window = -.5 * java.lang.Math.cos(2.0 * java.lang.Math.PI * k / fftFrameSize) + .5;
					// Overlap-add of windowed frames. Scaling by osamp * fftFrameSize2 offsets the
					// oversampling and the unscaled inverse transform.
					synthBuffer[k] += 2.0 * window * fftBuffer[2 * k] / (osamp * fftFrameSize2);
				}

				// The first stepSize synthesized samples are complete and become the next output.
				for (int k = 0; k < stepSize; k++)
				{
					outputBuffer[k] = synthBuffer[k];
				}

				// Shifts the accumulator and the input window by one step, so the next frame
				// overlaps this one by inFifoLatency samples.
				for (int k = 0; k < fftFrameSize; k++)
				{
					synthBuffer[k] = synthBuffer[(int) (k + stepSize)];
				}

				for (int k = 0; k < inFifoLatency; k++)
				{
					inputBuffer[k] = inputBuffer[(int) (k + stepSize)];
				}
			}
		}
		return outdata;
	}
}
