/*
 * Input for the challenge create request; its public fields are copied one by one into the JSON
 * body.
 */
package com.elrinix.biubiu.request.impl.challenge.create.entity;

/**
 * @Desc: params
 */
public final class ChallengeCreateParams {
    public String taskId;
    public int itemType;
    public int styleType;
    public String title;
    public String content;

    /**
     * Delegates to the private no-argument constructor, leaving every field at its default until
     * the caller sets it.
     */
    public ChallengeCreateParams(byte marker) {
        this();
    }

    private ChallengeCreateParams() {}

    public static final class Attachment {
        public String value;
        public String label;
    }
}
