package com.selranex.leaguenet.api;

/**
 * Status selector.
 */
public enum StatusType {
  
  /**
   * Upcoming status.
   */
  PRE,
  
  /**
   * Status for when a contest may be updated.
   */
  IN,
  
  /**
   * Final status.
   */
  POST;
  
}
