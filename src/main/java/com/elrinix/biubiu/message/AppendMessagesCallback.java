package com.elrinix.biubiu.message;

import com.elrinix.biubiu.message.entity.MessageEntity;
import com.elrinix.common.util.text.StringUtil;
import com.elrinix.xlib.log.Logger;
import com.elrinix.xlib.network.http.callback.BodyResponseCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles a paged fetch. New messages go after the ones `messages` already holds instead of
 * replacing them.
 */
final class AppendMessagesCallback extends BodyResponseCallback {
    final MessageLoader messageLoader;

    AppendMessagesCallback(MessageLoader messageLoader) {
        this.messageLoader = messageLoader;
    }

    @Override
    public final void onSuccess(Object response, int code) {
        String body = (String) response;
        if (StringUtil.isNotEmpty(body)) {
            Logger.debug("getMsg", body);
            // Copying into a new list leaves the list returned by `messages.getValue()` unmodified. The
            // copy is handed back even when nothing parsed, and nothing is written to the table.
            List merged = new ArrayList(this.messageLoader.messages.getValue());
            List<MessageEntity> parsedMessages = MessageLoader.parseMessages(body);
            if (parsedMessages != null && parsedMessages.size() > 0) {
                merged.addAll(parsedMessages);
            }
            this.messageLoader.messages.setValue(merged);
        }
    }

    @Override
    public final void onFail(Exception exc) {
        if (exc != null) {
            exc.printStackTrace();
        }
    }
}
