/*
 * Callback taking one message string, set on the client input thread.
 */
package com.garvazo.qtim.message;

public interface MessageListener
{
	public void Message(String string);
}
