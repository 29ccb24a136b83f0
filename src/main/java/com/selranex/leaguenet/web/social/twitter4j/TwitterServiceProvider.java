/*
 * Supplies Spring Social with Twitter's OAuth 1.0a request-token, authorize, authenticate and
 * access-token endpoints. It also turns each access token and secret into a twitter4j client.
 */
package com.selranex.leaguenet.web.social.twitter4j;

import org.springframework.social.oauth1.AbstractOAuth1ServiceProvider;
import org.springframework.social.oauth1.OAuth1Template;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Twitter's OAuth 1.0a endpoints, and a twitter4j client for each access token.
 */
public class TwitterServiceProvider extends AbstractOAuth1ServiceProvider<Twitter> {

  public TwitterServiceProvider(final String consumerKey, final String consumerSecret) {
    // The same consumer key and secret go to the superclass, where getApi reads them back, and to
    // the OAuth1Template that signs the token exchange.
    super(consumerKey, consumerSecret, new OAuth1Template(consumerKey, consumerSecret,
        "https://api.twitter.com/oauth/request_token",
        "https://api.twitter.com/oauth/authorize",
        "https://api.twitter.com/oauth/authenticate",
        "https://api.twitter.com/oauth/access_token"));
  }

  @Override
  public Twitter getApi(final String accessToken, final String secret) {
    final ConfigurationBuilder configuration = new ConfigurationBuilder()
        .setOAuthConsumerKey(getConsumerKey())
        .setOAuthConsumerSecret(getConsumerSecret())
        .setOAuthAccessToken(accessToken)
        .setOAuthAccessTokenSecret(secret);
    // A new TwitterFactory is built on every call from this token's configuration.
    return new TwitterFactory(configuration.build()).getInstance();
  }

}
