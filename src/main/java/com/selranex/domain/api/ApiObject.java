package com.selranex.domain.api;

import java.io.Serializable;

/**
 * Abstraction for API object with an id.
 * 
 * @param <ID> The data type of the object ID
 */
public class ApiObject<ID extends Serializable> implements Serializable {
  private ID id;
  /**
   * Integer.MIN_VALUE marks the hash as not yet computed. A computed hash equal to it is simply
   * recomputed on every call.
   */
  private int hashCode = Integer.MIN_VALUE;
  

  public ApiObject() {
  }

  public ApiObject(final ID id) {
    this.id = id;
  }

  
  // GETTERS
  
  public ID getId() {
    return this.id;
  }
  
  
  // SETTERS
  
  public void setId(final ID id) {
    this.id = id;
    // A new id makes the cached hash stale, so it is reset and rebuilt from the new id on the next
    // call.
    this.hashCode = Integer.MIN_VALUE;
  }
  
  
  // OVERRIDES
  
  @Override
  public int hashCode() {
    if (Integer.MIN_VALUE == this.hashCode) {
      if (getId() == null) {
        // Objects with no id are all equal, so they share one hash, and nothing is cached.
        return 0;
      }

      final StringBuilder hashStr = new StringBuilder();
      // A class and its subclasses compare equal by id alone, so only the id is hashed: an
      // Integer id of 7 hashes the string "7".
      hashStr.append(getId().hashCode());
      this.hashCode = hashStr.toString().hashCode();
    }

    return this.hashCode;
  }
  
  @Override
  public boolean equals(final Object obj) {
    if (obj == null) {
      return false;
    }

    if (!(obj instanceof ApiObject)) {
      return false;
    }

    // Objects compare only when one class is the same as, or a supertype of, the other.
    if (!(this.getClass().isAssignableFrom(obj.getClass()) || obj.getClass().isAssignableFrom(this.getClass()))) {
      return false;
    }
    
    final ApiObject<?> jpaObj = (ApiObject<?>)obj;

    // Two objects that both lack an id are equal.
    if (getId() == null && jpaObj.getId() == null) {
      return true;
    }
    
    // Exactly one null id means unequal, so past this point both ids are non-null.
    if (getId() == null ^ jpaObj.getId() == null) {
      return false;
    }

    return getId().equals(jpaObj.getId());
  }

}
