/*
 * Sets up, in onCreate, a registry of three OAuth connection factories whose credentials come from
 * string resources, and an SQLite-backed repository of stored connections. getMelraTecApi resolves
 * a connection through the Android AccountManager. With an account present, it reuses the stored
 * primary connection and refreshes it when expired, or builds one from a fresh auth token plus the
 * account's user data. With no account, it starts the add-account flow. Newly built connection
 * data is saved to the repository, and invalidateAuthTokens undoes this and returns to the splash
 * screen.
 */
package com.melratec.android;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.util.Log;

import com.selranex.leaguenet.social.oauth.api.MelraTecApi;
import com.selranex.leaguenet.social.oauth.connect.MelraTecConnectionFactory;
import com.selranex.leaguenet.web.social.twitter4j.TwitterConnectionFactory;
import com.melratec.android.activities.Constants;
import com.melratec.android.activities.SplashActivity;

import java.util.Date;

import org.springframework.security.crypto.encrypt.AndroidEncryptors;
import org.springframework.social.connect.Connection;
import org.springframework.social.connect.ConnectionData;
import org.springframework.social.connect.ConnectionRepository;
import org.springframework.social.connect.DuplicateConnectionException;
import org.springframework.social.connect.sqlite.SQLiteConnectionRepository;
import org.springframework.social.connect.sqlite.support.SQLiteConnectionRepositoryHelper;
import org.springframework.social.connect.support.ConnectionFactoryRegistry;
import org.springframework.social.facebook.api.Facebook;
import org.springframework.social.facebook.connect.FacebookConnectionFactory;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.HttpServerErrorException;

import twitter4j.Twitter;

public class MainApplication extends Application {
	private static final String TAG = MainApplication.class.getSimpleName();

    /**
     * Maps API types to their connection factories; the typed getters below cast what it returns.
     */
    private ConnectionFactoryRegistry connectionFactoryRegistry;
    /**
     * Null until onCreate runs; every lookup, add, update and removal of stored connections goes
     * through it.
     */
    private ConnectionRepository connectionRepository;
    private SQLiteOpenHelper repositoryHelper;

    @Override
    public void onCreate() {
        this.connectionFactoryRegistry = new ConnectionFactoryRegistry();
        this.connectionFactoryRegistry.addConnectionFactory(new MelraTecConnectionFactory(
                getMelraTecClientId(), getMelraTecClientSecret()));
        this.connectionFactoryRegistry.addConnectionFactory(new TwitterConnectionFactory(
                getTwitterConsumerToken(), getTwitterConsumerTokenSecret()));
        this.connectionFactoryRegistry.addConnectionFactory(new FacebookConnectionFactory(
                getFacebookAppId(), getFacebookAppSecret()));
        // The registry is filled first because the repository is handed it to rebuild connections
        // from stored rows.
        this.repositoryHelper = new SQLiteConnectionRepositoryHelper(this);
        this.connectionRepository = new SQLiteConnectionRepository(repositoryHelper,
                connectionFactoryRegistry, AndroidEncryptors.text("ENCRYPTION_PASSWORD", "0000000000000000"));

    }

    /**
     * Null comes back only when the add-account flow is cancelled; other failures surface as
     * runtime exceptions.
     */
    public MelraTecApi getMelraTecApi(Activity activity) {
        Connection<MelraTecApi> conn = getConnection(activity);
        return ((conn != null) ? conn.getApi() : null);
    }

    public TwitterConnectionFactory getTwitterConnectionFactory() {
        return (TwitterConnectionFactory) connectionFactoryRegistry.getConnectionFactory(Twitter.class);
    }

    public FacebookConnectionFactory getFacebookConnectionFactory() {
        return (FacebookConnectionFactory) connectionFactoryRegistry.getConnectionFactory(Facebook.class);
    }

