/*
 * Calls a SOAP 1.1 web service and returns its answer as a string. Each call builds a SoapObject
 * named after the method, adds one property per map entry, wraps it in a .NET-style envelope and
 * posts it with HttpTransportSE. The endpoint is fixed once in the constructor. Both public
 * methods write the shared Returnvalue field, which keeps the last result.
 */
package com.Lorvetro.DAO;

import android.util.Log;

import java.util.Map;
import java.util.Set;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class ConnectServer {
	private String serviceUrlAll = "", Namespace = "";
	private String Returnvalue = "";

	public ConnectServer() {
		// The system property, when set, replaces the built-in endpoint.
		this.serviceUrlAll = System.getProperty("mes.server.url", "http://203.0.113.10:8866/MesMobilePhone.asmx");
		this.Namespace = "http://tempuri.org/";
	}

	/**
	 * Gives the response's toString, or "" when the response is null or any exception is thrown,
	 * including a null params map. Properties are added in the map's key iteration order.
	 */
	public String Returnvalue(String method, Map<String, String> params) {

		try {

			String url = serviceUrlAll;
			SoapObject request = new SoapObject(Namespace, method);
			Set<String> keySet = params.keySet();
			String value;
			Log.d("----------", method);
			for (String key : keySet) {
				value = params.get(key);
				request.addProperty(key, value);
				Log.d("----------", key);
			}
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.bodyOut = request;
			// dotNet makes ksoap2 encode the request the way ASP.NET services expect.
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE httpSE = new HttpTransportSE(url);
			httpSE.call(Namespace + method, envelope);
			if (envelope.getResponse() != null) {
				Returnvalue = envelope.getResponse().toString();

				Log.d("Returnvalue", method);
				Log.d("Returnvalue", Returnvalue);
			} else {
				Returnvalue = "";
			}

		} catch (Exception e) {
			Returnvalue = "";
		}
		return Returnvalue;
	}

	/**
	 * Same flow as Returnvalue, but values are Objects passed to addProperty unchanged, so ksoap2
	 * serializes them by their own type.
	 */
	public String Returnvalue1(String method, Map<String, Object> params) {

		try {

			String url = serviceUrlAll;
			SoapObject request = new SoapObject(Namespace, method);
			Set<String> keySet = params.keySet();
			Object value;
			Log.d("----------", method);
			for (String key : keySet) {
				value = params.get(key);
				request.addProperty(key, value);
				Log.d("----------", key);
			}
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.bodyOut = request;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE httpSE = new HttpTransportSE(url);
			httpSE.call(Namespace + method, envelope);
			if (envelope.getResponse() != null) {
				Returnvalue = envelope.getResponse().toString();

				Log.d("Returnvalue", method);
				Log.d("Returnvalue", Returnvalue);
			} else {
				Returnvalue = "";
			}

		} catch (Exception e) {
			Returnvalue = "";
		}
		return Returnvalue;
	}
}
