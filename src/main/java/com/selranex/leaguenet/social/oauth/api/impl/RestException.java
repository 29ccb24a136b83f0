/*
 * Declares only the implicit no-argument constructor, so it carries no message or cause.
 */
package com.selranex.leaguenet.social.oauth.api.impl;

/**
 * A failed REST call. Checked, so every template decides how to pass it on.
 */
public class RestException extends Exception {
  private static final long serialVersionUID = -5016297461283617023L;

}
