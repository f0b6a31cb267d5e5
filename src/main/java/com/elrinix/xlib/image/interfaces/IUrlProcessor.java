package com.elrinix.xlib.image.interfaces;

import com.elrinix.xlib.image.IImageOption;

/**
 * Turns the url of an option into the model the loader gets (e.g. a resized CDN url). A null
 * result fails the load with "url is empty".
 */
public interface IUrlProcessor {
    Object processUrl(IImageOption option);
}
