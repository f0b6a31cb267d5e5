package com.uc.lux.logserver;

/**
 * End of an upload round: sendSucc when all its requests answered, prepareSend when nothing was
 * sent.
 */
interface StatCallBack {
    void prepareSend();

    void sendSucc();
}
