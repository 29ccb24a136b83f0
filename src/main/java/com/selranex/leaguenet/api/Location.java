/*
 * A Jackson bean for a place: its name, its address parts and its coordinates, with unknown JSON
 * properties ignored.
 */
package com.selranex.leaguenet.api;

import com.selranex.domain.api.ApiObject;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A place where competitions are held.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class Location extends ApiObject<Integer> {
  private static final long serialVersionUID = 5513964204468520017L;
  
  private String name;
  private String city;
  private String state;
  private String stateFull;
  /**
   * Kept as a string, so a code with a leading zero such as "02134" keeps its zero.
   */
  private String zipcode;
  /**
   * Boxed Doubles, so a place without coordinates keeps null instead of 0.0, which would be a real
   * coordinate.
   */
  private Double longitude;
  private Double latitude;

  
  // GETTERS
  
  public String getName() {
    return this.name;
  }
  
  public String getCity() {
    return this.city;
  }
  
  public String getState() {
    return this.state;
  }
  
  public String getStateFull() {
    return this.stateFull;
  }
  
  public String getZipcode() {
    return this.zipcode;
  }
  
  public Double getLongitude() {
    return this.longitude;
  }
  
  public Double getLatitude() {
    return this.latitude;
  }
  
  
  // SETTERS
  
  public void setName(final String name) {
    this.name = name;
  }
  
  public void setCity(final String city) {
    this.city = city;
  }
  
  public void setState(final String state) {
    this.state = state;
  }
  
  public void setStateFull(final String stateFull) {
    this.stateFull = stateFull;
  }
  
  public void setZipcode(final String zipcode) {
    this.zipcode = zipcode;
  }
  
  public void setLongitude(final Double longitude) {
    this.longitude = longitude;
  }
  
  public void setLatitude(final Double latitude) {
    this.latitude = latitude;
  }

}
