package com.selranex.leaguenet.api;

/**
 * Season selector. 
 */
public enum SeasonType {
  
  /**
   * A preseason.
   */
  PRESEASON,
  
  /**
   * A regular season.
   */
  REGULAR,
  
  /**
   * A postseason.
   */
  POSTSEASON,
  
  /**
   * A pool play tournament.
   */
  POOLPLAY,
  
  /**
   * Single elimination tournament.
   */
  SINGLEELIMINATION,
  
  /**
   * All seasons.
   */
  TOTAL;
}
