/*
 * Package-private states: reading, writing and closed.
 */
package com.ralvidor.voicechanger.effects;

enum StreamState
{
	READING, WRITING, CLOSED
}
