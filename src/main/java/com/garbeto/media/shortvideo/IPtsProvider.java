/*
 * Supplies a presentation timestamp each time one is asked for.
 */
package com.garbeto.media.shortvideo;

public interface IPtsProvider {

    long getPts();
}
