/*
 * Holds string constants: an account type and an auth token type with equal values, plus key names
 * for a refresh token, expire time and provider ids.
 */
package com.melratec.android.activities;

public class Constants {
    public static final String ACCOUNT_TYPE = "com.melratec.android";
    public static final String AUTHTOKEN_TYPE = "com.melratec.android";
    public static final String REFRESH_TOKEN = "RefreshToken";
    public static final String EXPIRE_TIME = "ExpireTime";
    public static final String PROVIDER_USER_ID = "ProviderUserId";
    public static final String PROVIDER_ID = "ProviderId";
}
