/*
 * Checks the server for a newer build of this app and installs it. Tapping the update button
 * compares the installed versionCode with the version fetched through ConnectServer on a helper
 * thread that the UI thread waits for, and a higher server version opens a confirm dialog.
 * Confirming downloads the APK from the URL saved during the check onto external storage on a
 * worker thread, showing byte progress in a dialog. The download is installed only if its package
 * name and signing certificates match the installed app. The check stores the URL in
 * appNewVersionURL and the download stores its timestamp in the static time, so a successful check
 * must come before any download.
 */
package com.menu.set;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.Exception.MESMobileBase.R;
import com.Lorvetro.DAO.ConnectServer;
import com.Lorvetro.DAO.MenuManage;
import com.Lorvetro.DAO.SysApplication;
import com.Lorvetro.DAO.UserInfo;
import com.menu.Login;
import com.menu.MenuShow;
import com.util.ActivityCollector;
import com.util.JsonUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class Update extends Activity {


    /**
     * 声明全局变量
     */
    private Button btnupdate;
    /**
     * Written by the version-check thread and read by the UI thread after the join, which is why
     * it is volatile. It is reset to empty before each request.
     */
    private volatile String getvalueString1;
    private Thread newThread = null;

    private int appNewVersionCode;// 服务器echo上来的版本号
    /**
     * Download address from the last successful version check. loadNewVersionProgress reads it, so
     * it stays null until a check has succeeded.
     */
    private String appNewVersionURL;
    /**
     * Millisecond stamp of the latest download, used in the file name "<millis>updata.apk" so
     * InitApkBroadCastReceiver can delete the same file after the package change. Because it is
     * static, only the latest name is kept.
     */
    public static long time;


    private Button btnBack;
    private TextView tvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.CustomTheme);
        super.onCreate(savedInstanceState);
        // Registered so that finishAll from the exit menu item also closes this page; onDestroy
        // removes it again.
        ActivityCollector.addActivity(this);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_update);
        this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
        tvTitle = (TextView) this
                .findViewById(R.id.title_Titletext);
        tvTitle.setText("系统更新");
        btnBack = (Button) this.findViewById(R.id.title_TitleBackBtn);
        btnBack.setOnClickListener(new BackOnclick());
        btnupdate = (Button) findViewById(R.id.btnupdate);
        btnupdate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both calls run on the UI thread. getVersionCodeNews blocks until its helper
                // thread ends or UserInfo.time ms pass, and either call may show a toast.
                int versionCodeLocal = getVersionCode();// 获取本地版本号
                int versionCodeNew = getVersionCodeNews();// 获取服务器版本号
                // A result of -1 means the check failed and a toast was already shown, so nothing
                // else happens. For example, local 5 with server 7 opens the dialog, while local 7
                // with server 7 shows the up-to-date toast.
                if (versionCodeNew > 0) {
                    if (versionCodeLocal < versionCodeNew) {// 判断是否需要升级
                        showDialogUpdate();// 升级操作
                    } else {
                        Toast.makeText(Update.this,
                                "当前已经是最新的版本", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });


    }

    private void showDialogUpdate() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("版本升级").setIcon(R.drawable.ic_launcher)
                .setMessage("发现新版本！请及时更新")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel has no listener and only closes the dialog; only the positive
                        // button starts the download.
                        loadNewVersionProgress();
                    }

                }).setNegativeButton("取消", null);
        builder.create().show();
    }

    private void loadNewVersionProgress() {
        // Horizontal style is used so that setMax and setProgress in getFileFromServer display the
        // bytes received.
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setMessage("正在下载更新");
        pd.show();
        new Thread() {
            public void run() {
                try {
                    // Returns null when external storage is not mounted; hasSameSignature then
                    // returns false and the failure path runs.
                    File file = getFileFromServer(appNewVersionURL, pd);
                    sleep(3000);
                    // An archive that is mismatched or unreadable is deleted before throwing, so
                    // the installer never opens it and the catch block reports the failure.
                    if (!hasSameSignature(file)) {
                        if (file != null) {
                            file.delete();
                        }
                        throw new Exception("package signature does not match");
                    }
                    // This only starts the system installer activity; the progress dialog is
                    // dismissed after the installer is launched.
                    installApk(file);
                    pd.dismiss();
                } catch (Exception e) {
                    // The progress dialog is closed, and the Toast is shown on the UI thread,
                    // because a plain thread has no Looper.
                    pd.dismiss();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(getApplicationContext(), "下载新版本失败",
                                    Toast.LENGTH_LONG).show();
                        }
                    });
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Accepts the downloaded archive only if the package manager can parse it, its package name
     * equals this app's, and its set of signing certificates equals the installed app's. Sets
     * ignore order and duplicates, so [A, B] matches [B, A]. A null file, a missing or empty
     * signature array, or any exception gives false.
     */
    private boolean hasSameSignature(File file) {
        if (file == null) {
            return false;
        }
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(file.getPath(), PackageManager.GET_SIGNATURES);
            if (archive == null || !getPackageName().equals(archive.packageName)
                    || archive.signatures == null || archive.signatures.length == 0) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Streams the URL's body into "<time>updata.apk" in the external storage root, updating the
     * dialog as bytes arrive. The connect timeout is 5000 ms. The dialog maximum is the reported
     * Content-Length, which is -1 when the server sends none. Returns null without connecting when
     * storage is not mounted.
     */
    public static File getFileFromServer(String path, ProgressDialog pd) throws Exception {
        // 如果相等的话表示当前的sdcard挂载在手机上并且是可用的
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            URL url = new URL(path);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5000);
            // 获取到文件的大小
            pd.setMax(conn.getContentLength());

            InputStream is = conn.getInputStream();
            // Saved to the static field before the file is created so the same name can be rebuilt
            // later; each newer download replaces it.
            time = System.currentTimeMillis();
            File file = new File(Environment.getExternalStorageDirectory(),
                    time + "updata.apk");
            FileOutputStream fos = new FileOutputStream(file);
            BufferedInputStream bis = new BufferedInputStream(is);
            // Reads up to 1024 bytes per pass, and total is the running byte count shown as
            // progress. For a 2500-byte body the progress goes 1024, 2048, 2500.
            byte[] buffer = new byte[1024];
            int len;
            int total = 0;
            while ((len = bis.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
                total += len;
                // 获取当前下载量
                pd.setProgress(total);
            }
            fos.close();
            bis.close();
            is.close();
            return file;
        } else {
            return null;
        }
    }

    /**
     * Returns the installed package's versionCode, and also logs it and shows it with the version
     * name in a toast. If the lookup throws, the result falls back to 1, so any server version
     * above 1 still counts as newer.
     */
    private int getVersionCode() {
        int versionCode;
        try {
            // ---get the package info---
            PackageManager pm = getPackageManager();
            PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
            Log.e("TAG", "版本号" + pi.versionCode);
            Log.e("TAG", "版本名" + pi.versionName);
            Toast.makeText(this, "版本号" + pi.versionCode + ",版本名" + pi.versionName, Toast.LENGTH_SHORT).show();
            versionCode = pi.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            versionCode = 1;
        }
        return versionCode;
    }

    /**
     * 获取服务器上的版本号
     */
    private int getVersionCodeNews() {
        // Calls the server's GetVersionOnAppName with appCode "tcm001" on a helper thread, while
        // the UI thread waits for it for at most UserInfo.time ms.
        newThread = new Thread() {
            @Override
            public void run() {
                ConnectServer server = new ConnectServer();
                Map<String, String> params = new HashMap<String, String>();
                params.put("appCode", "tcm001");
                try {
                    getvalueString1 = server.Returnvalue("GetVersionOnAppName",
                            params);
                } catch (final Exception e) {
                    // Errors are shown on the UI thread. getvalueString1 then stays empty and the
                    // method returns -1.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(Update.this, e.getMessage(), Toast.LENGTH_SHORT)
                                    .show();
                        }
                    });
                }
            }
        };
        // Cleared before the thread starts, so a reply from an earlier check is never taken as the
        // reply to this one.
        getvalueString1 = "";
        newThread.start();
        try {
            // Waits until the thread ends or UserInfo.time ms pass. An interrupt of this wait is
            // ignored, and the reply is read in whatever state it is.
            newThread.join(UserInfo.time);
        } catch (InterruptedException Timeer) {
        }
        // The helper thread is interrupted after the wait; a reply it writes later is not read by
        // this call.
        newThread.interrupt();
        // A reply of length 0 or 1 counts as no connection. If Flag is "true", Version becomes the
        // result and URL becomes the download address; otherwise Describe is shown and -1 is
        // returned. For example, Version "12" returns 12.
        if (getvalueString1 != null && getvalueString1.length() > 1) {
            Map json2Map = JsonUtil.json2Map(getvalueString1);
            if (json2Map.get("Flag").equals("true")) {
                appNewVersionCode = Integer.parseInt((String) json2Map.get("Version"));
                appNewVersionURL = (String) json2Map.get("URL");
                return appNewVersionCode;
            } else {
                Toast.makeText(Update.this, (CharSequence) json2Map.get("Describe"),
                        Toast.LENGTH_SHORT).show();
                return -1;
            }
        } else {
            Toast.makeText(Update.this, "未能连接服务器，请检查网络后重新扫码",
                    Toast.LENGTH_SHORT).show();
        }
        return -1;
    }

    /**
     * 安装
     */
    protected void installApk(File file) {
        // Opens the system installer through ACTION_VIEW on the file with the APK MIME type.
        // NEW_TASK starts it in a new task.
        Intent intent = new Intent();
        // 执行动作
        intent.setAction(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // 执行的数据类型
        intent.setDataAndType(Uri.fromFile(file),
                "application/vnd.android.package-archive");
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.removeActivity(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.task_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // MenuManage.tasklist handles the item before the switch below also acts on it.
        new MenuManage().tasklist(item, this);
        switch (item.getItemId()) {
            case R.id.action_task_change:
                Intent change = new Intent(Update.this, Login.class);
                startActivity(change);
                break;
            case R.id.action_task_menu:
                Intent menu = new Intent(Update.this, MenuShow.class);
                startActivity(menu);
                break;
            case R.id.action_task_back:
                finish();
                break;
            case R.id.action_task_out:
                // Closes all collected pages, then calls exit on a newly made SysApplication.
                SysApplication application = new SysApplication();
                ActivityCollector.finishAll();
                application.exit();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first BACK press finishes the page, and repeats fall through. HOME starts the
        // launcher in a new task and consumes the key.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {

            finish();


            return true;
        } else if (keyCode == KeyEvent.KEYCODE_HOME) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 设置专门监听关闭事件的方法
     */
    protected class BackOnclick implements View.OnClickListener {

        /**
         * The title bar's back button finishes the page, like the first BACK press.
         */
        public void onClick(View v) {
            finish();
        }

    }
}
