/*
 * Four endpoints under /resource each accept GET or POST with a JSON body and echo that body back.
 * The body is merged into a map that first names the resource level and sets status to success.
 * The methods differ only in path and resourceName text. This class itself performs no access
 * check on any of the paths.
 */
package com.ixtevan.bar.resource.rest;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * 不同访问级别的请求资源
 */
@RestController
@RequestMapping("resource")
public class RestResource {

    /**
     * 本案例中无任何业务场景, 只是获得请求相关信息并返回.
     */
    @RequestMapping(
            value = "public",
            method = {RequestMethod.GET, RequestMethod.POST},
            produces = "application/json;charset=UTF-8"
    )
    public Object forPublic(@RequestBody Map receivedData, HttpServletRequest req) {
        // putAll runs after the defaults, so a body containing "resourceName" or "status"
        // overrides them. JSON values keep their own types, as the map takes Object values.
        Map<String, Object> result = new HashMap<String, Object>() {{
            put("resourceName", "公共资源");
            put("status", "success");
        }};
        result.putAll(receivedData);
        return result;
    }

    @RequestMapping(
            value = "anonymously",
            method = {RequestMethod.GET, RequestMethod.POST},
            produces = "application/json;charset=UTF-8"
    )
    public Object forAnonymous(@RequestBody Map receivedData, HttpServletRequest req) {
        Map<String, Object> result = new HashMap<String, Object>() {{
            put("resourceName", "最低权限(匿名)资源");
            put("status", "success");
        }};
        result.putAll(receivedData);
        return result;
    }

    /**
     * Key order in the returned JSON is not fixed, since HashMap does not keep insertion order.
     */
    @RequestMapping(
            value = "user",
            method = {RequestMethod.GET, RequestMethod.POST},
            produces = "application/json;charset=UTF-8"
    )
    public Object forUser(@RequestBody Map receivedData, HttpServletRequest req) {
        Map<String, Object> result = new HashMap<String, Object>() {{
            put("resourceName", "登录用户资源");
            put("status", "success");
        }};
        result.putAll(receivedData);
        return result;
    }

    /**
     * Each call builds its own map, so no result state is shared between requests.
     */
    @RequestMapping(
            value = "supervisor",
            method = {RequestMethod.GET, RequestMethod.POST},
            produces = "application/json;charset=UTF-8"
    )
    public Object forSuperVisor(@RequestBody Map receivedData, HttpServletRequest req) {
        Map<String, Object> result = new HashMap<String, Object>() {{
            put("resourceName", "超级用户资源");
            put("status", "success");
        }};
        result.putAll(receivedData);
        return result;
    }

}
