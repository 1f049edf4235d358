/*
 * Enumerates response outcomes, each with a numeric code and a description that RestResponse uses
 * as its code and fallback message. Codes are grouped by thousands: 0 success, 1xxx security and
 * account, 2xxx network, 3xxx database, 4xxx parameter and file, 6xxx business, and 9000 unknown.
 */
package com.zenrora.infrastructure.REST;

// @formatter:off
/**
 *
 * 数据库异常 3XXX
 *
 * 参数异常 4XXX
 *
 * 业务异常 6XXX
 *
 */
public enum Status {

    SUCCESS(0, "请求成功"),

    SECURITY_EXCEPTION(1000, "安全性异常"),

    AUTHENTICATION_FAIL(1001, "帐号或密码不正确"),

    ACCOUNT_STATUS_WRONG(1002, "帐号存在异常"),

    ACCOUNT_NOT_EXIST(1003, "帐号不存在"),

    PASSWORD_NOT_MATCH(1004, "密码输入错误"),

    PASSWORD_CONFIRM_ERROR(1005, "二次输入的密码不一致"),

    OPERATION_FAIL(1006, "操作失败"),

    VALIDATE_CODE_EMPTY(1009, "需要输入验证码"),

    VALIDATE_CODE_WRONG(1010, "验证码错误"),

    AUTHENTICATION_STATUS_WRONG(1099, "认证状态异常"),

    ACCESS_DENIED(1101, "无访问权限"),

    /**
     * Declared after ACCESS_DENIED although its code is lower, so ordinal order and code order
     * differ here.
     */
    ENCRYPT_FAIL(1100, "加密异常"),

    NETWORK_EXCEPTION(2000, "网络异常"),

    RPC_EXCEPTION(2010, "RPC远程调用异常"),

    DATABASE_EXCEPTION(3000, "数据库操作异常"),

    PARAMETER_EXCEPTION(4000, "参数异常"),

    PARAM_CONVERT_FAIL(4001, "参数不符合要求"),

    DATA_PARSE_EXCEPTION(4010, "数据转换异常"),

    UPLOAD_FORMAT_INCORRECT(4020, "上传格式不正确"),

    UPLOAD_FAIL(4021, "上传失败"),

    FILE_IO_EXCEPTION(4022, "文件IO错误"),

    IMPORT_FAIL(4031, "导入失败"),

    EXPORT_FAIL(4032, "导出失败"),

    BUSINESS_EXCEPTION(6000, "业务逻辑异常"),

    DATA_ERROR(6001, "数据错误"),

    DATA_NULL(6011, "数据为空"),

    UNKNOW(9000, "未知错误")
    ;
    // @formatter:on

    private Integer code;
    private String descript;

    /**
     * The int is boxed into Integer. Codes are not checked for uniqueness, so a new constant needs
     * a code that no other entry uses.
     */
    Status(int code, String descript) {
        this.code = code;
        this.descript = descript;
    }

    public Integer getCode() {
        return code;
    }

    public String getDescript() {
        return descript;
    }
}
