/*
 * Loops on the socket's input, reading one length-prefixed frame at a time, decoding it as UTF-8
 * and passing it to the listener. Any IOException ends the loop, including the one raised when
 * setStart(false) or the server closes the socket.
 */
package com.garvazo.qtim.message;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * Reads the server's frames and hands each message to the listener.
 */
public class ClientInputThread extends Thread {

	private Socket socket;
	private DataInputStream in;
	private volatile boolean isStart = true;
	private volatile MessageListener messageListener;

	public ClientInputThread(Socket socket, DataInputStream in) {
		this.socket = socket;
		this.in = in;
	}

	public void setMessageListener(MessageListener messageListener) {
		this.messageListener = messageListener;
	}

	/**
	 * false ends the thread and closes the connection.
	 */
	public void setStart(boolean isStart) {
		this.isStart = isStart;
		if (!isStart) {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void run() {
		try {
			while (isStart) {
				byte[] frame = new byte[in.readInt()];
				in.readFully(frame);
				String msg = new String(frame, "UTF-8");
				// Frames that arrive before a listener is set, and empty frames such as one of
				// length 0, are dropped.
				if (messageListener != null && msg.length() > 0) {
					messageListener.Message(msg);
				}
			}
		} catch (IOException e) {
			isStart = false;
		}
	}
}
