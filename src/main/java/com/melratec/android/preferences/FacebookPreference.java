/*
 * Settings entry for the Facebook link, which is kept as a Spring Social connection in the
 * application's ConnectionRepository. A tap starts the web OAuth activity when no connection
 * exists. Otherwise it opens a dialog showing the connected account's name and picture, with a
 * remove button. Confirming that dialog deletes the connections held under the Facebook factory's
 * provider id. The repository and factory are taken from MainApplication once, in the constructor.
 */
package com.melratec.android.preferences;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melratec.android.MainApplication;
import com.melratec.android.R;
import com.melratec.android.activities.BitmapManager;
import com.melratec.android.activities.social.FacebookWebOAuthActivity;

import org.springframework.social.connect.Connection;
import org.springframework.social.connect.ConnectionFactory;
import org.springframework.social.connect.ConnectionRepository;
import org.springframework.social.facebook.api.Facebook;

public class FacebookPreference extends DialogPreference {
	
	BitmapManager bitmapManager;
	
	private Intent intent;

	private ConnectionRepository connectionRepository;
	
	private ConnectionFactory<?> connectionFactory;
	
	public FacebookPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		bitmapManager = new BitmapManager(context);
		connectionRepository = getApplicationContext().getConnectionRepository();
		connectionFactory = getApplicationContext().getFacebookConnectionFactory();
		
		setDialogLayoutResource(R.layout.dialog_social);
        setPositiveButtonText(R.string.social_remove_button);
        setNegativeButtonText(android.R.string.cancel);
        setDialogTitle(R.string.pref_facebook_title);

		// Built once and reused on each tap made while no connection exists.
		this.intent = new Intent(getContext(), FacebookWebOAuthActivity.class);
	}
	
	/**
	 * Runs only after showDialog has found a primary connection, so conn is expected to be
	 * non-null here. The picture is loaded through BitmapManager only when the connection has an
	 * image URL.
	 */
	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
		
		TextView displayNameField = (TextView) view.findViewById(R.id.displayName);
		TextView providerIdField = (TextView) view.findViewById(R.id.providerId);
		ImageView iconView = (ImageView) view.findViewById(R.id.icon);
		
		Connection<Facebook> conn = connectionRepository.findPrimaryConnection(Facebook.class);
	
		// Set the icon
		if (conn.getImageUrl() != null){
			bitmapManager.loadImage(conn.getImageUrl(), iconView);
		}
		
		displayNameField.setText(conn.getDisplayName());
		providerIdField.setText("Facebook");

	}
	
	/**
	 * Replaces the default tap handling: the dialog appears only when connected; otherwise the
	 * OAuth flow starts and no dialog is shown.
	 */
	@Override
	protected void showDialog(Bundle state) {
		if (isConnected()){
			super.showDialog(state);
		} else {
			getContext().startActivity(intent);
		}
	}
	
	/**
	 * Casts the application context, so it throws ClassCastException unless the app's Application
	 * class is MainApplication.
	 */
	public MainApplication getApplicationContext() {
		return (MainApplication) super.getContext().getApplicationContext();
	}

	/**
	 * The positive button is the remove button; cancel or dismissal leaves the connection
	 * untouched.
	 */
	@Override
	protected void onDialogClosed(boolean positiveResult) {
		if (positiveResult){
			connectionRepository.removeConnections(connectionFactory.getProviderId());
		}
	}
	
	/**
	 * True when the repository holds a primary Facebook connection.
	 */
	private boolean isConnected(){
		Connection<Facebook> conn = connectionRepository.findPrimaryConnection(Facebook.class);
		return conn != null;
	}
}
