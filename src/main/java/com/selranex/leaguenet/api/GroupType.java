package com.selranex.leaguenet.api;

/**
 * Group type constants.
 */
public enum GroupType {
  
  /**
   * A season.
   */
  DIVISION,
  
  /**
   * A tournament.
   */
  TOURNAMENT;
  
}
