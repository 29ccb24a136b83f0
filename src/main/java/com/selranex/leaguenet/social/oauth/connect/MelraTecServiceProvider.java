/*
 * Supplies Spring Social with an OAuth2 template built from the client credentials. It wraps each
 * access token in a new MelraTecTemplate for API calls.
 */
package com.selranex.leaguenet.social.oauth.connect;

import com.selranex.leaguenet.social.oauth.api.MelraTecApi;
import com.selranex.leaguenet.social.oauth.api.impl.MelraTecTemplate;

import org.springframework.social.oauth2.AbstractOAuth2ServiceProvider;

public class MelraTecServiceProvider extends AbstractOAuth2ServiceProvider<MelraTecApi> {
  
  public MelraTecServiceProvider(String clientId, String clientSecret) {
    super(new MelraTecOAuth2Template(clientId, clientSecret));
  }

  @Override
  public MelraTecApi getApi(String accessToken) {
    return new MelraTecTemplate(accessToken);
  }

}
