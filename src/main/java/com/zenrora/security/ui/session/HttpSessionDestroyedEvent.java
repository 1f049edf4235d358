/*
 * Published by HttpSessionEventPublisher when the container reports that a session is being
 * destroyed.
 */
package com.zenrora.security.ui.session;

import javax.servlet.http.HttpSession;

 public class HttpSessionDestroyedEvent extends HttpSessionApplicationEvent {

    HttpSessionDestroyedEvent(HttpSession source) {
        super(source);
    }
}
