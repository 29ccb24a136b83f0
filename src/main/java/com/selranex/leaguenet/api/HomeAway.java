package com.selranex.leaguenet.api;

/**
 * Home or away constants.
 */
public enum HomeAway {
  
  /**
   * A home team.
   */
  HOME,
  
  /**
   * An away team.
   */
  AWAY;

}
