/*
 * Stand-in for ksoap2's SoapSerializationEnvelope (ksoap2 is served by no registry here): carries
 * the request object out and gives the first property of the answer as the response.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

public class SoapSerializationEnvelope extends SoapEnvelope {

	public boolean dotNet;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(SoapObject soapObject) {
		bodyOut = soapObject;
	}

	public Object getResponse() {
		SoapObject body = (SoapObject) bodyIn;
		// Always the first property; ksoap2 gives a Vector of them all when there are several.
		return body == null || body.getPropertyCount() == 0 ? null : body.getProperty(0);
	}
}
