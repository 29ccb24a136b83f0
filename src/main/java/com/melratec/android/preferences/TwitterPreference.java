/*
 * Settings entry for the Twitter link, which is kept as a Spring Social connection typed by
 * twitter4j's Twitter in the application's ConnectionRepository. Without a connection, a tap
 * starts the Twitter web OAuth activity. With one, it shows a dialog holding the account's display
 * name and picture, whose remove button deletes the connections under the Twitter factory's
 * provider id. The repository and factory are read from MainApplication once, in the constructor.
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
import com.melratec.android.activities.social.TwitterWebOAuthActivity;

import org.springframework.social.connect.Connection;
import org.springframework.social.connect.ConnectionFactory;
import org.springframework.social.connect.ConnectionRepository;

import twitter4j.Twitter;

public class TwitterPreference extends DialogPreference {
	
	BitmapManager bitmapManager;
	
	private Intent intent;

	private ConnectionRepository connectionRepository;
	
	private ConnectionFactory<?> connectionFactory;
	
	public TwitterPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		bitmapManager = new BitmapManager(context);
		connectionRepository = getApplicationContext().getConnectionRepository();
		connectionFactory = getApplicationContext().getTwitterConnectionFactory();
		
		setDialogLayoutResource(R.layout.dialog_social);
        setPositiveButtonText(R.string.social_remove_button);
        setNegativeButtonText(android.R.string.cancel);
        setDialogTitle(R.string.pref_twitter_title);

		// Built once and reused on every tap made while Twitter is not linked.
		this.intent = new Intent(getContext(), TwitterWebOAuthActivity.class);
	}
	
	/**
	 * Reached only through showDialog after isConnected returned true, so conn is expected to be
	 * non-null. The image is fetched only when the connection carries an image URL.
	 */
	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
		
		TextView displayNameField = (TextView) view.findViewById(R.id.displayName);
		TextView providerIdField = (TextView) view.findViewById(R.id.providerId);
		ImageView iconView = (ImageView) view.findViewById(R.id.icon);
		
		Connection<Twitter> conn = connectionRepository.findPrimaryConnection(Twitter.class);
	
		// Set the icon
		if (conn.getImageUrl() != null){
			bitmapManager.loadImage(conn.getImageUrl(), iconView);
		}
		
		displayNameField.setText(conn.getDisplayName());
		providerIdField.setText("Twitter");

	}
	
	/**
	 * Decides per tap: a linked account gets the remove dialog, while an unlinked one goes
	 * straight to OAuth and no dialog opens.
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
	 * Throws ClassCastException unless the application object is a MainApplication.
	 */
	public MainApplication getApplicationContext() {
		return (MainApplication) super.getContext().getApplicationContext();
	}

	/**
	 * The positive button removes the link; any other way of closing the dialog keeps the Twitter
	 * connection.
	 */
	@Override
	protected void onDialogClosed(boolean positiveResult) {
		if (positiveResult){
			connectionRepository.removeConnections(connectionFactory.getProviderId());
		}
	}
	
	/**
	 * True when a primary Twitter connection exists in the repository.
	 */
	private boolean isConnected(){
		Connection<Twitter> conn = connectionRepository.findPrimaryConnection(Twitter.class);
		return conn != null;
	}
}
