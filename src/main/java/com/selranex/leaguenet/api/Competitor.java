/*
 * A Jackson bean for one side of a competition, read from and written to JSON with unknown
 * properties ignored.
 */
package com.selranex.leaguenet.api;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * One side of a {@link Competition}: who plays, home or away, and its score.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class Competitor implements Serializable {
  private static final long serialVersionUID = -2398165513437712520L;
  
  private CompetitorInfo competitorInfo;
  /**
   * null when the JSON gives no homeAway.
   */
  private HomeAway homeAway;
  /**
   * A primitive int, so a missing score reads as 0 and can't be told apart from a real zero.
   */
  private int score;

  
  // GETTERS
  
  public CompetitorInfo getCompetitorInfo() {
    return this.competitorInfo;
  }
  
  public HomeAway getHomeAway() {
    return this.homeAway;
  }
  
  public int getScore() {
    return this.score;
  }
  
  
  // SETTERS
  
  public void setCompetitorInfo(final CompetitorInfo competitorInfo) {
    this.competitorInfo = competitorInfo;
  }
  
  public void setHomeAway(final HomeAway homeAway) {
    this.homeAway = homeAway;
  }
  
  public void setScore(final int score) {
    this.score = score;
  }

}
