/*
 * Writes messages from an unbounded queue, so setMsg never blocks and can be called from any
 * thread, before or after start. Each frame is the UTF-8 byte length as a four-byte big-endian
 * int, followed by the bytes.
 */
package com.garvazo.qtim.message;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Sends the queued messages to the server, one frame each, in the order they were given.
 */
public class ClientOutputThread extends Thread {

	private DataOutputStream out;
	private BlockingQueue<String> queue = new LinkedBlockingQueue<String>();
	private volatile boolean isStart = true;

	public ClientOutputThread(DataOutputStream out) {
		this.out = out;
	}

	public void setMsg(String msg) {
		queue.add(msg);
	}

	/**
	 * false ends the thread.
	 */
	public void setStart(boolean isStart) {
		this.isStart = isStart;
		if (!isStart) {
			interrupt();
		}
	}

	@Override
	public void run() {
		try {
			while (isStart) {
				// take blocks while the queue is empty, and the interrupt from setStart(false)
				// ends that wait. An IOException also ends the thread and leaves any later
				// messages in the queue.
				byte[] frame = queue.take().getBytes("UTF-8");
				out.writeInt(frame.length);
				out.write(frame);
				out.flush();
			}
		} catch (InterruptedException e) {
			isStart = false;
		} catch (IOException e) {
			isStart = false;
		}
	}
}
