/*
 * A Jackson bean for a round: its name, its first and last times, and its competitions in order.
 * Unlike the other types, its id type is String.
 */
package com.selranex.leaguenet.api;

import com.selranex.domain.api.ApiObject;
import com.selranex.leaguenet.api.util.ISODateTimeSerializer;

import java.util.LinkedHashSet;
import java.util.Set;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.map.annotate.JsonSerialize;
import org.joda.time.DateTime;

/**
 * A round of a group, such as a week or "Semi-finals". Its id is a string, e.g. "3", "PP1" or
 * "SE6"; its dates are those of its earliest and latest competitions.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class Round extends ApiObject<String> {
  private static final long serialVersionUID = -6254380357925710248L;
  
  private String name;
  /**
   * Set from the JSON or a setter; nothing here computes these from the competitions.
   */
  private DateTime minDateTime;
  private DateTime maxDateTime;
  /**
   * A LinkedHashSet keeps the order the competitions arrive in and drops any that Competition's
   * equality counts as duplicates.
   */
  private Set<Competition> competitions = new LinkedHashSet<>();

  
  // GETTERS
  
  public String getName() {
    return this.name;
  }
  
  /**
   * The annotation sits on the getter, so ISODateTimeSerializer governs only writing these times
   * to JSON, not reading them.
   */
  @JsonSerialize(using=ISODateTimeSerializer.class)
  public DateTime getMinDateTime() {
    return this.minDateTime;
  }
  
  @JsonSerialize(using=ISODateTimeSerializer.class)
  public DateTime getMaxDateTime() {
    return this.maxDateTime;
  }
  
  public Set<Competition> getCompetitions() {
    return this.competitions;
  }
  
  
  // SETTERS
  
  public void setName(final String name) {
    this.name = name;
  }
  
  public void setMinDateTime(final DateTime minDateTime) {
    this.minDateTime = minDateTime;
  }
  
  public void setMaxDateTime(final DateTime maxDateTime) {
    this.maxDateTime = maxDateTime;
  }
  
  public void setCompetitions(final Set<Competition> competitions) {
    this.competitions = competitions;
  }

}
