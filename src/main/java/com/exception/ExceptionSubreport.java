/*
 * Shows a form for reporting one exception subtype against a task. The launching intent supplies
 * the exception type and task details, and a ConnectServer call named ExceptionGetSub fills the
 * subtype spinner while onCreate runs. An optional photo comes from the camera or the gallery,
 * passes through a system crop step into a shared image file, and is then shown and saved as a
 * private JPEG. Confirming the form sends it through ExceptionReport1 and, on success, returns to
 * ExceptionGetPlanTask. Both server calls run on a worker thread that the UI thread joins for at
 * most UserInfo.time, and the reply is passed back through getvalueString.
 */
package com.exception;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.Exception.MESMobileBase.R;
import com.Lorvetro.DAO.ConnectServer;
import com.Lorvetro.DAO.MenuManage;
import com.Lorvetro.DAO.SysApplication;
import com.Lorvetro.DAO.TimerTasker;
import com.Lorvetro.DAO.UserInfo;
import com.menu.Login;
import com.menu.MenuShow;
import com.util.ActivityCollector;
import com.util.JsonUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// 提交异常子类型页面
@SuppressWarnings("unused")
public class ExceptionSubreport extends Activity {

    /* 从Intent中获取的参数 */
    private String ExceptionName;
    /**
     * ExceptionName and ExceptionNUM come from the launching intent and are handed back to
     * ExceptionGetPlanTask by the back key, the title back button and a successful report;
     * ExceptionNUM is also the eventType of the subtype query and the exceptionType of the report.
     */
    private String ExceptionNUM;

    private TextView ecpType;
    // 控件
    private Button btnBack;
    private Button report;
    private Spinner spinner;
    private Button takePhoto;
    private ImageView picture;
    /**
     * Holds the file the current photo flow works on: tempImage.jpg after a camera tap,
     * output_image.jpg after an album tap. onActivityResult crops into it and reads it back, so a
     * tap on either button redirects the whole later flow.
     */
    private Uri imageUri;
    /**
     * TAKE_PHOTO and PHOTO_REQUEST_CAREMA are both 3, so a camera result started with TAKE_PHOTO
     * is handled by the PHOTO_REQUEST_CAREMA case in onActivityResult.
     */
    public static final int TAKE_PHOTO = 3;
    public static final int CROP_PHOTO = 4;

    private Intent intent;
    // 从后台获取数据的集合
    List<Map<String, String>> listmap;

    /**
     * Written by the worker threads and read by the UI thread after join; volatile makes the
     * worker's write visible to the UI thread. An empty value is read as no reply from the server.
     */
    private volatile String getvalueString = "";
    /**
     * key and value are parallel arrays filled from ValueList: key[i] is the EventDesc shown in
     * the spinner and value[i] the EventType sent as exceptionSubType. Both stay null when the
     * subtype query fails or Flag is not true.
     */
    private String[] key;
    private String[] value;
    private TextView tvTitle;
    private EditText contEdit;

    private ScrollView hzscrol = null;

    private int width = 0;
    private String id = "";

