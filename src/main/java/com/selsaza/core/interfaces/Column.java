package com.selsaza.core.interfaces;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 数据库列，只对public字段生效，见{@link com.selsaza.core.manager._SQLManager}
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {

    /**
     * 列名
     */
    String name();

    /**
     * 自增主键（int字段）
     */
    boolean autoincrement() default false;

    /**
     * 唯一（String字段）
     */
    boolean unique() default false;

    /**
     * 是否写入insert语句
     */
    boolean insert() default true;

    /**
     * 是否写入update语句
     */
    boolean update() default true;
}
