/*
 * A serializable bean pairing a standings Link with a scores Link. Either one stays null until
 * set, and DivisionLinkTypes holds one instance for api and one for web.
 */
package com.selranex.leaguenet.api;

import java.io.Serializable;

/**
 * A local resource for standings and scores.
 */
public class DivisionLinks implements Serializable {
  private static final long serialVersionUID = -3312802524579949294L;
  
  private Link standings;
  private Link scores;

  
  public Link getStandings() {
    return standings;
  }
  
  public Link getScores() {
    return scores;
  }
  
  
  // SETTERS
  
  public void setStandings(final Link standings) {
    this.standings = standings;
  }
  
  public void setScores(final Link scores) {
    this.scores = scores;
  }
}
