/*
 * Stand-in for the kSOAP2 library (org.ksoap2), which no registry here serves: a small SOAP 1.1
 * client with only the members ConnectServer calls. The envelope is written and the reply read
 * by HttpTransportSE.
 */
package org.ksoap2;

public class SoapEnvelope {
	public static final int VER11 = 110;

	public Object bodyOut;
	public Object bodyIn;
	protected final int version;

	public SoapEnvelope(int version) {
		this.version = version;
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}
}
