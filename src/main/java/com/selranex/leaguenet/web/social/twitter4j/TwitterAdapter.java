/*
 * Maps a twitter4j client onto Spring Social's ApiAdapter contract. Every profile read goes
 * through verifyCredentials, which is a fresh call each time, and failures become unchecked
 * exceptions everywhere except in test.
 */
package com.selranex.leaguenet.web.social.twitter4j;

import org.springframework.social.connect.ApiAdapter;
import org.springframework.social.connect.ConnectionValues;
import org.springframework.social.connect.UserProfile;
import org.springframework.social.connect.UserProfileBuilder;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.User;

/**
 * Adapts twitter4j to Spring Social: the signed-in user's id, screen name and picture, and status
 * updates.
 */
public class TwitterAdapter implements ApiAdapter<Twitter> {

  @Override
  public boolean test(final Twitter api) {
    // A failed credential check returns false instead of throwing, so a revoked or expired token
    // reads as a broken connection.
    try {
      api.verifyCredentials();
      return true;
    } catch (TwitterException e) {
      return false;
    }
  }

  @Override
  public void setConnectionValues(final Twitter api, final ConnectionValues values) {
    final User user = verifyCredentials(api);
    // The numeric user id is stored as a decimal string, the form ConnectionValues takes for
    // provider user ids.
    values.setProviderUserId(Long.toString(user.getId()));
    values.setDisplayName(user.getScreenName());
    values.setProfileUrl("https://twitter.com/" + user.getScreenName());
    values.setImageUrl(user.getProfileImageURL());
  }

  @Override
  public UserProfile fetchUserProfile(final Twitter api) {
    final User user = verifyCredentials(api);
    return new UserProfileBuilder().setName(user.getName()).setUsername(user.getScreenName()).build();
  }

  @Override
  public void updateStatus(final Twitter api, final String message) {
    try {
      api.updateStatus(message);
    } catch (TwitterException e) {
      throw new IllegalStateException("Unable to update the Twitter status", e);
    }
  }

  /**
   * Wraps the checked TwitterException in IllegalStateException because the ApiAdapter methods
   * cannot declare it.
   */
  private User verifyCredentials(final Twitter api) {
    try {
      return api.verifyCredentials();
    } catch (TwitterException e) {
      throw new IllegalStateException("Unable to read the Twitter user", e);
    }
  }

}
