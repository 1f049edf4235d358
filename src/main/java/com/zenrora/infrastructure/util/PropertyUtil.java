/*
 * Wraps Commons BeanUtils copying and setting of bean properties, and lets it turn strings into
 * java.util.Date. Constructing an instance registers DateConverter on the shared BeanUtilsBean
 * instance, which the static BeanUtils calls made here then use.
 */
package com.zenrora.infrastructure.util;

import java.lang.reflect.InvocationTargetException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.BeanUtilsBean;
import org.apache.commons.beanutils.Converter;

/**
 * 设置与获取对象属性工具类
 */
public class PropertyUtil {

  /**
   * 构造函数
   */
  public PropertyUtil() {
    BeanUtilsBean beanUtilsBean = BeanUtilsBean.getInstance();
    // The registration applies to that shared BeanUtilsBean, so it also affects other BeanUtils
    // callers, and it is not in place until some instance has been built.
    beanUtilsBean.getConvertUtils().register(new DateConverter(), Date.class);
  }

  /**
   * copy对象属性
   * 
   * @param dest Object
   * @param orig Object
   * @throws IllegalAccessException
   * @throws InvocationTargetException
   */
  public void copyProperties(Object dest, Object orig)
      throws IllegalAccessException, InvocationTargetException {
    BeanUtils.copyProperties(dest, orig);
  }

  /**
   * 
   * @param bean
   * @param name
   * @param value
   * @throws IllegalAccessException
   * @throws InvocationTargetException
   */
  public void setProperty(Object bean, String name, Object value)
      throws IllegalAccessException, InvocationTargetException {
    BeanUtils.setProperty(bean, name, value);
  }

  static class DateConverter implements Converter {

    private static final String PATTERN_DATETIME = "yyyy-MM-dd HH:mm:ss";
    private static final String PATTERN_DATE = "yyyy-MM-dd";

    @SuppressWarnings({"unchecked", "rawtypes"})
    public Object convert(Class type, Object value) {
      // Null and Date values pass through unchanged, and the requested type is not consulted.
      if (value == null || value instanceof Date) {
        return value;
      }
      SimpleDateFormat sdf = null;
      String v = value.toString();
      // Length picks the pattern: a 10-character yyyy-MM-dd string uses the date pattern, and
      // anything longer, such as one with HH:mm:ss appended, uses the datetime pattern.
      if (v.length() > 10) {
        sdf = new SimpleDateFormat(PATTERN_DATETIME);
      } else {
        sdf = new SimpleDateFormat(PATTERN_DATE);
      }
      Date d = null;
      try {
        d = sdf.parse(v);
      } catch (ParseException e) {
        // An unparseable value prints its stack trace and yields null instead of throwing.
        e.printStackTrace();
      }
      return d;
    }
  }
}
