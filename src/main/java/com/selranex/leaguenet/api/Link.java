/*
 * Holds one href string read from JSON; any other properties are ignored.
 */
package com.selranex.leaguenet.api;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A link to a resource.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class Link implements Serializable {
  private static final long serialVersionUID = -6905166123416650219L;
  
  private String href;

  
  public String getHref() {
    return this.href;
  }
  
  public void setHref(final String href) {
    this.href = href;
  }

}
