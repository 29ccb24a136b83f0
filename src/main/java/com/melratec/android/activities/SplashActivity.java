/*
 * Opens the app with a splash screen while it connects to the service in the background.
 * ensureAuthenticated runs AuthenticateTask under a progress bar. On success the history list
 * opens and the splash closes; a missing API connection cancels the task, and the splash then just
 * closes.
 */
package com.melratec.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.selranex.leaguenet.social.oauth.api.MelraTecApi;
import com.google.analytics.tracking.android.EasyTracker;
import com.melratec.android.MainApplication;
import com.melratec.android.R;
import com.melratec.android.tasks.AbstractProgressBarTask;

public class SplashActivity extends Activity {  

  private static final String TAG = SplashActivity.class.getSimpleName();
 
  public MainApplication getApplicationContext() {
    return (MainApplication)super.getApplicationContext();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    Log.v(TAG, "onCreate(" + savedInstanceState + ")");
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.splash);
    ensureAuthenticated();
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Starts and stops analytics tracking together with the activity's visible lifetime.
    EasyTracker.getInstance().activityStart(this);
  }

  @Override
  protected void onStop() {
    super.onStop();
    EasyTracker.getInstance().activityStop(this);
  }

  public void ensureAuthenticated() {
    AuthenticateTask task = new AuthenticateTask(this);
    task.createProgressBar(
        this, 
        "Connecting to service ...", 
        true
        );
    task.execute((Void)null);
  }

  public void onAuthenticated() {
    Intent intent = new Intent(this, HistoryListActivity.class);
    startActivity(intent);
    // Finishing here takes the splash off the back stack, so Back from the history list does not
    // return to it.
    this.finish();
  }

  public void onCancelled() {
    this.finish();
  }

  public class AuthenticateTask extends AbstractProgressBarTask<Void, MelraTecApi > {    

    Activity activity;
    
    public AuthenticateTask(Activity activity) {
        this.activity = activity;
    }
    
    @Override
    protected MelraTecApi doInBackground(Void... params) {
      MelraTecApi api = getApplicationContext().getMelraTecApi(activity);  
      // A null API cancels the task. A cancelled AsyncTask calls onCancelled in place of
      // onPostExecute, so the history list is never opened and the splash screen closes.
      if (api == null)
        this.cancel(true);
      
      return api;        
    }
    @Override
    protected void onPostExecute(MelraTecApi result) {
      super.onPostExecute(result);
      // Checks isCancelled again, so a cancellation after the background work finished still
      // closes the splash instead of opening the history list.
      if (! isCancelled())
        onAuthenticated();
      else
        onCancelled();
    }

    @Override
    protected void onCancelled() {
      super.onCancelled();
      // Routes the task's cancellation to the outer activity's onCancelled, which finishes the
      // splash.
      SplashActivity.this.onCancelled();
    }
  }
}
