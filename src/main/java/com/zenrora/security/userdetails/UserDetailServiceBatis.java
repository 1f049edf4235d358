/*
 * Loads a user row and its authorities through two UserMapper queries and builds a User from them;
 * a missing row becomes UsernameNotFoundException.
 */
package com.zenrora.security.userdetails;

import com.zenrora.infrastructure.da.BaseDaoBatis;

import java.util.List;
import java.util.Map;

import org.springframework.dao.DataAccessException;

/**
 * 通过 Mybatis 从数据库读取用户及其权限
 */
public class UserDetailServiceBatis extends BaseDaoBatis implements UserDetailService {

    @Override
    public User loadUserByUsername(String username) throws UsernameNotFoundException, DataAccessException {
        UserMapper mapper = getMapper(UserMapper.class);
        Map<String, Object> row = mapper.findUser(username);
        if (null == row) {
            throw new UsernameNotFoundException("用户不存在: " + username);
        }
        // Authorities are queried only after the user is found; they come back sorted, and a user
        // without any gets an empty array.
        List<String> authorities = mapper.findAuthorities(username);
        // Reads the row by upper-case column names and casts the flags to Boolean, in the order
        // the User constructor takes them.
        return new User((String) row.get("USERNAME"), (String) row.get("PASSWORD"),
                (Boolean) row.get("ENABLED"), (Boolean) row.get("EXPIRED"),
                (Boolean) row.get("CREDENTIALS_EXPIRED"), (Boolean) row.get("LOCKED"),
                authorities.toArray(new String[0]));
    }
}
