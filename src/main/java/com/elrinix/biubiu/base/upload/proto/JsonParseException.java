/*
 * Checked IOException whose message embeds the given name, as "parse <name> exception!".
 */
package com.elrinix.biubiu.base.upload.proto;

import java.io.IOException;

public class JsonParseException extends IOException {

    public JsonParseException(String jsonName) {
        super("parse " + jsonName + " exception!");
    }

}