    /**
     * Only the first account of the type is used. A stored connection that is still valid, or
     * refreshes successfully, is returned directly. Every other path ends by building, saving and
     * returning a new connection.
     */
    private Connection<MelraTecApi> getConnection(Activity activity) {
        Connection<MelraTecApi> conn;
        ConnectionData connectionData;
        AccountManager accountManager = AccountManager.get(activity);
        final Account accounts[] = accountManager.getAccountsByType(Constants.ACCOUNT_TYPE);
        Log.d(TAG, "Accounts for com.melratec.android: " + accounts.length);
        if (accounts.length > 0) {
            conn = connectionRepository.findPrimaryConnection(MelraTecApi.class);
            if (conn != null) {
                try {
                    // A 4xx or 5xx error thrown from the refresh is handled the same way in both
                    // catches.
                    refreshIfNecessary(conn);
                    return conn;
                } catch(HttpClientErrorException e) {
                    Log.w(TAG, "Authorization failed client side.  Invaliding token and returning back to account service...");
                    ConnectionData data = conn.createData();
                    // Invalidating first stops the getAuthToken call below from handing back the
                    // same cached token.
                    accountManager.invalidateAuthToken(Constants.ACCOUNT_TYPE, data.getAccessToken());
                    // Removes every stored connection under this provider id, so the rebuilt
                    // connection is added fresh.
                    connectionRepository.removeConnections(data.getProviderId());
                    connectionData = getConnectionData(activity, accountManager, accounts[0]);
                } catch(HttpServerErrorException e) {
                    Log.e(TAG, "Authorization failed server side. Invaliding token and returning back to account service...", e);
                    ConnectionData data = conn.createData();
                    accountManager.invalidateAuthToken(Constants.ACCOUNT_TYPE, data.getAccessToken());
                    connectionRepository.removeConnections(data.getProviderId());
                    connectionData = getConnectionData(activity, accountManager, accounts[0]);
                }
            } else {
                Log.d(TAG, "Retrieving Auth Token for the first time...");
                // No stored connection yet, so one is built from the token and user data kept on
                // the existing account.
                connectionData = getConnectionData(activity, accountManager, accounts[0]);
            }
        } else {
            // Try to remove the connection from the repository if it's around
            getConnectionRepository().removeConnections(getMelraTecConnectionFactory().getProviderId());
            Log.d(TAG, "Launching Account Service...");
            // Starts the add-account flow; this yields null if the user cancels it.
            connectionData = getConnectionData(activity, accountManager);
        }
        // Null arises only from a cancelled add-account flow, since the other lookup paths either
        // return data or throw.
        if (connectionData == null) {
            return null;
        } else {
            // Connection data lacking a refresh token stops the lookup before anything is stored.
            if (connectionData.getRefreshToken() == null)
                throw new RuntimeException("Where's the GD refresh token??");

            Connection<MelraTecApi> newConn = getMelraTecConnectionFactory().createConnection(connectionData);
            try {
                // Adding throws DuplicateConnectionException when a connection for the same
                // provider user is already stored; updating then overwrites it.
                getConnectionRepository().addConnection(newConn);
            } catch(DuplicateConnectionException dce) {
                Log.w(TAG, "This connection already exists.  Attempting to update instead.", dce);
                getConnectionRepository().updateConnection(newConn);
            }
            return newConn;
        }
    }

    /**
     * Expiry is in milliseconds since the epoch, as the Date conversion shows. Only an expired
     * connection is refreshed, and the new tokens are written back so the next
     * findPrimaryConnection sees them. Errors from the refresh propagate to getConnection.
     */
    private void refreshIfNecessary(Connection<MelraTecApi> conn) {
        ConnectionData connectionData = conn.createData();
        Log.v(TAG, "ProviderId:" + connectionData.getProviderId());
        Log.v(TAG, "ProviderUserId:" + connectionData.getProviderUserId());
        Log.v(TAG, "ExpireTime:" + connectionData.getExpireTime());
        Log.v(TAG, "ExpireTime:" + new Date(connectionData.getExpireTime()));
        if (conn.hasExpired()) {
            Log.d(TAG, "Refreshing token...");
            conn.refresh();
            if (conn.hasExpired()) {
                throw new RuntimeException("This doesn't work yet");
            } else {
                getConnectionRepository().updateConnection(conn);
            }
        }
    }

