/*
 * Contract for a screen that exposes the MainApplication and can show a progress dialog, with a
 * message or a default loading one, and then dismiss it.
 */
package com.melratec.android.activities.social;

import com.melratec.android.MainApplication;

public interface AsyncActivity {
 
    public MainApplication getApplicationContext();
    
    public void showProgressDialog(CharSequence message);
    
    public void dismissProgressDialog();
    
    public void showLoadingProgressDialog();
}
