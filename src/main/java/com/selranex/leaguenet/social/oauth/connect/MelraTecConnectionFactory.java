package com.selranex.leaguenet.social.oauth.connect;

import com.selranex.leaguenet.social.oauth.api.MelraTecApi;

import org.springframework.social.connect.support.OAuth2ConnectionFactory;

public class MelraTecConnectionFactory extends OAuth2ConnectionFactory<MelraTecApi> {

    public MelraTecConnectionFactory(String clientId, String clientSecret) {
        // Connections from this factory are stored and removed under the provider id
        // "melratec".
        super("melratec", new MelraTecServiceProvider(clientId, clientSecret), new MelraTecAdapter());
    }
    
}
