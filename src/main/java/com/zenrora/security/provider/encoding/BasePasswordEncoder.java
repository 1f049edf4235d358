/*
 * Shared helpers for encoders that keep the salt inside the password string in the form
 * password{salt}. mergePasswordAndSalt builds that form and demergePasswordAndSalt splits it
 * again. An empty salt leaves the bare password in both directions.
 */
package com.zenrora.security.provider.encoding;

import org.apache.commons.lang3.StringUtils;

abstract class BasePasswordEncoder implements PasswordEncoder {

    /**
     * 从  spaceCrypt{CNg11:0FG8W4JvoP6W2dG63uGs04fw} 中获取密码和盐值
     *
     * @param mergedPassword is like that : 混合密码值(字段P)
     * @return Password and Salt Combination
     * index '0' is password value,  and
     * index '1' is salt value.
     */
    protected String[] demergePasswordAndSalt(String mergedPassword) {
        if (StringUtils.isBlank(mergedPassword)) {
            throw new IllegalArgumentException("不能处理空密码");
        }

        // Without a non-blank braced part, the whole input is returned as the password with an
        // empty salt.
        String password = mergedPassword;
        String salt = "";

        //如果密码使用了组合的方式注册, 可以用这个接口分离密码和salt值
        String saltExist = StringUtils.substringBetween(mergedPassword, "{", "}");
        // For "abc{xy}" the braced text is "xy", so the result is ["abc", "xy"].
        if (StringUtils.isNotBlank(saltExist)) {
            password = StringUtils.substringBeforeLast(mergedPassword, "{");
            salt = saltExist;
        }
        return new String[]{password, salt};
    }

    /**
     * 合并密码和盐值,
     * 使用格式为: password{salt}
     *
     * @param rawPass
     * @param salt
     * @return the merged values
     */
    protected String mergePasswordAndSalt(String rawPass, String salt, boolean strictCheck) {
        if (null == rawPass) {
            rawPass = "";
        }

        // 注册的时候要进行有效性校验
        if (strictCheck && null != salt && (salt.indexOf('{') != -1 || salt.indexOf('}') != -1)) {
            throw new IllegalArgumentException("盐值不能包含界定符 '{','}'");
        }

        // 如果salt值不存在，则只返回密码
        if (StringUtils.isBlank(salt)) {
            return rawPass;
        }
        // 否则, 返回密码+{salt}的组合字符串
        return rawPass + '{' + salt + '}';
    }


}
