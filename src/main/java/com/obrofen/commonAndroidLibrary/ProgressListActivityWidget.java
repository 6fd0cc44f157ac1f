/*
 * Base list screen that loads its rows in background rounds and shows them as they arrive. A load
 * starts from onResume or a refresh; each round is a new UpdateTaskListThread whose onPreExecute
 * resets everything when the previous load had finished, whose doInBackground fetches one batch
 * through the subclass's onGetListBackgroundTask, and whose onPostExecute, on the UI thread,
 * appends the batch, redraws and either starts the next round or finishes by hiding the progress
 * bar and sorting. The rounds share displays, tempListData, listIsComplete and the portion
 * counters.
 */
package com.obrofen.commonAndroidLibrary;

import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;

public abstract class ProgressListActivityWidget extends ListActivity implements AdapterView.OnItemClickListener,
                                                                                 DialogInterface.OnCancelListener,
                                                                                 DialogInterface.OnClickListener{
    protected ArrayList<ListRowItem> displays = new ArrayList<ListRowItem>();
    protected boolean checkAllState = false;
    protected PackageManager pManager;
    protected Resources resources = null;
    /**
     * True between loads; onPreExecute only resets state when it is true, and onPostExecute stops
     * chaining rounds once it is true again.
     */
    protected boolean listIsComplete = true;
    protected boolean incrementPortionStartNum = true;
    /**
     * Makes onSetTaskInitList run in the first round of a load only when hasInitiateTask is set;
     * that round fetches nothing and then chains on to the first fetch.
     */
    private boolean taskInitiateDoOnceFinished = false;
    protected boolean hasInitiateTask = false;
    protected int PORTION_SIZE = 15;
    protected int portionStartNum = 0;
    /**
     * Left at 0, the first fetch moves portionStartNum to 15, which is already past it, so the
     * load ends after one batch.
     */
    protected int portionEndNum = 0;
    private ArrayList<ListRowItem> tempListData;
    private ListRowItemArrayAdapter listAdapter = null;
    protected UpdateTaskListThread taskThread;
    protected boolean needsResume = true;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        resources = getResources();
        pManager = getPackageManager();
    }

    public abstract void enableProgressBar(boolean enable);

    public abstract ArrayList<ListRowItem> onGetListBackgroundTask(Context context) throws Exception;


    public void onItemClick(AdapterView<?> parent, View view, int position,  long id) { }

    /**
     * Flips the shared state and applies it to every row; from the initial false state the first
     * tap checks all rows.
     */
    public void onCheckAllClick(View v){
        ImageView view = (ImageView) v;

        if (checkAllState){
            view.setImageDrawable(resources.getDrawable(R.drawable.uncheck2));
        } else {
            view.setImageDrawable(resources.getDrawable(R.drawable.checked2));
        }
        checkAllState = !checkAllState;

        for (int i = 0; i < displays.size(); i++){
            ListRowItem currentLine = displays.get(i);
            currentLine.isChecked = checkAllState;
        }

        onRefreshDisplayOnly();
    }

    public void onButtonRefreshClick(View v){
        onRefreshList();
    }
	
	public void onSetTaskInitList(){};

    public void onRefreshList(){
        initResourceThread();
    }

    public void onRefreshClick(View v){
       onRefreshList();
    }

    /**
     * The adapter wraps displays itself, so appending to or clearing displays shows after
     * notifyDataSetChanged; onPreExecute nulls it at a fresh load so a new adapter is set.
     */
    public void onRefreshDisplayOnly(){
        if (listAdapter == null){
            listAdapter = new ListRowItemArrayAdapter(this, android.R.layout.simple_list_item_1, displays);
            setListAdapter(listAdapter);
        }

        listAdapter.notifyDataSetChanged();
    }

	/**
	 * Overloads Activity.getPackageName() with a row lookup by position.
	 */
	public String getPackageName(int position) {
		return getPackageName(displays.get(position));
	}
    
    public String getPackageName(ListRowItem rowItem){
    	String packageName = rowItem.packageName;
    	
    	if (packageName == null) {
    		packageName = rowItem.mainText;
    	}
    	
    	return packageName;
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // Refreshes after the hook so any change it makes to the row shows.
        ListRowItem rowItem = displays.get(position);
        onListItemAction(rowItem);
        onRefreshDisplayOnly();
    }

    public void onListItemAction(ListRowItem rowItem){};

    public void initResourceThread(){
        taskThread = new UpdateTaskListThread(this);
        taskThread.execute((Object[]) null);
    }

    protected void onResume() {
        super.onResume();

        if (listIsComplete && needsResume){
            onRefreshList();
        }
    }

    public void onCancel(DialogInterface dialog) { }

    public void onClick(DialogInterface dialog, int which) { }
	
    public void onComplete() {
        enableProgressBar(false);
        sort();
    }

    public void onTaskPreExecute(){}

    public void onTaskPostExecute(){}

    public void sort() {
        Collections.sort(displays);
    }

    protected void onPause() {
        // Marks the load finished so a round still running ends through onComplete instead of
        // chaining, and lets onResume start a fresh load.
        listIsComplete = true;
        super.onPause();
    }

    public class UpdateTaskListThread extends AsyncTask{
        private Context context;

        UpdateTaskListThread(Context context){
            this.context = context;
        }

        protected void onPreExecute() {
            // Only a finished load is reset; chained rounds keep displays and the counters so
            // batches accumulate.
            if (listIsComplete){
                listIsComplete = false;
                portionStartNum = 0;
                enableProgressBar(true);
                displays.clear();
                taskInitiateDoOnceFinished = false;
                listAdapter = null;
                tempListData = null;
            }
            onTaskPreExecute();
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object... params) {

            if (hasInitiateTask && !taskInitiateDoOnceFinished){
				onSetTaskInitList();
				taskInitiateDoOnceFinished = true;
            } else {
                try {
                    // Runs on the background thread; its result is only appended later in
                    // onPostExecute on the UI thread.
                    tempListData = onGetListBackgroundTask(this.context);

                    if (incrementPortionStartNum){
                        portionStartNum+=PORTION_SIZE;
                    }

                    // Loading ends once the start reaches the end. With PORTION_SIZE 15 and
                    // portionEndNum 31, the start goes 15, 30, then 45, so index 30 is read too.
                    if (portionStartNum >= portionEndNum){
                        listIsComplete = true;
                    }
                } catch (Exception e) {
                    // A failed fetch is logged and ends loading. Its batch is dropped, so the
                    // previous run's rows are not added again.
                    e.printStackTrace();
                    tempListData = null;
                    listIsComplete = true;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);

            // A null or empty batch, as after the init round, adds nothing.
            if (tempListData != null && tempListData.size() > 0){
                displays.addAll(tempListData);
            }

            onTaskPostExecute();
            onRefreshDisplayOnly();

            if (listIsComplete){
                onComplete();
            } else {
                initResourceThread();
            }
        }
    }
}
