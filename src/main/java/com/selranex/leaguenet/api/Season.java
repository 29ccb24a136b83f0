/*
 * A Jackson bean holding only a season's name.
 */
package com.selranex.leaguenet.api;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A season of a group, named "Spring 2014" or by its year alone, e.g. "2014".
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class Season implements Serializable {
  private static final long serialVersionUID = 4729101845263417052L;
  
  private String name;

  
  public String getName() {
    return this.name;
  }
  
  public void setName(final String name) {
    this.name = name;
  }

}
