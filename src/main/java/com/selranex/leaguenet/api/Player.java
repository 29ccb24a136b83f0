/*
 * A CompetitorInfo subtype for players that adds only a serialization id.
 */
package com.selranex.leaguenet.api;

/**
 * A player.
 */
public class Player extends CompetitorInfo {
  private static final long serialVersionUID = -5822426490753610283L;

}
