/*
 * Hook that receives a ResponseEntity of any body type for logging.
 */
package com.selranex.leaguenet.social.oauth.api.impl;

import org.springframework.http.ResponseEntity;

public interface ResponseLogger {
	<ResponseType> void log(ResponseEntity<ResponseType> response);
}
