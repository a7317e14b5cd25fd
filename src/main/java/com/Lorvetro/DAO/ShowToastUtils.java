/*
 * Shows a Toast of the given text and duration in a single call.
 */
package com.Lorvetro.DAO;

import android.content.Context;
import android.widget.Toast;

public class ShowToastUtils {

	public static void showToast(Context context, String text, int duration) {
		Toast.makeText(context, text, duration).show();
	}
}
