/*
 * Holds ERROR, an empty marker annotation with source retention, which the compiler drops from
 * compiled classes.
 */
package com.garbeto.media.facade.transcode;

import com.garbeto.media.annotation.GarbeToAPI;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@GarbeToAPI
public final class Constants {
    @Retention(RetentionPolicy.SOURCE)
    public @interface ERROR {
    }
}
