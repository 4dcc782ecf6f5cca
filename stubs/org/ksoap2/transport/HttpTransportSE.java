/*
 * Stand-in for ksoap2's HttpTransportSE (ksoap2 is served by no registry here): writes the SOAP 1.1
 * envelope of the request, posts it to the url and reads the answer's body element back into the
 * envelope. A SOAP fault or an HTTP error is thrown as an IOException.
 */
package org.ksoap2.transport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class HttpTransportSE {

	private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	protected String url;
	protected int timeout;
	public boolean debug;
	public String requestDump;
	public String responseDump;

	public HttpTransportSE(String url, int timeout) {
		this.url = url;
		this.timeout = timeout;
	}

	public void call(String soapAction, SoapEnvelope envelope) throws IOException {
		SoapObject request = (SoapObject) envelope.bodyOut;
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><v:Envelope xmlns:v=\"" + ENV
				+ "\"><v:Body><n0:" + request.getName() + " xmlns:n0=\"" + request.getNamespace() + "\">");
		for (int i = 0; i < request.getPropertyCount(); i++) {
			String name = request.getPropertyName(i);
			sb.append("<").append(name).append(">").append(String.valueOf(request.getProperty(i))
					.replace("&", "&amp;").replace("<", "&lt;")).append("</").append(name).append(">");
		}
		// The dumps are filled on every call whether or not debug is set; ksoap2 fills them only
		// when debug is on.
		requestDump = sb.append("</n0:").append(request.getName()).append("></v:Body></v:Envelope>").toString();
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(timeout);
		connection.setReadTimeout(timeout);
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
		connection.setRequestProperty("SOAPAction", soapAction);
		OutputStream os = connection.getOutputStream();
		os.write(requestDump.getBytes("UTF-8"));
		os.close();
		int status = connection.getResponseCode();
		InputStream is = status < 400 ? connection.getInputStream() : connection.getErrorStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; is != null && (n = is.read(buffer)) != -1;) {
			bytes.write(buffer, 0, n);
		}
		responseDump = bytes.toString("UTF-8");
		connection.disconnect();
		Element answer = null;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Element body = (Element) factory.newDocumentBuilder().parse(new ByteArrayInputStream(bytes.toByteArray()))
					.getDocumentElement().getElementsByTagNameNS(ENV, "Body").item(0);
			for (Node n = body.getFirstChild(); n != null && answer == null; n = n.getNextSibling()) {
				answer = n instanceof Element ? (Element) n : null;
			}
		} catch (Exception e) {
			throw new IOException("HTTP " + status + ": " + responseDump, e);
		}
		if (answer == null || "Fault".equals(answer.getLocalName())) {
			// A fault is thrown here as a plain IOException carrying its text; ksoap2 keeps a
			// SoapFault as the body and throws it from getResponse.
			throw new IOException("SOAP fault: " + (answer == null ? responseDump : answer.getTextContent()));
		}
		SoapObject response = new SoapObject(answer.getNamespaceURI(), answer.getLocalName());
		for (Node n = answer.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				// Each child element becomes a property holding only its text, so any nesting is
				// flattened; ksoap2 builds nested SoapObjects.
				response.addProperty(n.getLocalName(), n.getTextContent());
			}
		}
		envelope.bodyIn = response;
	}
}
