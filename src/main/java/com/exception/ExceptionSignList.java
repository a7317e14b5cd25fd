/*
 * Displays the activity_exception_sign_list layout and nothing else, with no state, listeners or
 * data loading.
 */
package com.exception;

import android.app.Activity;
import android.os.Bundle;

import com.Exception.MESMobileBase.R;

public class ExceptionSignList extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exception_sign_list);
	}

}
