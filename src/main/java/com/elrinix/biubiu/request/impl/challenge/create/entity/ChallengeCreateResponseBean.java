/*
 * Parsed result of creating a challenge: a status, a message and a data object with the new
 * challenge's id, title and content, each class having a readable toString.
 */
package com.elrinix.biubiu.request.impl.challenge.create.entity;

import com.elrinix.biubiu.request.core.INoneProguard;

/**
 * @Desc: bean
 */
public class ChallengeCreateResponseBean implements INoneProguard {
    public Data data;
    public int status;
    public String message;

    @Override
    public String toString() {
        // Status is printed inside quotes even though it is an int; e.g. status 0 prints as
        // status='0'.
        return "ChallengeCreateResponseBean{" +
                "data=" + data +
                ", status='" + status + '\'' +
                ", message='" + message + '\'' +
                '}';
    }

    public static class Data implements INoneProguard {
        public String id;
        public String title;
        public String content;

        @Override
        public String toString() {
            // Nested data prints under the label ResponseData, e.g. ResponseData{id='7',
            // title='t', content='c'}.
            return "ResponseData{" +
                    "id='" + id + '\'' +
                    ", title='" + title + '\'' +
                    ", content='" + content + '\'' +
                    '}';
        }
    }


}
