/*
 * Fixes the authorize and token endpoint addresses, so callers supply only the client id and
 * secret; the flow logic itself comes from Spring Social's OAuth2Template.
 */
package com.selranex.leaguenet.social.oauth.connect;

import org.springframework.social.oauth2.OAuth2Template;

/**
 * OAuth 2 operations against the league service: its authorize page and its token endpoint, which
 * takes the authorization_code and refresh_token grants.
 */
public class MelraTecOAuth2Template extends OAuth2Template {
  private static final String AUTHORIZE_URL = "https://scores.example/oauth/authorize";
  private static final String ACCESS_TOKEN_URL = "https://scores.example/oauth/token";

  public MelraTecOAuth2Template(final String clientId, final String clientSecret) {
    super(clientId, clientSecret, AUTHORIZE_URL, ACCESS_TOKEN_URL);
  }

}
