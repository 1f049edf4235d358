/*
 * Answers GET service/serverTime with the server's current epoch time in milliseconds, written as
 * a plain UTF-8 decimal string.
 */
package com.zenrora.infrastructure.util;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("service")
public class TimeService {

    @RequestMapping(value = "serverTime", method = RequestMethod.GET,
            produces = "text/plain;charset=UTF-8")
    public String getServerTimeMillis() {
        return System.currentTimeMillis() + "";
    }
}
