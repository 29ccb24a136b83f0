/*
 * Base AsyncTask that shows a spinner ProgressDialog while background work runs, with progress
 * published as Integers. createProgressBar builds and shows the dialog, and setProgressBar accepts
 * one supplied by the caller. onPreExecute shows the dialog again and resets the status,
 * onProgressUpdate applies the first published value, and onPostExecute dismisses it.
 */
package com.melratec.android.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;

public abstract class AbstractProgressBarTask<Params,Result> extends AsyncTask<Params, Integer, Result>{
	protected ProgressDialog progressBar;
	protected int progressBarStatus = 0;
	/**
	 * Created with the constructing thread's Looper, so posted updates run on that thread.
	 */
	protected Handler progressBarHandler = new Handler();
	
	public void createProgressBar(Context context, String progressMessage){
		// Defaults to a dialog the user cannot dismiss.
		createProgressBar(context, progressMessage, false);
	}
	
	public void createProgressBar(Context context, String progressMessage,boolean cancelable){
		ProgressDialog progressBar = new ProgressDialog(context);
		progressBar.setMessage(progressMessage);
		progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressBar.setProgress(0);
		progressBar.setMax(100);
		progressBar.setCancelable(cancelable);
		if(cancelable){
			progressBar.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					// Interrupts the background work, so onCancelled runs instead of
					// onPostExecute.
					cancel(true);
				}
			});
		}
		setProgressBar(progressBar);
	}
	
	public void setProgressBar(ProgressDialog progressBar){
		this.progressBar = progressBar;
		this.progressBar.show();
		this.progressBarStatus = 0;
	}
	
	@Override
	protected void onPreExecute() {		
		if(this.progressBar!=null){
			this.progressBar.show();
			this.progressBarStatus = 0;
		}
	}
	
	@Override
	protected void onProgressUpdate(final Integer... values) {		
		if(this.progressBar!=null){
			this.progressBarHandler.post(new Runnable() {
	            @Override
	            public void run() {
	                // Only the first value of each publishProgress call is used; with max 100,
	                // publishing 50 means half done.
	                progressBar.setProgress(values[0]);
	            }
	        });
		}
	}	
	
	@Override
	protected void onPostExecute(Result result) {		
		if(progressBar!=null)
			progressBar.dismiss();	
	}	
}
