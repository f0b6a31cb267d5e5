/*
 * Stand-in for the Facebook Android SDK 4.38 (facebook-core): the answer of a graph request.
 */
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

    private final JSONObject graphObject;

    GraphResponse(JSONObject graphObject) {
        this.graphObject = graphObject;
    }

    public final JSONObject getJSONObject() {
        return graphObject;
    }
}
