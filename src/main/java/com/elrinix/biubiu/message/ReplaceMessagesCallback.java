/*
 * Handles the network response for MessageLoader by replacing, not appending, the message list: a
 * non-empty parse result becomes the new LiveData value, and the stored table is cleared and
 * refilled.
 */
package com.elrinix.biubiu.message;

import com.elrinix.biubiu.message.entity.MessageEntity;
import com.elrinix.common.util.text.StringUtil;
import com.elrinix.xlib.log.Logger;
import com.elrinix.xlib.network.http.callback.BodyResponseCallback;

import java.util.List;

final class ReplaceMessagesCallback extends BodyResponseCallback {
    final MessageLoader messageLoader;

    ReplaceMessagesCallback(MessageLoader messageLoader) {
        this.messageLoader = messageLoader;
    }

    @Override
    public final void onSuccess(Object response, int code) {
        String body = (String) response;
        if (StringUtil.isNotEmpty(body)) {
            Logger.debug("getMsg", body);
            List<MessageEntity> parsedMessages = MessageLoader.parseMessages(body);
            if (parsedMessages != null && parsedMessages.size() > 0) {
                this.messageLoader.messages.setValue(parsedMessages);
            }
            // Both tasks start for any non-empty body, even when parsing yields an empty list or
            // null.
            MessageDataSource.getInstance().deleteAll().start();
            MessageDataSource.getInstance().insertOrUpdateMsgs(parsedMessages).start();
        }
    }

    @Override
    public final void onFail(Exception exc) {
        if (exc != null) {
            exc.printStackTrace();
        }
    }
}
