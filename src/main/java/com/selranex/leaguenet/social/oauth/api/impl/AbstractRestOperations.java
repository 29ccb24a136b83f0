/*
 * Base class for the API templates. It holds a RestOperations and an authorization flag, and its
 * subclasses send their requests through executeRest. executeRest builds the request entity from
 * RestfulParams, expands the URL template variables, logs the URL and the response when loggers
 * are set, and returns the parsed body. The extract helpers walk a Response down its nested
 * levels, taking the first sport, then that sport's first organization, then that organization's
 * first group. They return null as soon as any level is null or empty.
 */
package com.selranex.leaguenet.social.oauth.api.impl;

import com.selranex.leaguenet.api.CompetitorInfo;
import com.selranex.leaguenet.api.Division;
import com.selranex.leaguenet.api.League;
import com.selranex.leaguenet.api.Location;
import com.selranex.leaguenet.api.Response;
import com.selranex.leaguenet.api.Sport;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.social.MissingAuthorizationException;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestOperations;

public abstract class AbstractRestOperations {
  protected static final String BASE_URL = "https://league-api.example";
  /**
   * It begins with an ampersand because callers append it after a template that already has a
   * query string.
   */
  protected static final String DRY_RUN_PARAM = "&dryRun=true";
  protected final RestOperations rest;
  /**
   * Fixed at construction; requireAuthorization tests it.
   */
  private final boolean isAuthorized;
  
  private ResponseLogger responseLogger;
  private UrlLogger urlLogger;

  
  public AbstractRestOperations(final RestOperations rest, final boolean isAuthorized) {
    this.isAuthorized = isAuthorized;
    this.rest = rest;
  }
  
  /**
   * In CompetitionTemplate, the update and create methods call this before building a URL, so an
   * unauthorized instance throws MissingAuthorizationException and sends nothing.
   */
  protected void requireAuthorization() {
    if (!isAuthorized) {
      throw new MissingAuthorizationException();
    }
  }
  
  protected <ResponseType> ResponseType executeRest(final String urlTemplate, final HttpMethod method, final RestfulParams restfulParams, final Class<ResponseType> responseType) throws RestException {
    final HttpHeaders headers = new HttpHeaders();
    HttpEntity<?> httpEntity;
    
    // Only one payload kind is used. Query params take precedence over a body, so a RestfulParams
    // holding both sends only the map. The map goes in the request body as form data through
    // RestTemplate's form converter, not in the URL. A body is sent as JSON.
    if (restfulParams.queryParams != null) {
      httpEntity = new HttpEntity<MultiValueMap<String, String>>(restfulParams.queryParams, headers);
    } else if (restfulParams.body != null) {
      headers.setContentType(MediaType.APPLICATION_JSON);
      httpEntity = new HttpEntity<Object>(restfulParams.body, headers);
    } else {
      httpEntity = new HttpEntity<Object>(headers);
    }

    // A null templateParams becomes an empty map, so exchange always receives a variables map.
    final Map<String, ?> templateParams = restfulParams.templateParams != null ? restfulParams.templateParams : Collections.<String, String>emptyMap();
    
    if (urlLogger != null) {
      urlLogger.log(urlTemplate, restfulParams);
    }
    
    // With Spring's default error handler, a 4xx or 5xx status throws from exchange, so the
    // response logger runs only for successful calls.
    final ResponseEntity<ResponseType> response = rest.exchange(urlTemplate, method, httpEntity, responseType, templateParams);
    
    if (responseLogger != null) {
      responseLogger.log(response);
    }
    
    return response.getBody();
  }
  
  <O> O nullSafeFirst(final Collection<O> items) {
    // Returns the first element in iteration order, which for a LinkedHashSet is the first one
    // added. Null and empty collections both give null.
    return items != null && !items.isEmpty() ? items.iterator().next() : null;
  }
  
  /**
   * The Response itself must be non-null; only the nested levels below it are checked.
   */
  Sport extractFirstSport(final Response response) {
    return nullSafeFirst(response.getSports());
  }
  
  List<League> extractOrganizations(final Response response) {
    final Sport sport = extractFirstSport(response);
    return sport != null ? sport.getOrganizations() : null;
  }
  
  League extractFirstOrganization(final Response response) {
    return nullSafeFirst(extractOrganizations(response));
  }
  
  /**
   * Example: a response whose first sport has an organization list that is empty gives a null
   * organization here, so this returns null instead of throwing.
   */
  List<Division> extractGroups(final Response response) {
    final League league = extractFirstOrganization(response);
    return league != null ? league.getGroups() : null;
  }
  
  Division extractFirstGroup(final Response response) {
    return nullSafeFirst(extractGroups(response));
  }

  List<CompetitorInfo> extractCompetitors(final Response response) {
    final Division group = extractFirstGroup(response);
    return group != null ? group.getCompetitors() : null;
  }
  
  List<Location> extractLocations(final Response response) {
    final Division group = extractFirstGroup(response);
    return group != null ? group.getLocations() : null;
  }
  
  

  public ResponseLogger getResponseLogger() {
    return responseLogger;
  }

  public void setResponseLogger(ResponseLogger responseLogger) {
    this.responseLogger = responseLogger;
  }

  public UrlLogger getUrlLogger() {
    return urlLogger;
  }

  public void setUrlLogger(UrlLogger urlLogger) {
    this.urlLogger = urlLogger;
  }

  /**
   * An inner class, not a static one, so each instance is tied to an enclosing template; the
   * subclasses create them inside instance methods. All three fields are optional, and executeRest
   * treats null as absent.
   */
  public class RestfulParams {
    public Map<String, String> templateParams;
    public MultiValueMap<String, String> queryParams;
    public Object body;
    
    @Override
    public String toString() {
      StringBuffer buffer = new StringBuffer();
      if (templateParams != null) {
        buffer.append("templateParams:");
        buffer.append(templateParams.toString());
      }
      if (queryParams != null) {
        buffer.append("queryParams:");
        buffer.append(queryParams.toString());
      }
      if (body != null) {
        buffer.append("body:");
        buffer.append(body.toString());
      }
      return buffer.toString();
    }
  }
}
