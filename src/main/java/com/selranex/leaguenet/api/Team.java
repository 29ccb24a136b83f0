/*
 * Adds a colour string and a standings record to the shared competitor data, both plain bean
 * properties that are set and read only through the getters and setters below.
 */
package com.selranex.leaguenet.api;

/**
 * A team, with its colour (e.g. "#33cc00") and its record in the standings.
 */
public class Team extends CompetitorInfo {
  private static final long serialVersionUID = 8931725574622436940L;
  
  private String color;
  private Record record;

  
  // GETTERS
  
  public String getColor() {
    return this.color;
  }
  
  public Record getRecord() {
    return this.record;
  }
  
  
  // SETTERS
  
  public void setColor(final String color) {
    this.color = color;
  }
  
  public void setRecord(final Record record) {
    this.record = record;
  }

}
