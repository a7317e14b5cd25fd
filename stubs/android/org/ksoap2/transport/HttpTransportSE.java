/*
 * Stand-in for kSOAP2 (see org.ksoap2.SoapEnvelope): POSTs the SOAP 1.1 envelope with its
 * SOAPAction header and puts the text of the <method>Result element of the reply into the
 * envelope's bodyIn (null when the reply holds none). A SOAP fault or an HTTP error throws.
 */
package org.ksoap2.transport;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HttpTransportSE {
	private final String url;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	public void call(String soapAction, SoapEnvelope envelope) throws IOException {
		SoapObject request = (SoapObject) envelope.bodyOut;
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>");
		xml.append('<').append(request.getName()).append(" xmlns=\"").append(request.getNamespace()).append("\">");
		for (Map.Entry<String, Object> p : request.getProperties().entrySet()) {
			if (p.getValue() != null) {
				xml.append('<').append(p.getKey()).append('>').append(escape(p.getValue().toString()))
						.append("</").append(p.getKey()).append('>');
			}
		}
		xml.append("</").append(request.getName()).append("></soap:Body></soap:Envelope>");

		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setConnectTimeout(20000);
		connection.setReadTimeout(20000);
		connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
		connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
		OutputStream out = connection.getOutputStream();
		out.write(xml.toString().getBytes("UTF-8"));
		out.close();
		int status = connection.getResponseCode();
		InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
		String reply = in == null ? "" : read(in);
		connection.disconnect();

		Matcher fault = Pattern.compile("<faultstring>(.*?)</faultstring>", Pattern.DOTALL).matcher(reply);
		if (fault.find()) {
			throw new IOException(unescape(fault.group(1)));
		}
		if (status >= 400) {
			throw new IOException("HTTP " + status);
		}
		Matcher result = Pattern.compile("<" + request.getName() + "Result>(.*?)</" + request.getName() + "Result>",
				Pattern.DOTALL).matcher(reply);
		envelope.bodyIn = result.find() ? unescape(result.group(1)) : null;
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		return bytes.toString("UTF-8");
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static String unescape(String text) {
		return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'")
				.replace("&amp;", "&");
	}
}
