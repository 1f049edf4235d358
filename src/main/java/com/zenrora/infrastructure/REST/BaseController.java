/*
 * Subclass controllers inherit these @ExceptionHandler methods, which turn exceptions thrown from
 * their handlers into a RestResponse JSON body. Each handler logs the message and picks a Status:
 * database failures map to 3000, ApplicationException and IllegalArgumentException to 6000, and
 * IOException to 4000. Subclasses call handleBindingErrors themselves after validation.
 */
package com.zenrora.infrastructure.REST;

import com.zenrora.ApplicationException;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.DataAccessException;
import org.springframework.validation.BindingResult;
import org.springframework.validation.ObjectError;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseBody;

public class BaseController {

    private static final Logger log = LoggerFactory.getLogger(BaseController.class);

    /**
     * Joins every error's default message, each followed by " ; ", so two errors "a" and "b" give
     * "a ; b ; ". With no errors the message stays empty, and getMessage then falls back to the
     * PARAMETER_EXCEPTION description.
     */
    protected RestResponse handleBindingErrors(BindingResult errors) {
        RestResponse resp = RestResponse.no(Status.PARAMETER_EXCEPTION);
        String msg = "";
        for (ObjectError e : errors.getAllErrors()) {
            msg += e.getDefaultMessage() + " ; ";
        }
        resp.setMessage(msg);

        return resp;
    }

    // @formatter:off
    @ExceptionHandler(DataAccessException.class)
    @ResponseBody
    public RestResponse handle(final DataAccessException e) {
        log.warn("数据库操作失败: " + e.getLocalizedMessage());
        // The exception text goes only to the log. The client gets a fixed detail, and only when
        // showDetail is enabled.
        return RestResponse.no(Status.DATABASE_EXCEPTION).setDetail("数据库更新失败, 请参考日志确定失败原因");
    }
    // @formatter:on

    // @formatter:off
    @ExceptionHandler(ApplicationException.class)
    @ResponseBody
    public RestResponse handle(final ApplicationException e) {
        log.debug("应用程序错误: " + e.getLocalizedMessage());
        return RestResponse.no(Status.BUSINESS_EXCEPTION).setDetail(e.getLocalizedMessage());
    }
    // @formatter:on

    // @formatter:off
    @ExceptionHandler(IllegalArgumentException.class)
    @ResponseBody
    public RestResponse handle(final IllegalArgumentException e) {
        log.debug("传入了不合法的参数: " + e.getLocalizedMessage());
        return RestResponse.no(Status.BUSINESS_EXCEPTION).setDetail(e.getLocalizedMessage());
    }
    // @formatter:on

    // @formatter:off
    @ExceptionHandler(IOException.class)
    @ResponseBody
    public RestResponse handle(final IOException e) {
        log.debug("发生了输入-输出异常: " + e.getLocalizedMessage());
        return RestResponse.no(Status.PARAMETER_EXCEPTION).setDetail(e.getLocalizedMessage());
    }
    // @formatter:on

}
