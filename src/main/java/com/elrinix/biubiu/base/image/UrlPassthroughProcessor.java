/*
 * Returns the option's URL unchanged, so image loads use the URL exactly as given.
 */
package com.elrinix.biubiu.base.image;

import com.elrinix.xlib.image.IImageOption;
import com.elrinix.xlib.image.interfaces.IUrlProcessor;

public final class UrlPassthroughProcessor implements IUrlProcessor
{
    @Override
    public final Object processUrl(final IImageOption imageOption) {
        return imageOption.getUrl();
    }
}
