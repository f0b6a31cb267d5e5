/*
 * Maps the billboard JSON reply: data carries a creation time and a list of members, each with
 * avatar, name, user id, a count and a cursor.
 */
package com.elrinix.biubiu.features.topic.billboard.request;

import com.elrinix.biubiu.request.core.BaseResponseBean;
import com.elrinix.biubiu.request.core.INoneProguard;

import java.util.List;

public class BillboardResponseBean extends BaseResponseBean implements INoneProguard {
    public Data data;

    public static class Data implements INoneProguard {
        public String create_time;
        public List<Member> members;

        public static class Member implements INoneProguard {
            public String avatarUrl;
            public long biumoji_count;
            public String cursor;
            public String name;
            public String user_id;
        }
    }
}
