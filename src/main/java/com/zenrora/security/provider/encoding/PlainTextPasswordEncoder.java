/*
 * Keeps passwords unhashed, as password{salt} or as the bare password when the salt is blank.
 * Encoding refuses salts that contain braces. Validation builds the same form from the presented
 * password and compares it with the stored string, either exactly or ignoring case.
 * obtainPasswordAndSalt splits a stored value back into its parts.
 */
package com.zenrora.security.provider.encoding;

import org.springframework.dao.DataAccessException;

/**
 * 什么不都不做的明文密码编码器.
 * <ul>
 *  <li>需要考虑安全性问题.</li>
 *  <li>需要支持输入框的密码加密</li>
 * </ul>
 *
 */
public class PlainTextPasswordEncoder extends BasePasswordEncoder {

    /**
     * When true, "Secret" matches a stored "secret", and the salt part is also compared without
     * regard to case.
     */
    private boolean ignorePasswordCase = false;

    /**
     * 根据指定的明文密码和随机盐值生成最终使用的密码
     *
     * @param raw 用户输入的原始密码
     */
    @Override
    public String encodePassword(String raw, String salt) throws DataAccessException {
        return mergePasswordAndSalt(raw, salt, true);
    }


    /**
     * 密码有效性检查,需要重点考虑输入密码本身也有可能存在无效的字符.
     *
     * @param encPass 数据库保存的加密后的用户密码
     * @param rawPass 客户端传来的未加密的用户密码
     * @return
     * @throws DataAccessException
     */
    @Override
    public boolean isPasswordValid(String encPass, String rawPass, String salt) throws DataAccessException {
        // Concatenating with "" turns a null stored password into the string "null" instead of
        // throwing.
        String passA = encPass + "";
        // strictCheck is off here, so validation never throws on a brace in the salt; it only
        // compares.
        String passB = mergePasswordAndSalt(rawPass, salt, false);
        if (ignorePasswordCase)
            return passA.equalsIgnoreCase(passB);
        return passA.equals(passB);
    }

    /**
     * 根据  spaceCrypt{CNg11:0FG8W4JvoP6W2dG63uGs04fw} 反向获取密码和盐值
     *
     * @param encPassword 加密后的密码
     * @return 获取的密码和盐使用数组盛放.
     */
    public String[] obtainPasswordAndSalt(String encPassword) {
        return demergePasswordAndSalt(encPassword);
    }

    public boolean isIgnorePasswordCase() {
        return ignorePasswordCase;
    }

    public void setIgnorePasswordCase(boolean ignorePasswordCase) {
        this.ignorePasswordCase = ignorePasswordCase;
    }
}
