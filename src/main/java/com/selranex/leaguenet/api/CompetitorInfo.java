/*
 * The abstract base of the competitor kinds, holding the name, abbreviation and logo they share.
 * When reading, Jackson picks the class from "type": {"type":"Player"} gives a Player, and an
 * object with no "type" gives a Team. When writing, Jackson adds the "type" property with the
 * subtype's name.
 */
package com.selranex.leaguenet.api;

import com.selranex.domain.api.ApiObject;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonSubTypes;
import org.codehaus.jackson.annotate.JsonTypeInfo;

/**
 * What a competitor is: a {@link Team} or a {@link Player}. The JSON names the kind in its "type"
 * property, so a list of competitors comes back as the subtypes; an item without it is a Team.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
@JsonTypeInfo(use=JsonTypeInfo.Id.NAME, include=JsonTypeInfo.As.PROPERTY, property="type", defaultImpl=Team.class)
@JsonSubTypes({@JsonSubTypes.Type(value=Team.class, name="Team"), @JsonSubTypes.Type(value=Player.class, name="Player")})
public abstract class CompetitorInfo extends ApiObject<Integer> {
  private static final long serialVersionUID = 3167430263290913467L;
  
  private String name;
  private String abbreviation;
  // Both logos are kept as the strings the JSON gives; nothing here loads or checks them.
  private String logo;
  private String logoSmall;

  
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
  
  public String getLogoSmall() {
    return this.logoSmall;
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
  
  public void setLogoSmall(final String logoSmall) {
    this.logoSmall = logoSmall;
  }

}
