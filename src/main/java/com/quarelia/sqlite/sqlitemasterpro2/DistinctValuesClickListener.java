/*
 * Shows a column's distinct values for a grid cell. It serves them from the adapter's per-column
 * cache when present and otherwise queries them in the background. The tapped icon's tag must be
 * the cell's EditText, which onBindViewHolder sets. The adapter receives the task's result through
 * onResult, which also fills the cache.
 */
package com.quarelia.sqlite.sqlitemasterpro2;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;

import app.filebrowser.DatabaseManager;

import java.util.ArrayList;

public final class DistinctValuesClickListener implements View.OnClickListener{
                public final RowInsertAdapter adapter;
                public final String columnName;

                public DistinctValuesClickListener(RowInsertAdapter adapter, String columnName) {
                    this.adapter = adapter;
                    this.columnName = columnName;
                }
                
                @Override
                public void onClick(View v) {
                    EditText editText=(EditText)v.getTag();
                    ArrayList<String> cachedValues=adapter.distinctValuesCache.get(columnName);
                    // A cached list is shown straight away with no error, and the cache only holds
                    // lists that onResult accepted.
                    if (cachedValues != null) {
                        adapter.onResult(columnName,cachedValues,null,v,editText);
                    }
                    else {
                        DistinctValuesTask task=new DistinctValuesTask();
                        DatabaseManager database=adapter.database;
                        String tableName=adapter.tableName;
                        Context applicationContext=adapter.activity.getApplicationContext();
                        task.database=database;
                        task.tableName=tableName;
                        task.columnName=columnName;
                        task.listener=adapter;
                        task.context=applicationContext;
                        task.limit=60;
                        task.view=v;
                        task.editText=editText;
                        // Runs on the shared thread pool with a limit of 60, so several lookups
                        // can run at once.
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
                    }
                }       
            }
