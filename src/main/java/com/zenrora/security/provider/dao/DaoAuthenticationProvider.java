/*
 * Supplies the user lookup and password comparison for AbstractUserDetailsAuthenticationProvider.
 * retrieveUser asks the UserDetailService, and additionalAuthenticationChecks compares the
 * presented password with the stored one through the PasswordEncoder, using a salt from the
 * optional SaltSource. The default encoder is PlainTextPasswordEncoder, and userDetailService must
 * be set before afterPropertiesSet runs.
 */
package com.zenrora.security.provider.dao;

import com.zenrora.security.Authentication;
import com.zenrora.security.AuthenticationException;
import com.zenrora.security.AuthenticationServiceException;
import com.zenrora.security.BadCredentialsException;
import com.zenrora.security.provider.encoding.PasswordEncoder;
import com.zenrora.security.provider.encoding.PlainTextPasswordEncoder;
import com.zenrora.security.userdetails.User;
import com.zenrora.security.userdetails.UserDetailService;

import org.springframework.dao.DataAccessException;
import org.springframework.util.Assert;
import org.springframework.util.StringUtils;

/**
 * 支持 validation {@link UsernamePasswordAuthenticationToken}s 的provider
 * 
 *
 */
public class DaoAuthenticationProvider extends AbstractUserDetailsAuthenticationProvider {

    private PasswordEncoder passwordEncoder = new PlainTextPasswordEncoder();

    private SaltSource saltSource;

    private UserDetailService userDetailService;

    protected void additionalAuthenticationChecks(User userDetails,
                                                  Authentication authentication)
            throws AuthenticationException {

        // Blank credentials are rejected before the encoder is consulted, with the same exception
        // type as a mismatch.
        if (!StringUtils.hasText(authentication.getCredentials().toString())) {
            throw new BadCredentialsException("不正确的密码");
        }

        // Without a SaltSource the salt stays empty, which PlainTextPasswordEncoder treats as no
        // salt, so the bare password is compared.
        String salt = "";
        if (null != saltSource) {
            salt = saltSource.getSalt(userDetails);
        }

        String presentedPassword = authentication.getCredentials().toString();

        // Argument order matters: the stored encoded password comes first and the presented raw
        // password second.
        if (!passwordEncoder.isPasswordValid(userDetails.getPassword(),
                presentedPassword, salt)) {
            throw new BadCredentialsException("不正确的密码");
        }
    }

    public void afterPropertiesSet() throws Exception {
        Assert.notNull(userDetailService);
    }

    protected User retrieveUser(String username, Authentication authentication)
            throws AuthenticationException {
        User loadedUser;
        try {
            // Database failures arrive as DataAccessException and are rewrapped as
            // AuthenticationException with the cause kept, so authenticate's callers see a single
            // exception family.
            loadedUser = userDetailService.loadUserByUsername(username);
        } catch (DataAccessException dbProblem) {
            throw new AuthenticationException(dbProblem.getMessage(), dbProblem);
        }
        // A null result is reported as AuthenticationServiceException instead of being returned,
        // since authenticate asserts a non-null user.
        if (null == loadedUser) {
            throw new AuthenticationServiceException(
                    "UserDetailService 返回了 null, 不符合接口要求");
        }
        return loadedUser;
    }

    public PasswordEncoder getPasswordEncoder() {
        return passwordEncoder;
    }

    public void setPasswordEncoder(PasswordEncoder passwordEncoder) {
        this.passwordEncoder = passwordEncoder;
    }

    public SaltSource getSaltSource() {
        return saltSource;
    }

    public void setSaltSource(SaltSource saltSource) {
        this.saltSource = saltSource;
    }

    public UserDetailService getUserDetailService() {
        return userDetailService;
    }

    public void setUserDetailService(UserDetailService userDetailService) {
        this.userDetailService = userDetailService;
    }

}
