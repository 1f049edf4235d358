/*
 * Unchecked business exception that carries only a message and no cause.
 */
package com.zenrora;

/**
 * 应用程序(业务)异常, 由 BaseController 统一处理
 */
public class ApplicationException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ApplicationException(String message) {
        super(message);
    }
}
