/*
 * Removes downloaded update packages from external storage when the system reports a package
 * added, removed or replaced. Each of the three actions deletes the same two files through
 * comm.removeFile.
 */
package com.Lorvetro.DAO;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.menu.MenuShow;
import com.menu.set.Update;

/**
 * 得设置广播拦截<action android:name="android.intent.action.PACKAGE_ADDED" /> 
 * 添加：PACKAGE_ADDED，删除：PACKAGE_REMOVED，替换：PACKAGE_REPLACED
 * */
public class InitApkBroadCastReceiver extends BroadcastReceiver{
	/**
	 * The three action checks are independent; any other action deletes nothing. The result of
	 * each delete is discarded, so a missing file is not an error.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
	          if(Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())){  
	        	  // The name is the time value followed directly by "updata.apk", e.g. time "T"
	        	  // gives root + "/Tupdata.apk".
	        	  comm.removeFile(Environment.getExternalStorageDirectory()+"/"+MenuShow.time+"updata.apk");   
	        	  comm.removeFile(Environment.getExternalStorageDirectory()+"/"+Update.time+"updata.apk");
	           }  
	          if(Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())){  
	        	  comm.removeFile(Environment.getExternalStorageDirectory()+"/"+MenuShow.time+"updata.apk"); 
	        	  comm.removeFile(Environment.getExternalStorageDirectory()+"/"+Update.time+"updata.apk");
	              System.out.println();  
	           }  
	           if(Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction())){  
	        	   comm.removeFile(Environment.getExternalStorageDirectory()+"/"+MenuShow.time+"updata.apk");   
	        	   comm.removeFile(Environment.getExternalStorageDirectory()+"/"+Update.time+"updata.apk");
	           }
	}
}
