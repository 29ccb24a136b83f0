/*
 * A Jackson bean for an organization: its name, abbreviation and logo, and its groups, read from
 * the JSON "groups" key.
 */
package com.selranex.leaguenet.api;

import com.selranex.domain.api.ApiObject;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * An organization, holding its groups.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class League extends ApiObject<Integer> {
  private static final long serialVersionUID = -1386373780826462553L;
  
  private String name;
  private String abbreviation;
  private String logo;
  /**
   * Empty by default, so a JSON reply without "groups" gives an empty list; the getter hands out
   * this list itself, not a copy.
   */
  private List<Division> groups = new ArrayList<>();

  
  // GETTERS
  
  public String getName() {
    return this.name;
  }
  
  public String getAbbreviation() {
    return this.abbreviation;
  }
  
  public String getLogo() {
    return this.logo;
  }
  
  public List<Division> getGroups() {
    return this.groups;
  }
  
  
  // SETTERS
  
  public void setName(final String name) {
    this.name = name;
  }
  
  public void setAbbreviation(final String abbreviation) {
    this.abbreviation = abbreviation;
  }
  
  public void setLogo(final String logo) {
    this.logo = logo;
  }
  
  public void setGroups(final List<Division> groups) {
    this.groups = groups;
  }

}
