/*
 * A Jackson bean for a sport, holding its organizations and its social stream.
 */
package com.selranex.leaguenet.api;

import com.selranex.domain.api.ApiObject;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A sport, the root of every response: its organizations and its social stream.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class Sport extends ApiObject<Integer> {
  private static final long serialVersionUID = 2853420397136452095L;
  
  /**
   * Empty by default, so a reply without "organizations" gives an empty list rather than null.
   */
  private List<League> organizations = new ArrayList<>();
  /**
   * Not initialized, so it stays null when the JSON has no social stream.
   */
  private List<SocialStreamItem> socialStream;

  
  // GETTERS
  
  public List<League> getOrganizations() {
    return this.organizations;
  }
  
  public List<SocialStreamItem> getSocialStream() {
    return this.socialStream;
  }
  
  
  // SETTERS
  
  public void setOrganizations(final List<League> organizations) {
    this.organizations = organizations;
  }
  
  public void setSocialStream(final List<SocialStreamItem> socialStream) {
    this.socialStream = socialStream;
  }

}
