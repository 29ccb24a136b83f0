/*
 * A Jackson bean wrapping a reply's two lists; either may be absent.
 */
package com.selranex.leaguenet.api;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The envelope of every reply: sports (down to organizations, groups, rounds and competitions) or
 * users.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class Response implements Serializable {
  private static final long serialVersionUID = -1742558963420851369L;
  
  /**
   * Neither list is initialized, so a reply without "sports" or "users" leaves that getter
   * returning null.
   */
  private List<Sport> sports;
  private List<User> users;

  
  // GETTERS
  
  public List<Sport> getSports() {
    return this.sports;
  }
  
  public List<User> getUsers() {
    return this.users;
  }
  
  
  // SETTERS
  
  public void setSports(final List<Sport> sports) {
    this.sports = sports;
  }
  
  public void setUsers(final List<User> users) {
    this.users = users;
  }

}
