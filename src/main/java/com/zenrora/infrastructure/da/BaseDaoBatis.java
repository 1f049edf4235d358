package com.zenrora.infrastructure.da;

import com.zenrora.infrastructure.context.ContextService;

import org.mybatis.spring.SqlSessionTemplate;

/**
 * <pre>
 * 基于 Mybatis 的 SqlSessionTemplate 获取 Mapper, 可指定执行器对应的 Bean 名称
 * 	EXECUTE_TYPE_SIMPLE   简单执行器
 *  EXECUTE_TYPE_REUSE    重复使用 PreparedStatement
 *  EXECUTE_TYPE_BATCH    批量执行, 请配合使用 SqlSessionTemplate.flushStatements 方法
 * </pre>      
 * 
 *
 */
public abstract class BaseDaoBatis {
	/**
	 * These are Spring bean names. They are public and not final, so reassigning one changes the
	 * template that every DAO gets.
	 */
	public static String EXECUTE_TYPE_SIMPLE = "sqlSession";
	
	public static String EXECUTE_TYPE_REUSE = "sqlSessionReuse";
	
	public static String EXECUTE_TYPE_BATCH = "sqlSessionBatch";
	
	/**
	 * The argument is a bean name, not a MyBatis ExecutorType. An unknown name fails in the
	 * context lookup.
	 */
	public SqlSessionTemplate sqlsession(String executeType){
		return ContextService.getBean(SqlSessionTemplate.class, executeType);
	}
	
	public <T> T getMapper(Class<T> mapperClass){
		return sqlsession(EXECUTE_TYPE_SIMPLE).getMapper(mapperClass);
	}
	
	public <T> T getMapper(Class<T> mapperClass, String executeType){
		return sqlsession(executeType).getMapper(mapperClass);
	}
}
