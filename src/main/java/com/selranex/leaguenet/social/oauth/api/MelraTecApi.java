/*
 * Binding interface that exposes the underlying RestOperations and four operation groups: league,
 * competition, user and social.
 */
package com.selranex.leaguenet.social.oauth.api;

import org.springframework.social.ApiBinding;
import org.springframework.web.client.RestOperations;

public interface MelraTecApi extends ApiBinding {
  
  public RestOperations restOperations();
  
  public LeagueOperations leagueOperations();
  
  public CompetitionOperations competitionOperations();
  
  public UserOperations userOperations();
  
  public SocialOperations socialOperations();
  
}
