/*
 * A concrete class, which lets it serve as its own default when reading. When writing, Jackson
 * adds "type" with the class's type name: "Blog" for BlogStreamItem, and the simple class name for
 * a plain item.
 */
package com.selranex.leaguenet.api;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonSubTypes;
import org.codehaus.jackson.annotate.JsonTypeInfo;

/**
 * An item of a social stream. The JSON names the kind in its "type" property, so blog posts come
 * back as {@link BlogStreamItem}; an item of no known kind stays a plain SocialStreamItem.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
@JsonTypeInfo(use=JsonTypeInfo.Id.NAME, include=JsonTypeInfo.As.PROPERTY, property="type", defaultImpl=SocialStreamItem.class)
@JsonSubTypes({@JsonSubTypes.Type(value=BlogStreamItem.class, name="Blog")})
public class SocialStreamItem implements Serializable {
  private static final long serialVersionUID = 1430897652106457723L;
  
  private String text;

  
  public String getText() {
    return this.text;
  }
  
  public void setText(final String text) {
    this.text = text;
  }

}
