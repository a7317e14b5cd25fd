/*
 * Shows the main grid menu after login: one fixed quick-response tile plus the top-level menu
 * items fetched for the current user, and each tile opens another screen and finishes this one.
 * onCreate also starts the push service. On a first login it compares the installed version code
 * with the server's and offers a download. That download is checked against this app's own package
 * name and signing certificates before the installer opens. Server calls run on a worker thread
 * that the UI thread joins for at most UserInfo.time, reading the result from a shared field
 * afterwards. Touches refresh TimerTasker's last-action time, and the back key, the title button
 * and two options-menu items lead to an exit confirmation.
 */
package com.menu;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.Exception.MESMobileBase.R;
import com.Lorvetro.DAO.ConnectServer;
import com.Lorvetro.DAO.MenuManage;
import com.Lorvetro.DAO.SysApplication;
import com.Lorvetro.DAO.TimerTasker;
import com.Lorvetro.DAO.UserInfo;
import com.jiedian.app.push.XMPPService;
import com.util.ActivityCollector;
import com.util.JsonUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MenuShow extends Activity{
	private long mExitTime;
	private Button btnBack;
	private TextView tvTitle;
	public static int count=1;
	private String tel="";
	SharedPreferences sprfMain;
	SharedPreferences.Editor editorMain;
	private String userId="";
	private Thread newThread=null;
	/**
	 * Set by getVersionCodeNews when the server answers with Flag true, and used as the download
	 * address once the user accepts the update.
	 */
	private String appNewVersionURL;
	private int appNewVersionCode;
	private Object getvalueObject="";
	/**
	 * Written by the addServerMenu worker with the raw JSON reply; it keeps its previous value
	 * when the call throws or has not finished in time.
	 */
	private String getvalueString="";
	/**
	 * Raw reply of the version query, written by the getVersionCodeNews worker; its length decides
	 * whether it is parsed at all.
	 */
	private String getvalueString1="";
	Map<String,String> Maptemp;
	List<Map<String,String>> listmap;
	
	/**
	 * Backing list for the grid adapter; the fixed tile holds a drawable id and Text, while server
	 * tiles hold the Menu_icon string, Menu_Id as Text, and Menu_Url.
	 */
	ArrayList<HashMap<String, Object>> lstImageItem = new  ArrayList<HashMap<String, Object>>();//存放多余键和地址的对象
	/**
	 * Millisecond count taken when a download starts; getFileFromServer also uses it in the saved
	 * file's name.
	 */
	public static long time;
	GridView gridview;
	private ProgressDialog processBar; //更新进度条
	private String getValue;
    private static final int DOWN_ERROR = 505;//文件读取异常
	/**
	 * Menu_Id of the last server tile tapped; being static, it stays readable from other classes
	 * after this activity finishes.
	 */
	public static String Menu_id_1; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//更改主题
		setTheme(R.style.CustomTheme);
		super.onCreate(savedInstanceState);
		ActivityCollector.addActivity(this);//集合activity
		// The custom title feature has to be requested before setContentView or Android throws;
		// setFeatureInt then fills that title area with the title layout.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);//添加自定义标题
		setContentView(R.layout.activity_menu_show);//主页面
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE ,
                R.layout.title);           //获取窗口对象并设置自定义标题
		//集合所有activity
		SysApplication.getInstance().addActivity(this);
		gridview = (GridView)findViewById(R.id.menushow_gridview);
		//获取页面标题布局文件
		tvTitle=(TextView)findViewById(R.id.title_Titletext);
		tvTitle.setText("MES执行系统");
		btnBack=(Button)findViewById(R.id.title_TitleBackBtn);
		
		//开启service,用于推送信息
		Intent startIntent1 = new Intent(this, XMPPService.class);
		startService(startIntent1);
		
		//标题返回按钮点击事件
		btnBack.setOnClickListener(new BackOnclick());	
		//---------------------GridView重复传递元素---------------------------
				HashMap<String, Object> map1 = new HashMap<String, Object>();
				map1.put("ItemImage", R.drawable.button_speedresponse); 		//添加图像资源的ID
				map1.put("Text", "快速反应"); 								//添加ItemText  
				lstImageItem.add(map1);
				//服务器菜单的顶层项
				addServerMenu();
			
			// The list is complete, including the blocking server fetch, before the adapter is
			// built. Only ItemImage is bound, so tiles show icons without text, and SimpleAdapter
			// treats a String value such as Menu_icon as a resource number or else a URI.
			SimpleAdapter saImageItems = new SimpleAdapter(this,
					lstImageItem,// 数据来源   
					R.layout.night_item,//night_item.xml XML实现  
 
					//动态数组中的键
					new String[] {"ItemImage"},   
						
					//night_item.xml文件里面的ImageView ID
					new int[] {R.id.ItemImage});
			gridview.setAdapter(saImageItems);
			
			//添加点击
		    gridview.setOnItemClickListener(new ItemClickListener());    
		
		//-----------------------------------------------------

		//检查版本,每次登陆后进行更新
		if(UserInfo.isFirstLogin){
			// getVersionCodeNews returns -1 on any failure, so the newVersion>0 test skips the
			// prompt then; for example installed 3 and server 5 shows the update dialog, while 5
			// and 5 shows nothing.
			int nowVersion=getVersionCode();
			int newVersion=getVersionCodeNews();
			if(newVersion>0){
				//发现更新
				if(nowVersion<newVersion){
					showDialogUpdate();
				}			
			}
		}
		
		sprfMain=getSharedPreferences("counter",MODE_PRIVATE);
		
		//关机计时器
				TimerTasker.startTimer();
				//判断屏幕是否处于锁屏状态
				TimerTasker.keyguardManager=(KeyguardManager)getSystemService(this.KEYGUARD_SERVICE);
				// TimerTasker keeps this KeyguardManager; if the screen is locked while the menu
				// is being created, the whole process ends at once.
				if(TimerTasker.keyguardManager.inKeyguardRestrictedInputMode()){
					System.exit(0);
				}
		
	}
	
	//imageId中的资源Id转换成Uri。     
    public String imageTranslateUri( int imageId){         
        Resources r = getResources();        
        Uri uri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE         
                  + "://" + r.getResourcePackageName(imageId) + "/"         
                  + r.getResourceTypeName(imageId) + "/"         
                  + r.getResourceEntryName(imageId) );        
        return uri.toString();      
   }    
	
	//取当前用户的服务器菜单, parentid为"0"的行加入gridview; 服务器无应答时只有快速反应
	private void addServerMenu(){
		// The worker writes only getvalueString; exceptions from the call are swallowed, so the
		// field simply keeps its previous value.
		newThread=new Thread(){
			public void run() {
				Map<String, String>param=new HashMap<String, String>();
				param.put("userid", UserInfo.UserUUID);
				try {
					getvalueString=new ConnectServer().Returnvalue("Get_Pda_MenuByUser", param);
				} catch (Exception e) {
				}
			}
		};
		newThread.start();
		try {
			// Waits at most UserInfo.time ms; interrupt afterwards only sets the worker's flag, so
			// the UI thread goes on with whatever the field holds at that moment.
			newThread.join(UserInfo.time);
		} catch (InterruptedException e1) {
		}
		newThread.interrupt();
		Map<String,String> map2=JsonUtil.json2Map(getvalueString);
		// Comparisons are written constant-first, so a missing Flag or parentid just skips the
		// row. Only rows whose parentid is "0" become tiles, and the rest stay in listmap.
		if("true".equals(map2.get("Flag"))){
			listmap=JsonUtil.json2ListMap(map2.get("ValueList"));
			for(Map<String,String> row:listmap){
				if("0".equals(row.get("parentid"))){
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("ItemImage", row.get("Menu_icon"));
					map.put("Text", row.get("Menu_Id"));
					map.put("Menu_Url", row.get("Menu_Url"));
					lstImageItem.add(map);
				}
			}
		}
	}
	
	//gridview事件处理
	class ItemClickListener implements AdapterView.OnItemClickListener{
	public void onItemClick(
		AdapterView<?> parent,//The AdapterView where the click happened
		View view,//The view within the AdapterView 这里为gridview被点击的子view
		int position,//The position of the view in the adapter，被点击的位置
		long id//The row id of the item that was clicked. 被点击的索引
		)
	{
		// The adapter returns the same HashMap objects that were put in lstImageItem, so Text and
		// Menu_Url are read straight from them.
		HashMap<String,Object> item = (HashMap<String,Object>)parent.getItemAtPosition(position);
		//hashmap中取出的值是Object,需要转换为String
		String text = (String)item.get("Text");
		// finish() removes this menu, so Back from the opened screen does not return here; those
		// screens open MenuShow again.
		if(text.equals("快速反应")){//判断该点击的文本内容
			Intent intent=new Intent(MenuShow.this,ExceptionList.class);
			MenuShow.this.startActivity(intent);
			MenuShow.this.finish();
		}else{
			//服务器菜单项: Menu_Url为action, setting列出其子菜单
			Menu_id_1=text;
			// Menu_Url is used as an intent action, so the target screen is the one registering
			// that action; the id also travels as the Menu_Id extra.
			Intent intent=new Intent((String)item.get("Menu_Url"));
			intent.putExtra("Menu_Id", Menu_id_1);
			MenuShow.this.startActivity(intent);
			MenuShow.this.finish();
		}
	
		}
	}
		
	//设置返回键
	private class BackOnclick implements View.OnClickListener{
		@Override
		public void onClick(View view) {

			// Confirming finishes every activity tracked by ActivityCollector and then calls exit
			// on a new SysApplication; cancelling only closes the dialog.
			new AlertDialog.Builder(MenuShow.this)
			.setTitle("确定退出系统？")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				
				public void onClick(DialogInterface dialog, int into) {
					SysApplication exi1=new SysApplication();
					ActivityCollector.finishAll();
					exi1.exit();
				}
			})
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				
				
				public void onClick(DialogInterface dg, int which) {
					dg.cancel();
				}
			})
			.create()
			.show();
			
		}
			
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent me) {
		// 现在时间
		TimerTasker.mLastActionTime = System.currentTimeMillis();
		// Every touch on this screen, before any view handles it, stamps
		// TimerTasker.mLastActionTime with the current time and sets TimerTasker.bcount to 1.
		TimerTasker.bcount=1;
		return super.dispatchTouchEvent(me);
	}
	
	
