/*
 * A SocialStreamItem subtype for blog posts that adds no fields of its own.
 */
package com.selranex.leaguenet.api;

/**
 * A blog post.
 */
public class BlogStreamItem extends SocialStreamItem {
  private static final long serialVersionUID = -8590561488709235237L;
  

  public BlogStreamItem() {
    super();
  }

}
