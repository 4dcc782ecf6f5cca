/*
 * Stand-in for ksoap2's SoapEnvelope (ksoap2 is served by no registry here): the SOAP version and
 * the bodies sent and received, as QTIMWebservice uses them.
 */
package org.ksoap2;

public class SoapEnvelope {

	public static final int VER11 = 110;

	public int version;
	public Object bodyOut;
	public Object bodyIn;

	public SoapEnvelope(int version) {
		this.version = version;
	}
}