public void resetSprfMain(){
	// Stores main=false in the private counter preferences; commit writes synchronously and
	// returns only after the value is saved.
	sprfMain=getSharedPreferences("counter",MODE_PRIVATE);
	editorMain=sprfMain.edit();
	editorMain.putBoolean("main", false);
	editorMain.commit();
	
}
	
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityCollector.removeActivity(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_show, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		MenuManage tem = new MenuManage();
		// MenuManage.menu runs first for every item, then the ids below add their own action.
		// Login is opened on top without finishing this menu, and returning true marks every item
		// as handled.
		tem.menu(item, this);
		int id = item.getItemId();
		if (id == R.id.action_menu_change) {
			//切换账户
			Intent it = new Intent(this, Login.class);
			MenuShow.this.startActivity(it);
		} else if (id == R.id.action_menu_back) {

			new AlertDialog.Builder(this)
			.setTitle("确定退出系统？")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				
				public void onClick(DialogInterface dialog, int into) {
					SysApplication exi1=new SysApplication();
					ActivityCollector.finishAll();
					exi1.exit();
				}
			})
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				
				
				public void onClick(DialogInterface dg, int which) {
					dg.cancel();
				}
			})
			.create()
			.show();
		
		} else if (id == R.id.action_menu_out) {
			// 退出
			new AlertDialog.Builder(this).setTitle("确定退出系统？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int into) {
							SysApplication exi1 = new SysApplication();
							ActivityCollector.finishAll();
							exi1.exit();
						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dg, int which) {
							dg.cancel();
						}
					}).create().show();

		}
		return true;
	}
	
	//检测返回键
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		 //退出提示
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	       
	    	new AlertDialog.Builder(this)
			.setTitle("确定退出系统？")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				
				public void onClick(DialogInterface dialog, int into) {
					// Above API 7 the launcher is brought forward, all tracked activities are
					// finished and the process ends; on API 7 and below the package is restarted
					// through ActivityManager instead.
					int currentVersion = Build.VERSION.SDK_INT;
					Log.i("println", "currentVersion:"+currentVersion+" android.os.Build.VERSION_CODES.ECLAIR_MR1:7");
					
					if(currentVersion>Build.VERSION_CODES.ECLAIR_MR1){
						Intent i=new Intent(Intent.ACTION_MAIN);//设置Intent动作   
						i.addCategory(Intent.CATEGORY_HOME);//设置Intent种类
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						MenuShow.this.startActivity(i);//将一个指定Activity显示到前面   
						ActivityCollector.finishAll();
						System.exit(0);
					}else{//android2.1   
						ActivityManager am = (ActivityManager)getSystemService(Activity.ACTIVITY_SERVICE);   
						am.restartPackage(getPackageName());
					}   
					
					
				}
			})
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				
				
				public void onClick(DialogInterface dg, int which) {
					dg.cancel();
				}
			})
			.create()
			.show();
	        // Returning true consumes the back key, so the default finish never runs and only the
	        // dialog decides.
	        return true;
	    }
	    else if (keyCode == KeyEvent.KEYCODE_HOME) {
	        // The home key is answered by starting the launcher in a new task and consuming the
	        // event.
	        Intent intent= new Intent(Intent.ACTION_MAIN); 
	        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        intent.addCategory(Intent.CATEGORY_HOME); 
	        startActivity(intent); 
	        return true;
	    }
	    return super.onKeyDown(keyCode, event);
		
	}
	
	public String Md5( String pin)
	{
		char hexDigits[]={'0','1','2','3','4','5','6','7','8','9','a','b','c','d','e','f'};
		try {
			// getBytes uses the platform default charset, so non-ASCII input is hashed in that
			// encoding; any exception makes the method return null.
			byte[] btInput = pin.getBytes();
			// 获得MD5摘要算法的 MessageDigest 对象
			MessageDigest mdInst = MessageDigest.getInstance("MD5");
			// 使用指定的字节更新摘要
			mdInst.update(btInput);
			// 获得密文
			byte[] md = mdInst.digest();
			// 把密文转换成十六进制的字符串形式
			int j = md.length;
			char str[] = new char[j * 2];
			int k = 0;
			for (int i = 0; i < j; i++) {
				byte byte0 = md[i];
				// Each byte gives two lowercase hex characters: >>> binds tighter than &, and the
				// 0xf masks drop the sign bits, so byte 0xA7 gives 'a' then '7'.
				str[k++] = hexDigits[byte0 >>> 4 & 0xf];
				str[k++] = hexDigits[byte0 & 0xf];
			}
			// The 16 digest bytes give 32 characters, and substring(8, 24) keeps the middle 16.
			return new String(str).toLowerCase().substring(8, 24);
		} catch (Exception e) {
			return null;
		}
	}
	
	//更新版本
	private void showDialogUpdate(){

		// The positive button starts the download; the negative button has no listener and only
		// dismisses the dialog, leaving the current version in place.
		AlertDialog.Builder builder=new AlertDialog.Builder(MenuShow.this);		
		builder.setTitle("版本升级").setIcon(R.drawable.ic_launcher)
				.setMessage("发现新版本！请及时更新")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						loadNewVersionProgress();
					}
				}).setNegativeButton("取消", null);	
			
		AlertDialog dialog=builder.create();
		dialog.show();
		
	}
	
	//下载安装
	private void loadNewVersionProgress(){
		// pd is final so the worker thread can update and close it, and getFileFromServer sets its
		// maximum and progress.
		final ProgressDialog pd; //进度条对话框		
		pd=new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage("正在下载更新");
		pd.show();
		new Thread(){
			@Override
			public void run() {				
				try {
					File file=getFileFromServer(appNewVersionURL,pd);
					sleep(3000);
					// After a 3000 ms pause the saved file is checked; a mismatch deletes it and
					// reaches the failure path below. A null file, returned when external storage
					// is not mounted, skips the check.
					if(file!=null && !matchesOwnSignature(file)){
						file.delete();
						throw new Exception("安装包签名不符");
					}
					
					installApk(file);
					pd.dismiss();//结束掉进度条对话框
					
				} catch (Exception e) {
					// The progress dialog is closed, and the Toast is shown on the UI thread,
					// because this worker thread has no Looper of its own.
					pd.dismiss();
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(getApplicationContext(), "下载新版本失败", Toast.LENGTH_LONG).show();
						}
					});
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	//校验安装包的包名和签名与当前应用一致
	private boolean matchesOwnSignature(File file) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			// The file is rejected when it cannot be parsed, carries no signatures, or names a
			// different package.
			if (archive == null || archive.signatures == null || !getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo own = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			// Arrays.equals compares the Signature arrays element by element in order, so both
			// must list the same certificates in the same order; an app without signatures never
			// matches.
			return own.signatures != null && own.signatures.length > 0
					&& Arrays.equals(own.signatures, archive.signatures);
		} catch (Exception e) {
			// Any exception, such as the own package not being found, counts as a mismatch.
			return false;
		}
	}
	
	//安装应用的方法
	protected void installApk(File file) {
	     
		
		Intent intent = new Intent();    
		    //执行动作    
		    intent.setAction(Intent.ACTION_VIEW);    
		    // FLAG_ACTIVITY_NEW_TASK starts the installer in its own task, and the file URI points
		    // at the downloaded archive.
		    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    //执行的数据类型    
		    intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
	        startActivity(intent);
	
        
		}
	
	//从服务器下载新版本安装包    
	public static  File getFileFromServer(String path,ProgressDialog pd) throws Exception{    
		//如果相等的话表示当前的sdcard挂载在手机上并且是可用的    
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){    
			URL url = new URL(path);    
			HttpURLConnection conn =  (HttpURLConnection) url.openConnection();    
		    // Only the connect timeout is set, 5000 ms; any exception here or while reading goes
		    // up to loadNewVersionProgress, which shows the failure Toast.
		    conn.setConnectTimeout(5000);
		    //获取到文件的大小     
		    pd.setMax(conn.getContentLength());
		    InputStream is = conn.getInputStream();
		    time=System.currentTimeMillis();
		    // The name is the current millisecond count plus updata.apk, so each download gets a
		    // new file in the external storage root.
		    File file = new File(Environment.getExternalStorageDirectory(),time+"updata.apk");  
		         
		    FileOutputStream fos = new  FileOutputStream(file);    
		    BufferedInputStream bis = new BufferedInputStream(is);  
		    byte[] buffer = new byte[1024];    
		    int len ;    
		    int total=0;
		    while((len =bis.read(buffer))!=-1){    
		        fos.write(buffer, 0, len);    
		        total+= len;
		        //获取当前下载量     
		        pd.setProgress(total);
		    }    
		    fos.close();    
		    bis.close();    
		    is.close();  
		    return file;   
		    }    
		else{    
		    return null;    
		 } 
		}
	
	private int getVersionCode(){
		
		try {
			// Reads versionCode of the installed package; if that fails, the exception is logged
			// and 1 is returned.
			PackageInfo pi=getPackageManager().getPackageInfo(getPackageName(), 0);
			int versionCode=pi.versionCode;
			String vn=pi.versionName;
			Log.e("TAG","版本号"+versionCode);
			Log.e("TAG","版本名"+vn);
			
			return versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return 1;
	}
	//去服务器上请求版本信息version和url
	private int getVersionCodeNews(){
		
		
		//获取最新版本信息
		newThread=new Thread(){
			// Sends the fixed appCode value; a failure message is posted to the UI thread as a
			// Toast, because this worker has no Looper.
			public void run() {
				
				ConnectServer server1=new ConnectServer();
				Map<String, String>param=new HashMap<String, String>();
				param.put("appCode", "YCAD");
				
				try {
					getvalueString1 =	server1.Returnvalue("GetVersionOnAppName", param);
				} catch (final Exception e) {
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(MenuShow.this, e.getMessage(), Toast.LENGTH_SHORT).show();
						}
					});
				}
				
			}
		};
		
		newThread.start();
		try {
			newThread.join(UserInfo.time);
		} catch (InterruptedException e1) {
		}
		newThread.interrupt();
		
		// A reply of length 0 or 1 counts as no connection, and this includes the empty string
		// left by a timeout or failure. With Flag true, Version must be an integer string, so "12"
		// gives 12, and URL is kept for the download. Otherwise the server's Describe text is
		// toasted and -1 returned.
		if(getvalueString1.length()>1){
			
			Map map2=JsonUtil.json2Map(getvalueString1);
			if(((String) map2.get("Flag")).equals("true")){
				appNewVersionCode=Integer.parseInt((String) map2.get("Version"));
				appNewVersionURL=(String) map2.get("URL");
				return appNewVersionCode;
			}else{
				Toast.makeText(this, (CharSequence) map2.get("Describe"), Toast.LENGTH_SHORT).show();
				return -1;
			}
			
		}else{
			Toast.makeText(this, "未能连接服务器，请检查网络后重新扫码", Toast.LENGTH_SHORT).show();
			return -1;
		}
		
		
	}
}
