/*
 * Kept at run time so reflection can read it. Both flags are false by default, so a screen
 * annotated without arguments needs no more than an unannotated one.
 */
package com.teltano.loochadroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * What a screen needs before an anonymous user may open it; CampusActivityManager reads it from the
 * target activity's class.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ActivityConfig {
	boolean needLogin() default false;

	boolean needProfile() default false;
}
