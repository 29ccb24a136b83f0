/*
 * Carries a user's profile as a bean keyed by an Integer id through ApiObject; Jackson maps the
 * service's JSON onto the setters and skips properties the class does not declare, so new server
 * fields do not break reading.
 */
package com.selranex.leaguenet.api;

import com.selranex.domain.api.ApiObject;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A user profile.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class User extends ApiObject<Integer> {
  private static final long serialVersionUID = -7030626148297613419L;
  
  /**
   * Login name; the client tests expect the signed-in demo account to report demo here.
   */
  private String username;
  private String firstName;
  private String lastName;
  private String emailAddress;
  /**
   * Address of the profile picture, kept as plain text; nothing in this class checks its form.
   */
  private String imageUrl;

  
  // GETTERS
  
  public String getUsername() {
    return this.username;
  }
  
  public String getFirstName() {
    return this.firstName;
  }
  
  public String getLastName() {
    return this.lastName;
  }
  
  public String getEmailAddress() {
    return this.emailAddress;
  }
  
  public String getImageUrl() {
    return this.imageUrl;
  }
  
  
  // SETTERS
  
  public void setUsername(final String username) {
    this.username = username;
  }
  
  public void setFirstName(final String firstName) {
    this.firstName = firstName;
  }
  
  public void setLastName(final String lastName) {
    this.lastName = lastName;
  }
  
  public void setEmailAddress(final String emailAddress) {
    this.emailAddress = emailAddress;
  }
  
  public void setImageUrl(final String imageUrl) {
    this.imageUrl = imageUrl;
  }

}
