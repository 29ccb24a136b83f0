/*
 * Joins a TwitterServiceProvider built from the given consumer key and secret with a new
 * TwitterAdapter, through Spring Social's OAuth1ConnectionFactory.
 */
package com.selranex.leaguenet.web.social.twitter4j;

import org.springframework.social.connect.support.OAuth1ConnectionFactory;

import twitter4j.Twitter;

/**
 * Connections to Twitter through twitter4j, signed in with OAuth 1.0a. Connections from this
 * factory are stored and removed under the provider id "twitter".
 */
public class TwitterConnectionFactory extends OAuth1ConnectionFactory<Twitter> {

  public TwitterConnectionFactory(final String consumerKey, final String consumerSecret) {
    super("twitter", new TwitterServiceProvider(consumerKey, consumerSecret), new TwitterAdapter());
  }

}
