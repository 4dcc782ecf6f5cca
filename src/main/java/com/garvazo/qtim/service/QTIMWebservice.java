/*
 * Static helpers that call a SOAP web service through ksoap2. login sends its map as the userLogin
 * operation. callWebService copies every map entry into a SoapObject property, wraps it in a SOAP
 * 1.1 envelope and posts it to the service address. That address is read once from
 * QTIMApplication.getServiceIp when the class loads.
 */
package com.garvazo.qtim.service;

import com.garvazo.qtim.application.QTIMApplication;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class QTIMWebservice {
	private static String nameSpace = "http://service.app.example/";
	
	private static String serviceIp = QTIMApplication.getServiceIp();
	
	public static String login(HashMap<String, String> paramsMap){
		
		return callWebService("userLogin", paramsMap);
		
	}
	
    /**
     * Any exception from the call or from reading the response, including a null response, is
     * swallowed, and the empty string is returned, so an error looks like an empty reply.
     */
    private static String  callWebService(String methodName, HashMap<String, String> paramsMap){
		
		SoapObject Request = new SoapObject(nameSpace, methodName);
		
		Set<String> keys = paramsMap.keySet();
		
		Iterator<String> keysIterator = keys.iterator();

		while (keysIterator.hasNext()) {
			String key = keysIterator.next();
			String value = paramsMap.get(key);
			Request.addProperty(key, value);
		}
		SoapSerializationEnvelope Envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		Envelope.dotNet = false;
		Envelope.setOutputSoapObject(Request);
		
		int timeOut = 15000;
		QTIMAndroidHttpTransport HttpTrangsport = new QTIMAndroidHttpTransport(serviceIp, timeOut);
		HttpTrangsport.debug = true;
		
		
		String result = "";
		try {
			HttpTrangsport.call(nameSpace, Envelope);
			Object response = Envelope.getResponse();  
			result = response.toString();
		} catch (Exception e) {
		}
		return result;
	}
	

	public static void updateUserInfo(String serviceIp, String userName, String passWord){
		
		
		
		System.out.println(userName + "1111");
	}
}
