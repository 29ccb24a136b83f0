/*
 * A Jackson bean for one group: its names, type, season, time zone and hashtags, and the lists of
 * rounds, competitors, locations, season types and social stream. Competitors come back as Team or
 * Player through CompetitorInfo's type rule, and social stream items through SocialStreamItem's.
 */
package com.selranex.leaguenet.api;

import com.selranex.domain.api.ApiObject;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A group of an organization: a division or a tournament, with its season, rounds, teams and
 * locations.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class Division extends ApiObject<Integer> {
  private static final long serialVersionUID = 6044468004719183432L;
  
  private String name;
  private String abbreviation;
  private String logo;
  private GroupType groupType;
  private Season season;
  /**
   * Kept as the string from the JSON; nothing here turns it into a time zone.
   */
  private String timeZoneId;
  private String hashTag;
  private String seasonHashTag;
  /**
   * Starts as an empty list, so a new Division, or one read from JSON without this key, gives an
   * empty list rather than null; an explicit JSON null still sets null through the setter. The
   * same holds for competitors and locations.
   */
  private List<Round> rounds = new ArrayList<>();
  private List<CompetitorInfo> competitors = new ArrayList<>();
  private List<Location> locations = new ArrayList<>();
  /**
   * Not initialized, so this and socialStream stay null when the JSON lacks them, and callers must
   * check for null.
   */
  private List<SeasonType> seasonTypes;
  private List<SocialStreamItem> socialStream;

  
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
  
  public GroupType getGroupType() {
    return this.groupType;
  }
  
  public Season getSeason() {
    return this.season;
  }
  
  public String getTimeZoneId() {
    return this.timeZoneId;
  }
  
  public String getHashTag() {
    return this.hashTag;
  }
  
  public String getSeasonHashTag() {
    return this.seasonHashTag;
  }
  
  /**
   * Returns the list itself, not a copy, so a caller's changes show in this Division; the other
   * list getters do the same.
   */
  public List<Round> getRounds() {
    return this.rounds;
  }
  
  public List<CompetitorInfo> getCompetitors() {
    return this.competitors;
  }
  
  public List<Location> getLocations() {
    return this.locations;
  }
  
  public List<SeasonType> getSeasonTypes() {
    return this.seasonTypes;
  }
  
  public List<SocialStreamItem> getSocialStream() {
    return this.socialStream;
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
  
  public void setGroupType(final GroupType groupType) {
    this.groupType = groupType;
  }
  
  public void setSeason(final Season season) {
    this.season = season;
  }
  
  public void setTimeZoneId(final String timeZoneId) {
    this.timeZoneId = timeZoneId;
  }
  
  public void setHashTag(final String hashTag) {
    this.hashTag = hashTag;
  }
  
  public void setSeasonHashTag(final String seasonHashTag) {
    this.seasonHashTag = seasonHashTag;
  }
  
  /**
   * Stores the given list as it is, without copying it.
   */
  public void setRounds(final List<Round> rounds) {
    this.rounds = rounds;
  }
  
  public void setCompetitors(final List<CompetitorInfo> competitors) {
    this.competitors = competitors;
  }
  
  public void setLocations(final List<Location> locations) {
    this.locations = locations;
  }
  
  public void setSeasonTypes(final List<SeasonType> seasonTypes) {
    this.seasonTypes = seasonTypes;
  }
  
  public void setSocialStream(final List<SocialStreamItem> socialStream) {
    this.socialStream = socialStream;
  }

}
