/*
 * Holds the display text of a competition's status as a Jackson-mapped bean; JSON properties the
 * class does not declare are skipped, so extra fields from the service do not fail reading.
 */
package com.selranex.leaguenet.api;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The status of a competition; its detail is the text shown, e.g. "In progress" or "Final".
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class Status implements Serializable {
  private static final long serialVersionUID = 1953842617208263905L;
  
  private String detail;

  
  public String getDetail() {
    return this.detail;
  }
  
  public void setDetail(final String detail) {
    this.detail = detail;
  }

}
