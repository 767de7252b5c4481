/*
 * A checked exception that carries only a detail message.
 */
package com.ralvidor.voicechanger.effects;

@SuppressWarnings("serial")
public class AudioException extends Exception
{

	public AudioException(String detailMessage)
	{
		super(detailMessage);
	}

}
