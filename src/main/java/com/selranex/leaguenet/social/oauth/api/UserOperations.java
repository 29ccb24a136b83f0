package com.selranex.leaguenet.social.oauth.api;

import com.selranex.leaguenet.api.User;

/**
 * Interface defining operations for LeagueNet user profiles.
 */
public interface UserOperations {

  /**
   * Retrieves user profile for currently authenticated user.
   * @return A {@link User} object representing the user owning the current session.
   */
  public User getUserProfile();

  /**
   * Retrieves user profile for the user with the given id.
   * @return A {@link User} object representing the requested user.
   */
  public User getUserProfile(int userId);

}
