package com.garbeto.media.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a type as part of the SDK's public API. Source retention only; tips carries a note for
 * maintainers.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface GarbeToAPI {
    String tips() default "";
}
