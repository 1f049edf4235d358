/*
 * MyBatis annotated queries: one returns a user's columns as a map, or null when no row matches,
 * and the other returns the user's authority names in alphabetical order.
 */
package com.zenrora.security.userdetails;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

/**
 * 用户与权限的 Mybatis Mapper
 */
public interface UserMapper {

    @Select("SELECT username, password, enabled, expired, credentials_expired, locked FROM users WHERE username = #{username}")
    Map<String, Object> findUser(@Param("username") String username);

    @Select("SELECT authority FROM authorities WHERE username = #{username} ORDER BY authority")
    List<String> findAuthorities(@Param("username") String username);
}