    /**
     * getResult blocks until the add-account flow finishes. Cancellation is logged and yields
     * null. Any other failure, including an unparsable expiry from the helper below, is rethrown
     * wrapped in a RuntimeException.
     */
    private ConnectionData getConnectionData(Activity activity, AccountManager accountManager) {
        ConnectionData data = null;
        AccountManagerFuture<Bundle> result = accountManager.addAccount(Constants.ACCOUNT_TYPE, 
                Constants.AUTHTOKEN_TYPE, null, null, activity, null, null);
        try {
            Bundle bundle = result.getResult();
            Account account = new Account(bundle.getString(AccountManager.KEY_ACCOUNT_NAME),
                    bundle.getString(AccountManager.KEY_ACCOUNT_TYPE));
            String authToken = bundle.getString(AccountManager.KEY_AUTHTOKEN);
            data = getConnectionData(accountManager, account, authToken);
        } catch(OperationCanceledException e) {
            e.printStackTrace();
            Log.e(TAG, "Error", e);
        } catch(Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Error", e);
            throw new RuntimeException(e);
        }
        return data;
    }

    /**
     * getAuthToken may prompt through the activity. Unlike the add-account variant, every failure,
     * cancellation included, is rethrown as a RuntimeException.
     */
    private ConnectionData getConnectionData(Activity activity, AccountManager accountManager, Account account) {
        AccountManagerFuture<Bundle> result = accountManager.getAuthToken(account, 
                Constants.AUTHTOKEN_TYPE, new Bundle(), activity, null, null);
        try {
            Bundle bundle = result.getResult();
            String authToken = bundle.getString(AccountManager.KEY_AUTHTOKEN);
            return getConnectionData(accountManager, account, authToken);
        } catch(Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Error", e);
            throw new RuntimeException(e);
        }
    }

    private ConnectionData getConnectionData(AccountManager accountManager, Account account, String authToken) {
        // Joins the auth token with the refresh token, provider ids and expiry stored as user data
        // on the account. A missing EXPIRE_TIME entry makes parseLong throw NumberFormatException.
        String refreshToken = accountManager.getUserData(account, Constants.REFRESH_TOKEN);
        String providerId = accountManager.getUserData(account, Constants.PROVIDER_ID);
        String providerUserId = accountManager.getUserData(account, Constants.PROVIDER_USER_ID);
        Long expireTime = Long.parseLong(accountManager.getUserData(account, Constants.EXPIRE_TIME));
        Log.v(TAG, "providerId:" + providerId);
        Log.v(TAG, "providerUserId:" + providerUserId);
        Log.v(TAG, "expireTime:" + expireTime);
        // Only the provider ids, tokens and expiry are carried; the profile fields and secret stay
        // null.
        return new ConnectionData(providerId, providerUserId, null/* DisplayName*/, null/* ProfileUrl */,
                null/* ImageUrl */, authToken, null/* secret */, refreshToken, expireTime);
    }

    /**
     * Invalidates the primary connection's cached token, removes the stored connections for this
     * provider id, then restarts at SplashActivity.
     */
    public void invalidateAuthTokens(Activity activity) {
        AccountManager accountManager = AccountManager.get(activity);
        accountManager.invalidateAuthToken(Constants.ACCOUNT_TYPE, 
                connectionRepository.findPrimaryConnection(MelraTecApi.class).createData().getAccessToken());
        connectionRepository.removeConnections(getMelraTecConnectionFactory().getProviderId());
        Intent intent = new Intent(activity, SplashActivity.class);
        // With CLEAR_TOP, an existing SplashActivity in the task is reused and the activities
        // above it are finished.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    // Services

    public ConnectionRepository getConnectionRepository() {
        return connectionRepository;
    }

    public MelraTecConnectionFactory getMelraTecConnectionFactory() {
        // The factory is looked up by API type, so the cast holds only while this factory is the
        // one registered for MelraTecApi.
        return (MelraTecConnectionFactory) connectionFactoryRegistry.getConnectionFactory(MelraTecApi.class);
    }

    /**
     * Each of the six credential getters reads one string resource; they are called only from
     * onCreate.
     */
    private String getMelraTecClientId() {
        return getString(R.string.melratec_client_id);
    }

    private String getMelraTecClientSecret() {
        return getString(R.string.melratec_client_secret);
    }

    private String getTwitterConsumerToken() {
        return getString(R.string.twitter_consumer_key);
    }

    private String getTwitterConsumerTokenSecret() {
        return getString(R.string.twitter_consumer_secret);
    }

    private String getFacebookAppId() {
        return getString(R.string.facebook_app_id);
    }

    private String getFacebookAppSecret() {
        return getString(R.string.facebook_app_secret);
    }
}
