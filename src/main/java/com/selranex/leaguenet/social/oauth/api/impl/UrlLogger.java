/*
 * Logging hook for request paths, given either RestfulParams or a multi-value parameter map.
 */
package com.selranex.leaguenet.social.oauth.api.impl;

import org.springframework.util.MultiValueMap;

public interface UrlLogger {
	void log(String path, AbstractRestOperations.RestfulParams restfulParams);
	void log(String path, MultiValueMap<String, String> params);
}
