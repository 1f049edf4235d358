/*
 * Published by HttpSessionEventPublisher when the container reports a newly created session.
 */
package com.zenrora.security.ui.session;

import javax.servlet.http.HttpSession;

class HttpSessionCreatedEvent extends HttpSessionApplicationEvent {

	HttpSessionCreatedEvent(HttpSession source) {
		super(source);
	}
}
