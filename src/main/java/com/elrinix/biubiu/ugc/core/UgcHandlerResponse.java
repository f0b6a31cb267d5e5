/*
 * Message sent from an upload handler to its listener: the handler's type, its state at send time,
 * and optional typed data. ResponseData pairs a RESPONSE_DATA_TYPE tag with an untyped payload, so
 * readers check mDataType before casting mTarget. In the handlers shown, PROGRESS carries an
 * Integer percent, VIDEO_TASKID the upload request's task id, and CARD_DATA a CardBean. A null
 * ResponseData marks a pure state change.
 */
package com.elrinix.biubiu.ugc.core;

import com.elrinix.biubiu.request.core.INoneProguard;

public class UgcHandlerResponse implements INoneProguard {
    public enum RESPONSE_DATA_TYPE {
        PROGRESS,
        VIDEO_TASKID,
        CARD_DATA,
    }

    public static class ResponseData implements INoneProguard {
        public RESPONSE_DATA_TYPE mDataType;
        public Object mTarget;

        public ResponseData(RESPONSE_DATA_TYPE dataType, Object target) {
            mDataType = dataType;
            mTarget = target;
        }

        @Override
        public String toString() {
            return "ResponseData{" +
                    "mDataType=" + mDataType +
                    ", mTarget=" + mTarget +
                    '}';
        }
    }

    public UgcUploadType getType() {
        return mType;
    }

    public void setType(UgcUploadType type) {
        this.mType = type;
    }

    public void setHandlerState(UgcUploadState state) {
        this.mState = state;
    }

    public UgcUploadState getState() {
        return mState;
    }

    public void setResponseData(ResponseData data) {
        mData = data;
    }

    public ResponseData getResponseData() {
        return mData;
    }

    private UgcUploadType mType;
    private UgcUploadState mState;
    private ResponseData mData;

    @Override
    public String toString() {
        return "UgcHandlerResponse{" +
                "mType=" + mType +
                ", mState=" + mState +
                ", mData=" + mData +
                '}';
    }
}
