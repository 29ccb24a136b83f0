/*
 * Pairs a username with a Joda DateTime as a Jackson bean; unknown JSON fields are ignored on
 * reading.
 */
package com.selranex.leaguenet.api;

import com.selranex.leaguenet.api.util.ISODateTimeSerializer;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.map.annotate.JsonSerialize;
import org.joda.time.DateTime;

/**
 * Who changed a record, and when.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class UserTimestamp implements Serializable {
  private static final long serialVersionUID = 7781204519673349140L;
  
  private String username;
  private DateTime timestamp;

  
  // GETTERS
  
  public String getUsername() {
    return this.username;
  }
  
  /**
   * Routed through ISODateTimeSerializer, so the timestamp is written as an ISO 8601 string with
   * its offset instead of Jackson's default form for a DateTime.
   */
  @JsonSerialize(using=ISODateTimeSerializer.class)
  public DateTime getTimestamp() {
    return this.timestamp;
  }
  
  
  // SETTERS
  
  public void setUsername(final String username) {
    this.username = username;
  }
  
  public void setTimestamp(final DateTime timestamp) {
    this.timestamp = timestamp;
  }

}
