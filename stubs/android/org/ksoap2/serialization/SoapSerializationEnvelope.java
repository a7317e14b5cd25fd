/* Stand-in for kSOAP2 (see org.ksoap2.SoapEnvelope): the envelope; getResponse is the method's result text. */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

public class SoapSerializationEnvelope extends SoapEnvelope {
	public boolean dotNet;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public Object getResponse() {
		return bodyIn;
	}
}
