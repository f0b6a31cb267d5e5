/*
 * Plain holder for an upload request: whether a topic is to be created, the topic id, the local
 * video path and the summary text; toString prints all four.
 */
package com.elrinix.biubiu.ugc.entity;

import com.elrinix.biubiu.request.core.INoneProguard;

public class UgcUploadRequestBean implements INoneProguard {
    public boolean mIsCreateChallenge;
    public String mChallengeID;
    public String mVideoPath;
    public String mSummary;

    @Override
    public String toString() {
        return "UgcUploadRequestBean{" +
                "mIsCreateChallenge=" + mIsCreateChallenge +
                ", mChallengeID='" + mChallengeID + '\'' +
                ", mVideoPath='" + mVideoPath + '\'' +
                ", mSummary='" + mSummary + '\'' +
                '}';
    }
}
