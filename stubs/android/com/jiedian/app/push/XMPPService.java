/*
 * Stand-in for the push client's service (com.jiedian.app.push), whose XMPP server is not here:
 * a plain Service that MenuShow can start and that receives nothing.
 */
package com.jiedian.app.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class XMPPService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
