/*
 * Shows the exception tasks the server returns for the logged-in user in a scrollable table, and
 * opens ExceptionSubreport with the details of the row the user taps. getTaskList sends the
 * request on a worker thread but blocks the UI thread with a timed join, then reads the shared
 * volatile reply string, parses the JSON and fills both the table adapter and listmap. The click
 * handler relies on listmap and the table rows staying in the same order, with table row 0 being
 * the header. Pressing Enter in the task field reloads the table filtered by task id, or
 * unfiltered when the field is empty.
 */
package com.exception;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.Exception.MESMobileBase.R;
import com.Lorvetro.DAO.ConnectServer;
import com.Lorvetro.DAO.MenuManage;
import com.Lorvetro.DAO.SysApplication;
import com.Lorvetro.DAO.TableAdapter;
import com.Lorvetro.DAO.TableManageException;
import com.Lorvetro.DAO.TimerTasker;
import com.Lorvetro.DAO.UserInfo;
import com.menu.Login;
import com.menu.MenuShow;
import com.util.ActivityCollector;
import com.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExceptionGetPlanTask extends Activity {

    private Button btnBack, GetPlan;
    private EditText stafftaskid;
    private TableAdapter tableAdapter;
    private List<String> data2 = null;
    private Thread newThread, newThread2, AddThread;
    /**
     * Written by the worker thread in getTaskList and read on the UI thread after the join;
     * volatile so the worker's write is seen, and reset to null before each request so a timeout
     * reads as no reply.
     */
    private volatile String getvalueString = null;
    private String ExceptionName, ExceptionNUM;
    private String[] manageValue = null;
    private HorizontalScrollView hzscrol = null;
    /**
     * Rows parsed from the latest successful reply; the click handler reads it at table position
     * minus one.
     */
    List<Map<String, String>> listmap;
    /**
     * Position of the last tapped data row, counted with the header as row 0; stays -1 until a
     * data row is tapped.
     */
    private int Flag = -1;
    private int width = 0;
    private EditText cardCordTextView;
    private TextView tvTitle;
    private TextView view2;

    /**
     * Task id text captured at the last Enter press in the task field.
     */
    private String resultStaffCardTask = "";
    ListView lv;                                                      // 核心类|表的容器

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it applies to the views inflated afterwards.
        setTheme(R.style.CustomTheme);
        super.onCreate(savedInstanceState);
        // The custom title feature must be requested before setContentView; the title layout is
        // attached just after the content is set.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        ActivityCollector.addActivity(this);
        setContentView(R.layout.activity_exception_plantask);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.title);
        SysApplication.getInstance().addActivity(this);// 在当前的activity中注册
        // 创建对象实例和变量定义 start
        tvTitle = (TextView) findViewById(R.id.title_Titletext);
        tvTitle.setText("选择异常任务");
        btnBack = (Button) findViewById(R.id.title_TitleBackBtn);
        stafftaskid = (EditText) findViewById(R.id.sub_exception_getplan_stafftaskid);//任务输入框
        stafftaskid
                .setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId,
                                                  KeyEvent event) {
                        // Only the hardware Enter key release triggers a query; calls from soft
                        // keyboard action buttons may carry a null event and are skipped.
                        if (event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                                && (event.getAction() == KeyEvent.ACTION_UP)) {
                            resultStaffCardTask = stafftaskid.getText()
                                    .toString();
                            // A non-empty entry adds taskid to narrow the query; an empty one
                            // sends only userId and type 2, the same request as the initial load.
                            if (!resultStaffCardTask.equals("")
                                    && resultStaffCardTask != null) {
                                // 启动线程 查询订单信息
                                Map<String, String> mapAdd = new HashMap<String, String>();// 搜集要提交的参数
                                mapAdd.put("userId", UserInfo.UserUUID);
                                mapAdd.put("taskid", resultStaffCardTask);
                                mapAdd.put("type", "2");
                                getTaskList(mapAdd);
                            } else {
                                // 启动线程 列出所有任务
                                Map<String, String> mapAdd = new HashMap<String, String>();// 搜集要提交的参数
                                mapAdd.put("userId", UserInfo.UserUUID);
                                mapAdd.put("type", "2");
                                getTaskList(mapAdd);
                            }
                        }
                        // Returning true consumes every editor action, so the field never gets
                        // default Enter handling.
                        return true;
                    }
                });
        // ExceptionName and ExceptionNUM come from the launching intent and are passed unchanged
        // to ExceptionSubreport when a row is tapped.
        Intent intent = getIntent();
        ExceptionName = intent.getStringExtra("ExceptionName");
        ExceptionNUM = intent.getStringExtra("ExceptionNUM");
        // 设置按钮单击事件 start
        btnBack.setOnClickListener(new BackOnclick());

        // 加载表格
        hzscrol = (HorizontalScrollView) findViewById(R.id.sub_exception_getplan_Scroll);
        WindowManager wm = this.getWindowManager();
        width = getWindowManager().getDefaultDisplay().getWidth();
        wm.getDefaultDisplay().getHeight();

        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) hzscrol
                .getLayoutParams(); // 取控件当前的布局参数
        hzscrol.setLayoutParams(linearParams);

        // 启动线程 列出所有任务
        Map<String, String> mapAdd = new HashMap<String, String>();// 搜集要提交的参数
        // Initial load lists all tasks for the user; it runs synchronously inside onCreate, so the
        // screen appears only after the request finishes or times out.
        mapAdd.put("userId", UserInfo.UserUUID);
        mapAdd.put("type", "2");
        getTaskList(mapAdd);

        // If the device is locked when this activity is created, the whole process ends through
        // System.exit(0).
        TimerTasker.keyguardManager = (KeyguardManager)getSystemService(KEYGUARD_SERVICE);
        if(TimerTasker.keyguardManager.inKeyguardRestrictedInputMode()) {

            //it is locked
            System.exit(0);
        }
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        // Every touch on this screen stores the current time in the shared last-action timestamp
        // before normal dispatch.
        TimerTasker.mLastActionTime = System.currentTimeMillis();
        return super.dispatchTouchEvent(event);
    }

    /**
     * 查询任务列表
     */
    protected void getTaskList(final Map<String, String> maps) {
        // The worker makes the network call; on any exception it posts a toast with the message to
        // the UI thread and leaves getvalueString null.
        newThread = new Thread() {
            @Override
            public void run() {
                ConnectServer cs = new ConnectServer();
                try {
                    getvalueString = cs.Returnvalue("ExceptionGetMSG", maps);// 任务列表获取确认列表
                } catch (final Exception e) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(ExceptionGetPlanTask.this, e.getMessage(),
                                    49).show();
                        }
                    });
                }
            }
        };
        // Cleared before the worker starts so a reply left over from an earlier request cannot be
        // shown again.
        getvalueString = null;
        newThread.start();
        try {
            // Blocks the calling UI thread for at most UserInfo.time milliseconds; a reply
            // arriving after that is treated as a connection failure, and a value of 0 would wait
            // without limit.
            newThread.join(UserInfo.time);
        } catch (InterruptedException e) {
            // 连接超时
        }
        // Signals the worker if it is still running after the wait.
        newThread.interrupt();
        lv = (ListView) findViewById(R.id.sub_exception_getplan_listView);// 初始化listView控件


        TableManageException tk = new TableManageException();
        List<String> dataValue = new ArrayList<String>();

        // A null reply or one of length 0 or 1 both lead to the network failure toast.
        if (getvalueString != null && getvalueString.length() > 1) {
            // 解析数据包
            Map<String, String> DataMap = JsonUtil.json2Map(getvalueString);
            // Flag "false" shows the server's Describe text; any other Flag value is handled as
            // success.
            if (DataMap.get("Flag").equals("false")) {
                Toast.makeText(ExceptionGetPlanTask.this,
                        DataMap.get("Describe"), 49).show();
            } else {
                // Count must parse as an int or parseInt throws NumberFormatException; 0 shows the
                // no-tasks toast and leaves the table as it was.
                int dataCount = Integer.parseInt(DataMap.get("Count"));// 总订单条数
                if (dataCount == 0) {
                    Toast.makeText(ExceptionGetPlanTask.this, "没有相关异常任务",
                            49).show();
                } else {
                    listmap = JsonUtil.json2ListMap(DataMap.get("ValueLTask"));
                    Map<String, String> tmpMap;
                    String Task_name;
                    for (int i = 0; i < listmap.size(); i++) {
                        tmpMap = listmap.get(i);
                        // Builds one comma-joined row whose field order matches the seven header
                        // columns, e.g. TaskId T1, ProcSeq 10, MapNo M5, ProcCode P1, ProcName
                        // Cut, BatchNum 3, MachNo K2 gives "T1,10,M5,P1,Cut,3,K2"; a missing key
                        // is joined as the text "null".
                        Task_name = tmpMap.get("TaskId") + "," + tmpMap.get("ProcSeq") + ","
                                + tmpMap.get("MapNo") + "," + tmpMap.get("ProcCode") + ","
                                + tmpMap.get("ProcName") + "," + tmpMap.get("BatchNum") + "," +
                                tmpMap.get("MachNo");
                        dataValue.add(Task_name);
                    }
                    if (dataValue.size() > 0) {

                        //筛选过程 start
                        ArrayList<TableAdapter.TableRow> list = tk.TableGet(getScreenWidth(),
                                35,
                                "订单号;工序号;物料号;工作中心;工作中心名称;批次数;设备号", ";",
                                dataValue, ",");
                        tableAdapter = new TableAdapter(this, list);
                        lv.setAdapter(tableAdapter);
                        //筛选过程 end
                    } else {
                        // Reached when Count is non-zero but ValueLTask holds no rows; the table
                        // is cleared.
                        lv.setAdapter(null);
                    }

                    // 注册listView单击事件
                    lv.setOnItemClickListener(new ItemClickEvent());

                }
            }
        } else {
            Toast.makeText(ExceptionGetPlanTask.this, "服务器连接失败,请检查网络",
                    49).show();
        }
    }

    /**
     * Returns the full display width in pixels from DisplayMetrics, used as the table width.
     */
    private int getScreenWidth() {
        WindowManager min = (WindowManager) getSystemService(WINDOW_SERVICE);
        DisplayMetrics dsm = new DisplayMetrics();
        min.getDefaultDisplay().getMetrics(dsm);
        return dsm.widthPixels;
    }

    /**
     * 自义定Item点击事件
     *
     **/
    class ItemClickEvent implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // 当前View被选中,通知Adapter变更背景
            tableAdapter.setSelectItem(position);
            // Position 0 is the header row, so only positions from 1 open the report; any tap
            // still refreshes the highlight below.
            if (position > 0) {
                Flag = position;
                // 第0行为表头
                Map<String, String> tmpMap = listmap.get(Flag - 1);
                final Intent intent = new Intent(ExceptionGetPlanTask.this, ExceptionSubreport.class);
                intent.putExtra("TaskId", tmpMap.get("TaskId"));
                intent.putExtra("ProcSeq", tmpMap.get("ProcSeq"));
                // Num and Memo are passed although the table does not show them; Memo goes out
                // under the lowercase key "memo".
                intent.putExtra("Num", tmpMap.get("Num"));
                intent.putExtra("MapNo", tmpMap.get("MapNo"));
                intent.putExtra("memo", tmpMap.get("Memo"));
                intent.putExtra("ProcCode", tmpMap.get("ProcCode"));
                intent.putExtra("ProcName", tmpMap.get("ProcName"));
                intent.putExtra("MachNo", tmpMap.get("MachNo"));
                intent.putExtra("ExceptionName", ExceptionName);
                intent.putExtra("ExceptionNUM", ExceptionNUM);
                startActivity(intent);

            }
            // 通知listView刷新
            tableAdapter.notifyDataSetInvalidated();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters from ActivityCollector so finishAll does not act on this instance after it
        // is destroyed.
        ActivityCollector.removeActivity(this);
    }

    // 拆分数据到listMap
    private List<Map<String, String>> GetList(String tmpsubstr) {
        // Splits on ";" and makes one single-entry map per piece keyed by its 1-based index, e.g.
        // "a;b" gives [{1=a}, {2=b}]; a fresh map is created each pass so the entries are not
        // shared.
        List<Map<String, String>> listMap = new ArrayList<Map<String, String>>();
        Map<String, String> map = new HashMap<String, String>();
        String[] arr = tmpsubstr.split(";");
        for (int i = 0; i < arr.length; i++) {
            map.put(String.valueOf(i + 1), arr[i]);
            listMap.add(map);
            map = new HashMap<String, String>();
        }
        return listMap;
    }

    // 按钮事件返回上级菜单
    private class BackOnclick implements View.OnClickListener {

        /**
         * Opens ExceptionReport without finishing this activity, unlike the menu's back item.
         */
        public void onClick(View v) {
            // 返回选择界面 Intent
            Intent intent = new Intent(ExceptionGetPlanTask.this,
                    ExceptionReport.class);
            ExceptionGetPlanTask.this.startActivity(intent);
        }
    }

    /**
     * Menu构造 方法1----创建Menu
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.task_list, menu);
        return true;
    }

    /**
     * Menu触发事件
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // MenuManage.tasklist runs for every selected item before the id-specific navigation
        // below.
        new MenuManage().tasklist(item, ExceptionGetPlanTask.this);
        int id = item.getItemId();

        // Each branch opens its screen but keeps this activity running, except the back item,
        // which finishes it.
        if (id == R.id.action_task_change) {
            // 重新登陆菜单
            Intent intent = new Intent(ExceptionGetPlanTask.this, Login.class);
            ExceptionGetPlanTask.this.startActivity(intent);
        } else if (id == R.id.action_task_menu) {
            // 返回主菜单
            Intent intent = new Intent(ExceptionGetPlanTask.this, MenuShow.class);
            ExceptionGetPlanTask.this.startActivity(intent);
        } else if (id == R.id.action_task_back) {
            // 返回上级
            Intent intent = new Intent(ExceptionGetPlanTask.this,
                    ExceptionReport.class);
            startActivity(intent);
            ExceptionGetPlanTask.this.finish();
        } else if (id == R.id.action_task_out) {
            // 退出系统
            SysApplication sysapp = new SysApplication();
            // All registered activities are finished before SysApplication.exit is called.
            ActivityCollector.finishAll();// 添加finishAll()方法，一键退出所有正在运行的 Activity
            sysapp.exit();
        }
        return true;
    }

    /**
     * 点击手机中 "退出按钮"时执行的方法
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first Back press is handled here, opening ExceptionReport and consuming the
        // event; repeats from a held key go to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {

            // 返回上层目录 start
            Intent intent = new Intent(ExceptionGetPlanTask.this,
                    ExceptionReport.class);
            ExceptionGetPlanTask.this.startActivity(intent);
            return true;
            // 重写上层目录响应方法 end
        }

        // For the Home key a launcher home intent is started in a new task and the event is
        // consumed.
        if (keyCode == KeyEvent.KEYCODE_HOME) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_HOME);
            this.startActivity(intent);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
