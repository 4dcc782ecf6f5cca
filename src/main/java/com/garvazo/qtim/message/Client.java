/*
 * Owns one socket to the chat server and the two threads that use it: ClientInputThread reads
 * frames and hands them to a listener, and ClientOutputThread writes queued strings. The getters
 * return null until start has succeeded once. Stopping is done on the threads themselves, each
 * through setStart(false).
 */
package com.garvazo.qtim.message;

import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * The connection to the chat server. Every message travels as one frame: a four-byte length, then
 * that many bytes of UTF-8 XML.
 */
public class Client {

	private static final String TAG = "Client";

	private String host;
	private int port;
	private Socket socket;
	private ClientInputThread in;
	private ClientOutputThread out;

	public Client(String host, int port) {
		this.host = host;
		this.port = port;
	}

	/**
	 * Connects and starts the reading and writing threads; true when connected. A client that is
	 * already running stays as it is.
	 */
	public synchronized boolean start() {
		// After the reader's setStart(false) closes the socket, isClosed is true, so the next
		// start connects again with new threads.
		if (socket != null && !socket.isClosed()) {
			return true;
		}
		try {
			socket = new Socket(host, port);
			in = new ClientInputThread(socket, new DataInputStream(socket.getInputStream()));
			out = new ClientOutputThread(new DataOutputStream(socket.getOutputStream()));
			in.start();
			out.start();
			return true;
		} catch (IOException e) {
			Log.v(TAG, "start() failed: " + e);
			socket = null;
			return false;
		}
	}

	public ClientInputThread getClientInputThread() {
		return in;
	}

	public ClientOutputThread getClientOutputThread() {
		return out;
	}
}
