/*
 * A Jackson bean for a standings record: win, loss, tie and forfeit counts and a weight.
 */
package com.selranex.leaguenet.api;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A competitor's record in the standings.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class Record implements Serializable {
  private static final long serialVersionUID = -3551837300412685416L;
  
  /**
   * The four counts are primitive ints, so any count missing from the JSON reads as 0.
   */
  private int wins;
  private int losses;
  private int ties;
  private int forfeits;
  /**
   * Not computed from the counts here; it holds only what the JSON or the setter gives.
   */
  private double weight;

  
  // GETTERS
  
  public int getWins() {
    return this.wins;
  }
  
  public int getLosses() {
    return this.losses;
  }
  
  public int getTies() {
    return this.ties;
  }
  
  public int getForfeits() {
    return this.forfeits;
  }
  
  public double getWeight() {
    return this.weight;
  }
  
  
  // SETTERS
  
  public void setWins(final int wins) {
    this.wins = wins;
  }
  
  public void setLosses(final int losses) {
    this.losses = losses;
  }
  
  public void setTies(final int ties) {
    this.ties = ties;
  }
  
  public void setForfeits(final int forfeits) {
    this.forfeits = forfeits;
  }
  
  public void setWeight(final double weight) {
    this.weight = weight;
  }

}
