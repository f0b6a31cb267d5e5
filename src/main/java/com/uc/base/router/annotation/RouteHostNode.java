package com.uc.base.router.annotation;

import com.uc.base.router.elements.RouteType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a class as the target of a route host. The Fabricator$$<host> classes in the apt package
 * are generated from it.
 */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface RouteHostNode {

  String host();

  RouteType type() default RouteType.ACTIVITY;
}
