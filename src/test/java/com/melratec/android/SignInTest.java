package com.melratec.android;

import static org.junit.Assert.*;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;

import com.melratec.android.activities.HistoryListActivity;
import com.melratec.stubs.host.AppHost;
import com.selranex.leaguenet.social.oauth.api.impl.MelraTecTemplate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

	@Test
	public void firstStartSignsInAndOpensHistory() throws Exception {
		Intent next = AppHost.signIn("demo", "demo");

		assertEquals(HistoryListActivity.class.getName(), next.getComponent().getClassName());
		AccountManager accounts = AccountManager.get(RuntimeEnvironment.getApplication());
		Account account = accounts.getAccountsByType("com.melratec.android")[0];
		assertEquals("demo", account.name);
		String token = accounts.peekAuthToken(account, "com.melratec.android");
		assertEquals("demo", new MelraTecTemplate(token).userOperations().getUserProfile().getUsername());
	}
}
