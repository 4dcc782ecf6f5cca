/*
 * Adds nothing to HttpTransportSE; it passes on the service URL and the timeout in milliseconds.
 */
package com.garvazo.qtim.service;

import org.ksoap2.transport.HttpTransportSE;

/**
 * The ksoap2 HTTP transport of QTIMWebservice.
 */
public class QTIMAndroidHttpTransport extends HttpTransportSE {

	public QTIMAndroidHttpTransport(String url, int timeout) {
		super(url, timeout);
	}
}
