package com.selranex.leaguenet.api;

/**
 * Gender selector.
 */
public enum Gender {
  
  /**
   * Male gender.
   */
  MALE,
  
  /**
   * Female gender.
   */
  FEMALE;
  
}
