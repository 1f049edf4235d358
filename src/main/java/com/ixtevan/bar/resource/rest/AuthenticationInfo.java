/*
 * Handles GET /resource/authInfo by reading the current Authentication from SecurityHolder. It
 * returns a JSON map with a fixed usage text, plus that authentication's toString() under
 * "authentication" when one is present.
 */
package com.ixtevan.bar.resource.rest;

import com.zenrora.security.Authentication;
import com.zenrora.security.SecurityHolder;

import java.util.HashMap;
import java.util.Map;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * 返回当前用户的安全认证信息
 */
@RestController
@RequestMapping("/resource")
public class AuthenticationInfo {

    
    @RequestMapping(
            value = "authInfo",
            method = RequestMethod.GET,
            produces = "application/json;charset=UTF-8"
    )
    public Object authenticationInfo() {
        Authentication authentication = SecurityHolder.getAuthentication();
        Map<String, String> result = new HashMap<String, String>() {{
            put("usage", "获取用户安全认证信息 Authentication");
        }};
        // With no authentication the response holds only the "usage" entry, so a caller can tell
        // the anonymous case by the missing key.
        if (null != authentication) {
            result.put("authentication", authentication.toString());
        }
        return result;
    }

}
