/*
 * Lets the user run a batch of SQL queries, read from a file, against a shared database, or
 * schedule the same file to run later. onCreate opens the database from the DBPATH extra. It loads
 * the file's text for display and its lines as the query list, then wires the Execute, Stop, date,
 * time, frequency and schedule controls. Execute hands the query list to a QueryBatchTask, which
 * reports each query through onRowResult and ends with onFinished; runTask holds the live task,
 * and Stop, Back and onFinished clear it. showScheduleDate and showScheduleTime store the chosen
 * moment in scheduleDate, from which the schedule click builds a ScheduleJob and a matching list
 * of key=value parameters before asking for confirmation.
 */
package com.quarelia.sqlite.sqlitemasterpro2;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.quarelia.filex.R;
import com.quarelia.filex.SuperExploperActivity;

import db.Logger;
import app.filebrowser.Bounds;
import app.filebrowser.CancelDialogClickListener;
import app.filebrowser.DatabaseManager;
import app.filebrowser.DatePickerFragment;
import app.filebrowser.MainActivity;
import app.filebrowser.ScheduleJobClickListener;
import app.filebrowser.ScheduleJob;
import app.filebrowser.SqliteMasterHelper;
import app.filebrowser.TimePickerFragment;
import picker.DateTimeHolder;
import app.util.ThemeHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class QueryRunBatch extends androidx.appcompat.app.AppCompatActivity implements QueryBatchTask.BatchListener, DateTimeHolder {
 public EditText logView;
 public DatabaseManager database = null;
 public String batchFilePath = null;
 public String batchText = "";
 public ArrayList<String> queries = new ArrayList<>();
 public int timeout = 0;
 public QueryBatchTask runTask = null;
 public androidx.appcompat.app.ActionBar actionBar;
 public Bounds schedule  = new Bounds(); // I need left=day, top=month-1, right=year+1900, bottom=hours, width=minutes, height=seconds
 /**
  * Holds the chosen run moment: showScheduleDate replaces it, and showScheduleTime changes only
  * its hours and minutes, so its seconds stay as they were when this Date was created.
  */
 public Date scheduleDate = new Date();
 public ArrayList<String> scheduleParams = new ArrayList<>();
 public ScheduleJob scheduleJob = new ScheduleJob();
 /**
  * Milliseconds between runs, set by the schedule click; it stays 0 for Onetime.
  */
 public long interval;

 public void showScheduleDate(Date date) {
  TextView txtSchedDate = (TextView) findViewById(R.id.textBatchScheduleDate);
  scheduleDate = date;
  // Date.getDate is the day of the month and getMonth is zero-based, so day 7 of month index 2
  // shows as "07-03-" followed by the four-digit year from getYear() + 1900.
  int day = scheduleDate.getDate();
  String sDay;
  if (day < 10) {
   sDay = "0" + day;
  } else {
   sDay = "" + day;
  }
  int month = scheduleDate.getMonth() + 1;
  String sMonth;
  if (month < 10) {
   sMonth = "0" + month;
  } else {
   sMonth = "" + month;
  }
  String sYear = "" + (scheduleDate.getYear() + 1900);
  txtSchedDate.setText(sDay + "-" + sMonth + "-" + sYear);
 }
 public void showScheduleTime(int h, int m, int s) {
  TextView txtSchedTime = (TextView) findViewById(R.id.textBatchScheduleTime);
  // Only hours and minutes are stored; s is only displayed, so the seconds already in scheduleDate
  // are kept.
  scheduleDate.setHours(h);
  scheduleDate.setMinutes(m);
  txtSchedTime.setText(SqliteMasterHelper.formatTime(h, m, s));
 }

 @Override
 public void onRowResult(String queryText, Exception err, String queryRes) {
   // show query
  if (queryRes.equals("")) {
   // that was error and err should have exception
   // show query and error in the log
   logView.setText(logView.getText() + "\n" + "\n" + "Executing query:" + queryText
    + "\n" + "result:" + err.getLocalizedMessage());
   Logger.log("batch error query:" + queryText + "\nresult:" + err.getLocalizedMessage());
  } else {
   logView.setText(logView.getText() + "\n" + "\n" + "Executing query:" + queryText
    + "\n" + "result:" + queryRes);
   Logger.log("batch status query:" + queryText + "\nresult:" + queryRes);
  }
 }

 @Override
 public void onFinished() {
  logView.setText(logView.getText() + "\n" + "\n" + "Batch run Completed");
  // Clearing runTask lets the Execute button start a new run.
  runTask = null;
 }
 @Override
 public void onCreate(Bundle savedInstanceState) {
  super.onCreate(savedInstanceState);
  ThemeHelper.applyTheme(this);
  setContentView(R.layout.activity_query_run_batch);
  actionBar = getSupportActionBar();
  actionBar.setDisplayShowCustomEnabled(true);
  getSupportActionBar().setDisplayHomeAsUpEnabled(true);
  actionBar.setElevation(0.0f);
  LayoutInflater inflater = getLayoutInflater();
  ViewGroup actionBarView = (ViewGroup) inflater.inflate(R.layout.actionbar_query_run_batch,
   null);
  actionBar.setCustomView(actionBarView);
  // If no database opens, the activity finishes before any view is wired, so none of the click
  // handlers below are set.
  database = MainActivity.openSharedDatabase(this, getIntent().getStringExtra("DBPATH"));
  if (database == null) {
   Toast.makeText(getApplicationContext(), "Sorry for some reason it encountered error. " +
    "Click again to reopen the database. I do not know why, tried hard to find it. " +
    "Send me email if you know how to reproduce this. I want to fix this, sorry.", Toast.LENGTH_LONG).show();
   finish();
   return;
  }
  // get file path to read
  batchFilePath = getIntent().getStringExtra("file");
  Logger.log("noeteditor filePath=" + batchFilePath);
  // On a read failure the user gets a toast and the activity stays open; batchText and queries
  // keep whatever was assigned before the failure, so the count can show 0 queries.
  try {
   batchText = SqliteMasterHelper.readFileString(batchFilePath);
   queries = SqliteMasterHelper.readLines(batchFilePath);
  }
  catch (OutOfMemoryError e)
  {
   Toast.makeText(getApplicationContext(), "Insufficient memory for loading " +
    batchFilePath + ". Error-" + e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
   Logger.log("query batch run error=" + e.getLocalizedMessage());
  }
  catch (Exception e)
  {
   Toast.makeText(getApplicationContext(), e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
   Logger.log("query batch run error=" + e.getLocalizedMessage());
  }
  timeout = SqliteMasterHelper.getCursorWindowSizeValue(getApplicationContext());
  EditText edit = (EditText)findViewById(R.id.edtQueryBatchRunQueries);
  edit.setText(batchText);
  TextView txtBatchTotal = (TextView) findViewById(R.id.txtQueryBatchRunQueriesCount);
  txtBatchTotal.setText("Batch: " + queries.size() + " queries");
  TextView execute = (TextView)findViewById(R.id.txtQueryBatchRunExecute);
  execute.setOnClickListener(new View.OnClickListener() {
   @Override
   public void onClick(View view) {
    // A click starts a task only when none is running, so Stop and Back can always cancel the
    // running task.
    if (runTask != null && ! runTask.isCancelled()) {
     return;
    }
    QueryBatchTask task = new QueryBatchTask();
    // The task is given the same queries list this activity holds and the value read into timeout;
    // this activity receives the per-query and finish callbacks.
    task.configure(database, queries, timeout, QueryRunBatch.this, null);
    runTask = task;
    // THREAD_POOL_EXECUTOR lets the batch run in parallel with other AsyncTasks instead of queuing
    // on the default serial executor.
    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
   }
  });
  TextView stop = (TextView)findViewById(R.id.txtQueryBatchRunStop);
  stop.setOnClickListener(new View.OnClickListener() {
   @Override
   public void onClick(View view) {
    if (runTask != null && ! runTask.isCancelled()) {
     // cancel(true) may interrupt the worker thread; runTask is cleared at once, so Execute can
     // start another run before the cancelled task has stopped.
     runTask.cancel(true);
     runTask = null;
    }
   }
  });

  TextView txtSchedDate = (TextView) findViewById(R.id.textBatchScheduleDate);
  txtSchedDate.setOnClickListener(new View.OnClickListener()
  {
   @Override
   public void onClick(View view)
   {
    DatePickerFragment dateFragment = new DatePickerFragment();
    dateFragment.queryBatch = QueryRunBatch.this;
    dateFragment.show(getSupportFragmentManager(), "datePicker");
   }
  });
  TextView txtSchedTime = (TextView) findViewById(R.id.textBatchScheduleTime);
  txtSchedTime.setOnClickListener(new View.OnClickListener()
  {
   @Override
   public void onClick(View view)
   {
    TimePickerFragment dateFragment = new TimePickerFragment();
    dateFragment.batch = QueryRunBatch.this;
    dateFragment.show(getSupportFragmentManager(), "timePicker");
   }
  });
  Calendar c = Calendar.getInstance();
  // Starts the schedule at the current moment; the next call then sets the hours and minutes of
  // that same Date.
  showScheduleDate(new Date());
  showScheduleTime(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
  final LinearLayout llScheduleRn = (LinearLayout) findViewById(R.id.llScheduleAnBatch);
  llScheduleRn.setOnClickListener(new View.OnClickListener() {
   @Override
   public void onClick(View view) {
    String filepath = SqliteMasterHelper.getDataDir(QueryRunBatch.this) + "/schedules";
    // The id is the current Unix time in whole seconds, cast to int; it names both the job and its
    // .sch file in the schedules folder under the data directory.
    String filename = "sid=" + ((int) (System.currentTimeMillis() / 1000));
    String fullPath = filepath + "/" + filename + ".sch";
    scheduleJob.name = filename;
    scheduleParams.clear();
    scheduleParams.add(filename);
    // The lookup is given a list whose only entry is the "sid=..." name, with "0" as the fallback.
    scheduleJob.sid = SqliteMasterHelper.findConfigValue(scheduleParams, "sid", "0");
    schedule.left = scheduleDate.getDate();
    schedule.top = scheduleDate.getMonth(); // need to add 1
    schedule.right = scheduleDate.getYear()+1900;
    schedule.bottom = scheduleDate.getHours();
    schedule.width = scheduleDate.getMinutes();
    schedule.height = scheduleDate.getSeconds();
    // Time is built from bottom, width and height (hours, minutes, seconds) and date from left,
    // top + 1 and right, following the layout noted on the schedule field.
    scheduleJob.time = SqliteMasterHelper.formatTime(schedule.bottom, schedule.width, schedule.height);
    scheduleParams.add("time=" + scheduleJob.time);
    scheduleJob.date = SqliteMasterHelper.formatDate(schedule.left, schedule.top + 1, schedule.right);
    scheduleParams.add("date=" + scheduleJob.date);
    Calendar cal = Calendar.getInstance();
    cal.setTime(scheduleDate);
    Date curTime = new Date();
    // Rejects a moment already in the past; by then scheduleJob and scheduleParams already hold
    // the new name, id, time and date, and the next click clears and refills them.
    if (curTime.after(cal.getTime())) {
     Toast.makeText(getApplicationContext(), "Error: Please choose a date later than current time.", Toast.LENGTH_SHORT).show();
     return;
    }
    // The database path comes from SuperExploperActivity.pendingSession, not from the DBPATH extra
    // used to open database.
    scheduleJob.database = SuperExploperActivity.pendingSession.path;
    scheduleParams.add("database=" + scheduleJob.database);

    scheduleJob.type = "batch";
    scheduleParams.add("type=" + scheduleJob.type);

    scheduleJob.batchFile = batchFilePath;
    scheduleParams.add("batchfile=" + scheduleJob.batchFile);

    scheduleJob.exportFile = "";
    scheduleParams.add("exportfile=" + scheduleJob.exportFile);
    TextView txtJobFreq = (TextView) findViewById(R.id.txtSchedulerBatchFreq);
    String freq = txtJobFreq.getText().toString();
    // job interval in ms, 0 for a one-time job
    long jobInterval = 0;
    // Onetime and any other label match no branch and leave 0; the popup offers only Onetime and
    // Daily.
    if (freq.equals("EveryMinute")) {
     jobInterval = 60000;
    } else if (freq.equals("Every5Minute")) {
     jobInterval = 300000;
    } else if (freq.equals("Hourly")) {
     jobInterval = 3600000;
    } else if (freq.equals("Daily")) {
     jobInterval = 86400000;
    }
    interval = jobInterval;
    freq = txtJobFreq.getText().toString();
    String param = "";
    // The interval parameter stores the label itself, not the millisecond value; an unknown label
    // adds an empty string to the list.
    if (freq.equals("Onetime")) {
     param = "interval=Onetime";
    } else if (freq.equals("EveryMinute")) {
     param = "interval=EveryMinute";
    } else if (freq.equals("Every5Minute")) {
     param = "interval=Every5Minute";
    } else if (freq.equals("Hourly")) {
     param = "interval=Hourly";
    } else if (freq.equals("Daily")) {
     param = "interval=Daily";
    }
    scheduleJob.interval = param;
    scheduleParams.add(param);
    AlertDialog.Builder builder = new AlertDialog.Builder(QueryRunBatch.this);
    builder.setTitle("Confirm scheduling job...");
    builder.setMessage("Do you want to create this new scheduled job: name=" + scheduleJob.name
     + ", job id=" + scheduleJob.sid + "? It will schedule batch at the chosen time."
     + " You will be able to cancel it at Scheduler tab anytime. Press yes to create");
    // The YES handler receives this activity, whose scheduleJob, scheduleParams and interval were
    // just filled, plus the target .sch path.
    builder.setPositiveButton("YES", new ScheduleJobClickListener(QueryRunBatch.this, fullPath));
    builder.setNegativeButton("NO", new CancelDialogClickListener());
    builder.show();
   }
  });
  LinearLayout llExport = (LinearLayout) findViewById(R.id.llSchedulerBatchFreq);
  ArrayList<String> freqs = new ArrayList<>();
  freqs.add("Onetime");
  freqs.add("Daily");
  TextView txtJobFreq = (TextView) findViewById(R.id.txtSchedulerBatchFreq);
  txtJobFreq.setText(freqs.get(0));
  // The tag mirrors the selected index in the Onetime/Daily list; the schedule click reads only
  // the text.
  txtJobFreq.setTag(0);
  llExport.setOnClickListener(new View.OnClickListener() {
   @Override
   public void onClick(View view) {
    showColsPopUpMenu(view);
   }
  });
  logView = (EditText)findViewById(R.id.edtQueryBatchRunLog);
  logView.setText("please click execute button to start batch");
 }
 @Override
 public void onBackPressed() {
  // Cancels a running batch before finishing, the same way Stop does.
  if (runTask != null && ! runTask.isCancelled()) {
   runTask.cancel(true);
   runTask = null;
  }
  finish();
  overridePendingTransition(R.anim.slide_in_left,
   R.anim.alpha_1_0);
 }
 public void showColsPopUpMenu(View view) {
  ArrayList<String> items = new ArrayList<>();
  items.add("Onetime");
  items.add("Daily");
  final List<String> menuItems = items;
  PopupMenu rowPopupMenu = new PopupMenu(this, view);
  for (int i = 0; i < items.size(); ++i) {
   // Each item's id equals its list index, which the click handler uses to look the label up
   // again.
   rowPopupMenu.getMenu().add(Menu.FIRST, i, i, items.get(i));
  }
  rowPopupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
   public boolean onMenuItemClick(MenuItem item) {
    int id = item.getItemId();
    int position = id;
    TextView txtJobFreq = (TextView) findViewById(R.id.txtSchedulerBatchFreq);
    txtJobFreq.setText(menuItems.get(position));
    txtJobFreq.setTag(position);
    return true;
   }
  });
  rowPopupMenu.show();
 }
}
