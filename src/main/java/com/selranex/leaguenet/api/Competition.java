/*
 * Competition is a JSON-mapped bean for one game: its season type, date, competitors, status,
 * period, inning half, recap link, location and audit timestamps. Identity comes from ApiObject
 * with an Integer id, so two competitions are equal when their ids match, whatever their other
 * fields hold. Jackson skips unknown JSON properties and writes id and date first, then the rest.
 * The date is written in ISO form through ISODateTimeSerializer.
 */
package com.selranex.leaguenet.api;

import com.selranex.domain.api.ApiObject;
import com.selranex.leaguenet.api.util.ISODateTimeSerializer;

import java.util.LinkedHashSet;
import java.util.Set;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonPropertyOrder;
import org.codehaus.jackson.map.annotate.JsonSerialize;
import org.joda.time.DateTime;

/**
 * A competition.
 * <p> A simple competition is a contest between two {@link Competitor Competitors}.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
@JsonPropertyOrder(value={"id", "date"})
public class Competition extends ApiObject<Integer> {
  private static final long serialVersionUID = -4465709881912733185L;
  
  // general data
  private SeasonType gameType;
  
  // fields
  private DateTime date;
  // A LinkedHashSet keeps competitors in the order they were added, so the serialized order
  // matches insertion order. The field starts as an empty set, so getCompetitors does not return
  // null unless setCompetitors is given null.
  private Set<Competitor> competitors = new LinkedHashSet<>();
  
  // ext data
  private UserTimestamp lastModified;
  private UserTimestamp recordCreation;
  
  // usages
  private Status status;
  // Primitive fields default to 0 and false when the JSON omits them, so an absent period reads as
  // 0, not as null.
  private int period;
  private Link recapWebLink;
  private boolean bottomOfInning;
  
  // ext-gd
  private Location location;

  
  // GETTERS
  
  public SeasonType getGameType() {
    return this.gameType;
  }
  
  // Jackson's default DateTime handling is replaced here, so the getter, not the field, decides
  // the written form.
  @JsonSerialize(using=ISODateTimeSerializer.class)
  public org.joda.time.DateTime getDate() {
    return this.date;
  }
  
  public Set<Competitor> getCompetitors() {
    return this.competitors;
  }
  
  public Status getStatus() {
    return this.status;
  }
  
  public int getPeriod() {
    return period;
  }
  
  public Link getRecapWebLink() {
    return recapWebLink;
  }
  
  public boolean isBottomOfInning() {
    return bottomOfInning;
  }
  
  public Location getLocation() {
    return location;
  }
  
  public UserTimestamp getLastModified() {
    return this.lastModified;
  }
  
  public UserTimestamp getRecordCreation() {
    return this.recordCreation;
  }
  

  // SETTERS
  
  public void setGameType(final SeasonType gameType) {
    this.gameType = gameType;
  }
  
  public void setDate(final DateTime date) {
    this.date = date;
  }
  
  // The given set replaces the current one directly, so later changes the caller makes to that set
  // show through this object.
  public void setCompetitors(final Set<Competitor> competitors) {
    this.competitors = competitors;
  }
  
  public void setStatus(final Status status) {
    this.status = status;
  }
  
  public void setPeriod(int period) {
    this.period = period;
  }
  
  public void setRecapWebLink(final Link recapWebLink) {
    this.recapWebLink = recapWebLink;
  }
  
  public void setBottomOfInning(final boolean bottomOfInning) {
    this.bottomOfInning = bottomOfInning;
  }
  
  public void setLocation(final Location location) {
    this.location = location;
  }
  
  public void setLastModified(UserTimestamp lastModified) {
    this.lastModified = lastModified;
  }
  
  public void setRecordCreation(UserTimestamp recordCreation) {
    this.recordCreation = recordCreation;
  }
  
}
