/*
 * A Spring Social OAuth2 binding that builds the four operation templates once, in its
 * constructor. Each template shares the binding's RestTemplate and receives its authorization
 * state. The no-argument constructor produces an unauthorized binding, so template methods that
 * call requireAuthorization throw. The token constructor produces an authorized binding, because
 * Spring Social counts a binding with an access token as authorized.
 */
package com.selranex.leaguenet.social.oauth.api.impl;

import com.selranex.leaguenet.social.oauth.api.CompetitionOperations;
import com.selranex.leaguenet.social.oauth.api.MelraTecApi;
import com.selranex.leaguenet.social.oauth.api.LeagueOperations;
import com.selranex.leaguenet.social.oauth.api.SocialOperations;
import com.selranex.leaguenet.social.oauth.api.UserOperations;

import org.springframework.social.oauth2.AbstractOAuth2ApiBinding;
import org.springframework.web.client.RestOperations;

/**
 * This is the central class for interacting with LeagueNet.
 */
public class MelraTecTemplate extends AbstractOAuth2ApiBinding implements MelraTecApi {
  /**
   * Package-private and assigned only in initSubApis.
   */
  UserOperations userOperations;
  CompetitionOperations competitionOperations;
  LeagueOperations leagueOperations;
  SocialOperations socialOperations;
  

  public MelraTecTemplate() {
    // This runs after the superclass constructor, so getRestTemplate and isAuthorized already
    // reflect whether a token was given.
    initialize();
  }

  public MelraTecTemplate(final String accessToken) {
    super(accessToken);
    initialize();
  }

  
  // GETTERS
  
  public RestOperations restOperations() {
    return getRestTemplate();
  }

  public LeagueOperations leagueOperations() {
    return this.leagueOperations;
  }

  public CompetitionOperations competitionOperations() {
    return this.competitionOperations;
  }

  @Override
  public UserOperations userOperations() {
    return this.userOperations;
  }

  public SocialOperations socialOperations() {
    return this.socialOperations;
  }
  
  
  // PRIVATE HELPERS
  
  private void initialize() {
    initSubApis();
  }
  
  private void initSubApis() {
    // isAuthorized is read once per template here and passed by value, so each template keeps the
    // state it had at construction.
    userOperations = new UserTemplate(getRestTemplate(), isAuthorized());
    competitionOperations = new CompetitionTemplate(getRestTemplate(), isAuthorized());
    leagueOperations = new LeagueTemplate(getRestTemplate(), isAuthorized());
    socialOperations = new SocialTemplate(getRestTemplate(), isAuthorized());
  }
}
