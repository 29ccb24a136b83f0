/*
 * Declares the feed reads: a general blog feed, a blog feed for one league group, and a Twitter
 * feed, each returned as a SocialStreamItem list.
 */
package com.selranex.leaguenet.social.oauth.api;

import com.selranex.leaguenet.api.SocialStreamItem;

import java.util.List;

public interface SocialOperations {
  
  public List<SocialStreamItem> getBlogFeed();
  
  public List<SocialStreamItem> getBlogFeed(final String leagueAbbr, final String groupAbbr);
  
  public List<SocialStreamItem> getTwitterFeed();

}