    // 获取存储权限的判断
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Requested together whenever write access is missing; the request code
     * REQUEST_EXTERNAL_STORAGE (1) does not collide with the photo request codes 2, 3 and 4.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS };

    /**
     * Only WRITE_EXTERNAL_STORAGE is checked, but the whole PERMISSIONS_STORAGE array is requested
     * when it is missing. The request is asynchronous, so the method returns before the user
     * answers.
     */
    public static void verifyStoragePermissions(Activity activity) {
        if (ActivityCompat.checkSelfPermission(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE);
        }
    }

    /**
     * Builds the screen and registers it in ActivityCollector and SysApplication. It then blocks
     * on the subtype query, fills the spinner and task fields, and finally exits the process if
     * the device is locked.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.CustomTheme);
        super.onCreate(savedInstanceState);

        // 将此活动添加到活动管理器中，便于管理活动
        ActivityCollector.addActivity(this);
        // requestWindowFeature has to come before setContentView, or Android throws; setFeatureInt
        // can only install the custom title layout after the content view is set.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_exception_subreport);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);

        SysApplication.getInstance().addActivity(this);
        tvTitle = (TextView) findViewById(R.id.title_Titletext);
        // Asks for storage access up front because both photo buttons create their files under
        // external storage.
        verifyStoragePermissions(ExceptionSubreport.this);
        btnBack = (Button) findViewById(R.id.title_TitleBackBtn);
        btnBack.setOnClickListener(new BackOnclick());
        ecpType = (TextView) findViewById(R.id.exception_subreport_Type);
        intent = this.getIntent();

        spinner = (Spinner) findViewById(R.id.exception_childSub_Type);
        spinner.setSelection(0, true);

        ExceptionName = intent.getStringExtra("ExceptionName");
        tvTitle.setText(intent.getStringExtra("ExceptionName"));
        ecpType.setText(intent.getStringExtra("ExceptionName"));
        ExceptionNUM = intent.getStringExtra("ExceptionNUM");

        WindowManager m = getWindowManager();
        hzscrol = (ScrollView) findViewById(R.id.exception_subreport_Scroll);
        // The scroll area gets 75% of the display height: on a 1920-pixel-high display,
        // para1.height becomes (int)(1920 * 0.75) = 1440.
        width = getWindowManager().getDefaultDisplay().getWidth();
        int weight = m.getDefaultDisplay().getHeight();
        LinearLayout.LayoutParams para1 = (LinearLayout.LayoutParams) hzscrol.getLayoutParams();
        para1.height = (int) (weight * 0.75);
        hzscrol.setLayoutParams(para1);

        // 界面控件
        taskid = (TextView) findViewById(R.id.exception_subreport_Taskid);
        procCode = (TextView) findViewById(R.id.exception_subreport_procCode);
        meno = (TextView) findViewById(R.id.exception_subreport_meno);
        Procseq = (TextView) findViewById(R.id.exception_subreport_Procseq);
        ProcName = (TextView) findViewById(R.id.exception_subreport_ProcName);
        report = (Button) findViewById(R.id.exception_subreport_btnReport);
        // 添加反馈信息填写
        contEdit = (EditText) findViewById(R.id.exception_subreport_contEdit);
        chooseFromAlbum = (Button) findViewById(R.id.exception_subreport_album_button);
        takePhoto = (Button) findViewById(R.id.exception_subreport_taking_button);
        // 打开相机按钮
        picture = (ImageView) findViewById(R.id.exception_subreport_picture);
        takePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any earlier tempImage.jpg is deleted and recreated so that the camera writes
                // into an empty file; a failure here is only logged, and the flow goes on.
                File outputImage = new File(Environment
                        .getExternalStorageDirectory(), "tempImage.jpg");
                try {
                    if (outputImage.exists()) {
                        outputImage.delete();
                    }
                    outputImage.createNewFile();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Without camera permission this tap only requests it with code 0 and does not
                // open the camera; the rationale branch differs only by the toast shown first.
                if (ContextCompat.checkSelfPermission(ExceptionSubreport.this,
                        Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(
                            ExceptionSubreport.this, Manifest.permission.CAMERA)) {
                        Toast.makeText(ExceptionSubreport.this, "拍照需要相机权限",
                                Toast.LENGTH_SHORT).show();
                        ActivityCompat
                                .requestPermissions(
                                        ExceptionSubreport.this,
                                        new String[] { Manifest.permission.CAMERA },
                                        0);
                    } else {
                        ActivityCompat
                                .requestPermissions(
                                        ExceptionSubreport.this,
                                        new String[] { Manifest.permission.CAMERA },
                                        0);
                    }
                } else {
                    // The camera writes to external storage, so it is launched only when that
                    // storage is mounted.
                    if (Environment.getExternalStorageState().equals(
                            Environment.MEDIA_MOUNTED)) {
                        Intent intent1 = new Intent(
                                MediaStore.ACTION_IMAGE_CAPTURE);
                        // imageUri is set only on this path, so the later crop and display steps
                        // read tempImage.jpg.
                        imageUri = Uri.fromFile(outputImage);
                        intent1.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                        startActivityForResult(intent1, TAKE_PHOTO);
                    } else {
                        Toast.makeText(ExceptionSubreport.this,
                                "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // 打开相册按钮
        chooseFromAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pointing imageUri at output_image.jpg makes it the target of the crop that
                // follows the pick, so the picked original is never overwritten.
                File outputImage = new File(Environment
                        .getExternalStorageDirectory(), "output_image.jpg");
                try {
                    if (outputImage.exists()) {
                        outputImage.delete();
                    }
                    outputImage.createNewFile();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                imageUri = Uri.fromFile(outputImage);
                Intent intent1 = new Intent(Intent.ACTION_PICK);
                intent1.setType("image/*");
                // The crop and scale extras go to whichever gallery app handles ACTION_PICK; the
                // actual crop is started again in onActivityResult.
                intent1.putExtra("crop", true);
                intent1.putExtra("scale", true);// 黑边
                intent1.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                startActivityForResult(intent1, PHOTO_REQUEST_GALLERY);
            }
        });

        // 获取服务器的数据
        newThread = new Thread() {
            // Fetches the subtypes for ExceptionNUM; a thrown error is toasted on the UI thread
            // and leaves getvalueString empty.
            public void run() {
                ConnectServer service = new ConnectServer();
                // 参数
                Map<String, String> FunctionParm = new HashMap<String, String>();
                FunctionParm.put("eventType", ExceptionNUM);
                try {
                    // 服务器返回的值
                    getvalueString = service.Returnvalue("ExceptionGetSub",
                            FunctionParm);
                } catch (final Exception e) {
                    // Toast只能在主线程中显示
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(ExceptionSubreport.this, e.getMessage(),
                                    49).show();
                        }
                    });
                }
            }
        };
        // The UI thread waits here for at most UserInfo.time, so the screen stays blank until the
        // reply comes or the wait ends. A reply that arrives later is never parsed, and the
        // spinner then shows only the prompt.
        newThread.start();
        try {
            newThread.join(UserInfo.time);
        } catch (InterruptedException e2) {
        }
        newThread.interrupt();

        // 解析JSON数据
        if (getvalueString.length() > 0) {// 连接服务器成功
            Map mapJson = JsonUtil.json2Map(getvalueString);
            // The subtype list is read only when Flag is the string true; ValueList is itself a
            // JSON text, which is why it is parsed a second time.
            if (((String) mapJson.get("Flag")).equals("true")) {
                // 解析JSON中的ValueList字段，另外一个JSON
                listmap = JsonUtil.json2ListMap((String) mapJson.get("ValueList"));
                List<String> ls = new ArrayList<String>();
                key = new String[listmap.size()];
                value = new String[listmap.size()];
                // Example: ValueList [{EventDesc:"A",EventType:"7"}] gives key = ["A"] and value =
                // ["7"].
                for (int i = 0; i < listmap.size(); i++) {
                    Map<String, String> map2 = listmap.get(i);
                    key[i] = map2.get("EventDesc");
                    value[i] = map2.get("EventType");
                }
            }
        }
        /* 将所得key添加到ls中 */
        List<String> ls = new ArrayList<String>();
        // The prompt always sits at position 0, so the spinner has at least one entry even when
        // the query fails; ReportOnclick refuses to submit while it is selected.
        ls.add("请选择异常子类型");
        map = new HashMap<String, String>();
        // map turns the shown label back into its EventType. Two entries with the same EventDesc
        // both appear in the spinner but share the later EventType: "A"→"1" and then "A"→"2"
        // leaves map["A"] = "2".
        if (key != null)
            for (int i = 0; i < key.length; i++) {
                ls.add(key[i]);
                map.put(key[i], value[i]);
            }
        // 将ls中的内容添加到界面
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                R.layout.title_dropdown, ls);
        // The closed spinner uses the title_dropdown layout, while the open list uses the
        // platform's plain dropdown row.
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // These task fields come straight from the intent extras, and the report reads taskid,
        // procCode and Procseq back from these views.
        taskid.setText(intent.getStringExtra("TaskId"));
        procCode.setText(intent.getStringExtra("ProcCode"));
        meno.setText(intent.getStringExtra("MapNo"));
        Procseq.setText(intent.getStringExtra("ProcSeq"));
        ProcName.setText(intent.getStringExtra("ProcName"));

        // 添加反馈信息进行提交
        report.setOnClickListener(new ReportOnclick());

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();

        // 判断手机是否锁屏
        TimerTasker.keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        // The keyguard manager is kept in a static on TimerTasker. If the screen is locked when
        // this screen is created, System.exit ends the whole process and not just this activity.
        if (TimerTasker.keyguardManager.inKeyguardRestrictedInputMode()) {
            // true:显示锁屏 false:没有显示锁屏
            System.exit(0); // 如果是锁屏状态，则退出系统
        }
    }

    /* 用户操作动作被触发 */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch on this screen stamps the shared TimerTasker.mLastActionTime before normal
        // dispatch, so it counts as user activity.
        TimerTasker.mLastActionTime = System.currentTimeMillis();
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 将此活动从活动管理器中移除，便于管理活动
        ActivityCollector.removeActivity(this);
    }

    // 主菜单的处理
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // 导入菜单项
        getMenuInflater().inflate(R.menu.task_list, menu);
        return true;
    }

    // 菜单按钮的响应事件
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // 初始化菜单管理类
        MenuManage menu = new MenuManage();
        // MenuManage.tasklist gets every selected item first; the branches below then act on the
        // same item, and the method always reports it handled.
        menu.tasklist(item, this);
        int id = item.getItemId();
        if (id == R.id.action_task_change) {
            Intent intentLogin = new Intent(this, Login.class);
            // 隐藏所有的其他Activity
            intentLogin.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intentLogin);
        } else if (id == R.id.action_task_menu) {
            Intent intentMenu = new Intent(this, MenuShow.class);
            // 隐藏所有的其他Activity
            intentMenu.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intentMenu);
        } else if (id == R.id.action_task_back) {
            finish();
        } else if (id == R.id.action_task_out) {
            // Exit finishes every activity held by ActivityCollector and then calls exit on a new
            // SysApplication.
            SysApplication OutMpt = new SysApplication();
            ActivityCollector.finishAll();
            OutMpt.exit();
        }
        return true;
    }

    /**
     * chooseFromAlbum is wired in onCreate. PHOTO_REQUEST_GALLERY (2) is the request code of the
     * album pick.
     */
    private Button chooseFromAlbum;
    public static final int PHOTO_REQUEST_GALLERY = 2;
    /**
     * Same value as TAKE_PHOTO; this is the name the result switch uses.
     */
    public static final int PHOTO_REQUEST_CAREMA = 3;

    private TextView taskid;
    private TextView procCode;
    private TextView meno;
    private TextView Procseq;
    private TextView ProcName;
    /**
     * Reassigned for each server call: first the subtype query in onCreate, then each confirmed
     * report.
     */
    private Thread newThread;

    /**
     * Maps a spinner label to its EventType. It is built in onCreate and read when the report
     * button is pressed.
     */
    private Map<String, String> map;

    // 实体返回按钮事件
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press opens ExceptionGetPlanTask with the same type and name instead of
        // the default back handling; this activity is not finished, and key repeats fall through
        // to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            Intent intent = new Intent(this, ExceptionGetPlanTask.class);
            intent.putExtra("ExceptionName", ExceptionName);
            intent.putExtra("ExceptionNUM", ExceptionNUM);
            startActivity(intent);
            return true;
        }
        // A HOME key event delivered here is replaced by an explicit launch of the home screen in
        // a new task.
        if (keyCode == KeyEvent.KEYCODE_HOME) {// 如果是HOME键
            Intent home = new Intent(Intent.ACTION_MAIN);
            home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            home.addCategory(Intent.CATEGORY_HOME);
            startActivity(home);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // 返回按钮
    private class BackOnclick implements View.OnClickListener {
        /**
         * Does the same as the back key: it opens ExceptionGetPlanTask with the current exception
         * type and name, without finishing this screen.
         */
        public void onClick(View v) {
            Intent intent1 = new Intent(ExceptionSubreport.this,
                    ExceptionGetPlanTask.class);
            intent1.putExtra("ExceptionName", ExceptionName);
            intent1.putExtra("ExceptionNUM", ExceptionNUM);
            startActivity(intent1);
        }
    }

    // 处理拍照、相册和裁剪的返回结果
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results arrive in a chain: camera (3) or album (2) starts a crop (4), and only the crop
        // result is displayed. A result other than RESULT_OK stops the chain at that step.
        switch (requestCode) {
        // 拍照
        case PHOTO_REQUEST_CAREMA:
            // 裁剪拍摄的照片
            if (resultCode == RESULT_OK) {
                // The crop reads and writes the same imageUri, so the cropped image replaces the
                // photo in tempImage.jpg.
                if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    Intent intent = new Intent(
                            "com.android.camera.action.CROP");
                    intent.setDataAndType(imageUri, "image/*");
                    intent.putExtra("scale", true);
                    intent.putExtra("noFaceDetection", true);
                    intent.putExtra("outputFormat",
                            Bitmap.CompressFormat.JPEG.toString());
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    startActivityForResult(intent, CROP_PHOTO);
                } else {
                    Toast toast;
                    toast = Toast.makeText(ExceptionSubreport.this,
                            "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
            break;
        case PHOTO_REQUEST_GALLERY:
            // 打开相册
            if (resultCode == RESULT_OK) {
                // The picked image is cropped into output_image.jpg (imageUri, set at the album
                // click), so the original is left as it is. When data is null, that file is cropped.
                Uri picked = imageUri;
                if (data != null) {
                    picked = data.getData();
                }
                // Whatever was picked, the crop writes its output to imageUri, which the
                // CROP_PHOTO case then reads.
                Intent intent1 = new Intent("com.android.camera.action.CROP");
                intent1.setDataAndType(picked, "image/*");
                intent1.putExtra("scale", true);// 去黑边
                intent1.putExtra("noFaceDetection", true);
                intent1.putExtra("outputFormat",
                        Bitmap.CompressFormat.JPEG.toString());
                intent1.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                startActivityForResult(intent1, CROP_PHOTO);
            }
            break;
        // The image is always read from imageUri and not from data, because every crop was told to
        // write there.
        case CROP_PHOTO:
            if (resultCode == RESULT_OK) {
                try {
                    // 根据URI读取Bitmap数据并显示
                    InputStream in = getContentResolver().openInputStream(
                            imageUri);
                    // An IOException from opening or closing the stream skips the display and the
                    // save; it is only logged.
                    Bitmap bit = BitmapFactory.decodeStream(in);
                    in.close();
                    Log.e("imageUri", imageUri.toString());
                    picture.setImageBitmap(bit);
                    try {
                        // 将图片保存到私有文件
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        bit.compress(Bitmap.CompressFormat.JPEG, 100, baos); // 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
                        baos.flush();
                        // MODE_PRIVATE replaces any earlier _head_icon.jpg, so only the last
                        // cropped photo is kept in the app's private files.
                        FileOutputStream fos = openFileOutput("_head_icon.jpg",
                                MODE_PRIVATE);
                        baos.writeTo(fos);
                        baos.close();
                        fos.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            break;
        default:
        }
    }

    /**
     * Validates the spinner choice, shows every field for confirmation, and on confirmation
     * submits the report and handles the reply.
     */
    private class ReportOnclick implements View.OnClickListener {
        public void onClick(View v) {
            if (spinner.getSelectedItem() != null) {
                String sselect = spinner.getSelectedItem().toString();
                // The prompt entry added in onCreate is rejected, so a report needs a real
                // subtype, which also requires the subtype query to have returned.
                if (sselect.trim().equals("请选择异常子类型")) {
                    // 没有点击就是一个错误
                    Toast.makeText(ExceptionSubreport.this, "请选择一个异常子类型",
                            49).show();
                } else {
                    // id is kept in a field because the worker thread started from the dialog
                    // reads it as exceptionSubType.
                    id = map.get(sselect);
                    // 是否继续异常申报
                    new AlertDialog.Builder(ExceptionSubreport.this)
                            .setTitle("请确认数据！")
                            .setMessage(
                                    "用户ID:" + "\t" + UserInfo.UserUUID + "\n"
                                    + "任务号:" + "\t"
                                    + taskid.getText().toString()
                                    + "\n" + "异常ID:" + "\t" + id
                                    + "\n" + "异常类型:" + "\t"
                                    + ExceptionNUM + "\n" + "异常名称:"
                                    + "\t" + ExceptionName + "\n"
                                    + "异常子类型:" + "\t"
                                    + spinner.getSelectedItem().toString()
                                    + "\n" + "工作中心:" + "\t"
                                    + procCode.getText().toString()
                                    + "\n" + "工序号:" + "\t"
                                    + Procseq.getText().toString()
                                    + "\n" + "设备号:" + "\t"
                                    + intent.getStringExtra("MachNo")
                                    + "\n" + "申述信息:" + "\t"
                                    + contEdit.getText().toString())
                            .setPositiveButton("确认",
                                    new DialogInterface.OnClickListener() {
                                        // Confirmation runs the submit on a worker thread while
                                        // the UI thread waits for it, just as the subtype load
                                        // does.
                                        public void onClick(DialogInterface dialog,
                                                int which) {
                                            // 清除上一次请求的返回值
                                            getvalueString = "";
                                            // All report parameters are read from the views and
                                            // the intent when the thread runs; MachNo is taken
                                            // from the launching intent and is not shown elsewhere
                                            // on the form.
                                            newThread = new Thread() {
                                                public void run() {
                                                    ConnectServer service = new ConnectServer();
                                                    Map<String, String> FunctionParm = new HashMap<String, String>();
                                                    FunctionParm.put(
                                                            "userId",
                                                            UserInfo.UserUUID);
                                                    FunctionParm.put(
                                                            "exceptionType",
                                                            ExceptionNUM);
                                                    FunctionParm.put(
                                                            "exceptionSubType",
                                                            id);
                                                    FunctionParm.put(
                                                            "taskId",
                                                            taskid.getText()
                                                                    .toString());
                                                    FunctionParm.put(
                                                            "procCode",
                                                            procCode.getText()
                                                                    .toString());
                                                    FunctionParm.put(
                                                            "procSeq",
                                                            Procseq.getText()
                                                                    .toString());
                                                    FunctionParm.put(
                                                            "machNo",
                                                            intent.getStringExtra("MachNo"));
                                                    FunctionParm.put(
                                                            "eventCont",
                                                            contEdit.getText()
                                                                    .toString());
                                                    try {
                                                        getvalueString = service
                                                                .Returnvalue(
                                                                        "ExceptionReport1",
                                                                        FunctionParm);
                                                    } catch (final Exception e) {
                                                        // Toast只能在主线程中显示
                                                        runOnUiThread(new Runnable() {
                                                            public void run() {
                                                                Toast.makeText(
                                                                        ExceptionSubreport.this,
                                                                        e.getMessage(),
                                                                        49)
                                                                        .show();
                                                            }
                                                        });
                                                    }
                                                }
                                            };
                                            // Cleared again right before start, so any earlier
                                            // value cannot be taken as this report's reply.
                                            getvalueString = "";
                                            newThread.start();
                                            try {
                                                // Like the load in onCreate, this join waits at most
                                                // UserInfo.time; a reply that is later reads as no
                                                // reply.
                                                newThread.join(UserInfo.time);
                                            } catch (InterruptedException e2) {
                                            }
                                            // interrupt only sets the worker's interrupt flag; the
                                            // code below goes on with whatever getvalueString
                                            // holds at this point.
                                            newThread.interrupt();
                                            // The reply is parsed before its length is checked;
                                            // Flag and Describe are read only for a non-empty
                                            // reply.
                                            Map mapJson = JsonUtil
                                                    .json2Map(getvalueString);
                                            if (getvalueString.length() > 0) {// 连接服务器成功
                                                // Only the string true in Flag counts as success;
                                                // any other value shows Describe from the same
                                                // reply.
                                                if (((String) mapJson.get("Flag")).equals(
                                                        "true")) {
                                                    Toast.makeText(
                                                            ExceptionSubreport.this,
                                                            "异常申报成功",
                                                            49).show();
                                                    Intent intent = new Intent();
                                                    intent.setClass(
                                                            ExceptionSubreport.this,
                                                            ExceptionGetPlanTask.class);
                                                    intent.putExtra("ExceptionName", ExceptionName);
                                                    intent.putExtra("ExceptionNUM", ExceptionNUM);
                                                    // CLEAR_TOP brings back an existing
                                                    // ExceptionGetPlanTask and clears the activities
                                                    // above it, including this form.
                                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                    startActivity(intent);
                                                } else {
                                                    // Describe is cast to CharSequence and shown as the
                                                    // server's reason for the rejection.
                                                    Toast.makeText(
                                                            ExceptionSubreport.this,
                                                            (CharSequence) mapJson.get("Describe"),
                                                            49).show();
                                                }
                                            } else {
                                                Toast.makeText(
                                                        ExceptionSubreport.this,
                                                        "服务器连接失败",
                                                        49).show();
                                            }
                                        }
                                    }).setNegativeButton("取消", null).create()
                            .show();
                }
            } else {
                // 下拉框没有选中项
                Toast.makeText(ExceptionSubreport.this,
                        "获取不到服务器的异常子类型，请确保网络已经连接", 49).show();
            }
        }
    }
}
