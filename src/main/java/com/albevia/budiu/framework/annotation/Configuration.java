/*
 * Runtime-retained class annotation carrying a theme value that defaults to -1 when unset;
 * subclasses of an annotated class inherit it.
 */
package com.albevia.budiu.framework.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/*
 * 配置样式
 * 
 * */
@Inherited
@Retention(RetentionPolicy.RUNTIME)  
@Target({ElementType.TYPE})
public @interface Configuration {
	
	public int theme() default -1;
	
}
