/*
 * Groups two DivisionLinks under the names api and web, each holding standings and scores links.
 * Both start null until their setters are called.
 */
package com.selranex.leaguenet.api;

import java.io.Serializable;

/**
 * An object containing resource links.
 */
public class DivisionLinkTypes implements Serializable {
  private static final long serialVersionUID = -7355096368431603828L;
  
  private DivisionLinks api;
  private DivisionLinks web;
  

  public DivisionLinks getApi() {
    return api;
  }
  
  public DivisionLinks getWeb() {
    return web;
  }
  
  
  // SETTERS
  
  public void setApi(final DivisionLinks api) {
    this.api = api;
  }
  
  public void setWeb(final DivisionLinks web) {
    this.web = web;
  }

}
