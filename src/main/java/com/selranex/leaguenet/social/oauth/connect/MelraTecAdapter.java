/*
 * Adapts MelraTecApi to Spring Social's connection model. Each method fetches the current user's
 * profile through userOperations and maps its fields into connection values or a UserProfile. test
 * reports whether that fetch succeeds, and status updates do nothing.
 */
package com.selranex.leaguenet.social.oauth.connect;

import com.selranex.leaguenet.api.User;
import com.selranex.leaguenet.social.oauth.api.MelraTecApi;

import org.springframework.social.connect.ApiAdapter;
import org.springframework.social.connect.ConnectionValues;
import org.springframework.social.connect.UserProfile;
import org.springframework.social.connect.UserProfileBuilder;

public class MelraTecAdapter implements ApiAdapter<MelraTecApi> {
	@Override
	public boolean test(MelraTecApi api) {
		// Any exception from the profile call, of whatever kind, counts as a failed test.
		try{
			api.userOperations().getUserProfile();
			return true;
		}catch(Exception e){
			return false;
		}
	}

	@Override
	public void setConnectionValues(MelraTecApi api, ConnectionValues values) {
		User user = api.userOperations().getUserProfile();
		// The numeric user id is stored as its decimal string, so 42 becomes "42".
		values.setProviderUserId(Integer.toString(user.getId()));
		values.setDisplayName(user.getUsername());
		values.setImageUrl(user.getImageUrl());
	}

	@Override
	public UserProfile fetchUserProfile(MelraTecApi api) {
		final User user = api.userOperations().getUserProfile();

		return new UserProfileBuilder()
				.setFirstName(user.getFirstName())
				.setLastName(user.getLastName())
				.setEmail(user.getEmailAddress())
				.setUsername(user.getUsername())
				.build();
	}

	@Override
	public void updateStatus(MelraTecApi api, String message) {
		// Status updates are not supported by this provider
	}

}
