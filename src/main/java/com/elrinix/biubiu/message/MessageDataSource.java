/*
 * Exposes message-table operations as asynchronous tasks. Each public method wraps one MessageDao
 * call in an AsyAction passed to DbTask.create, and the action captures the method's arguments in
 * its closure. The action reads the DAO from the inherited value field. create() supplies a
 * MessageDao from the personal database provider, and the single instance is shared through
 * getInstance().
 */
package com.elrinix.biubiu.message;

import com.elrinix.biubiu.base.db.AccountScopedHolder;
import com.elrinix.biubiu.base.db.DataBaseProvider;
import com.elrinix.biubiu.message.entity.MessageEntity;
import com.elrinix.sigma.base.asytool.AsyAction;
import com.elrinix.sigma.base.asytool.AsyTask;
import com.elrinix.sigma.base.db.DbTask;

import java.util.List;

public final class MessageDataSource extends AccountScopedHolder implements IMessageDataSource {

    @Override
    public Object create() {
        // Returns the DAO that the holder base class works with. Every action below casts the
        // inherited value field to this same type.
        return DataBaseProvider.getPersonalDataBase().getDao(MessageDao.class);
    }

    /**
     * Created eagerly when the class loads. The private constructor keeps this the only instance.
     */
    private static final MessageDataSource instance = new MessageDataSource();

    public static MessageDataSource getInstance() {
        return instance;
    }

    private MessageDataSource() {
    }

    @Override
    public AsyTask<MessageEntity> getMsg(final String msgId) {
        return DbTask.create(new AsyAction() {
            @Override
            public Object run() {
                // Runs inside the task, not on the caller's thread of the getMsg call. The task's
                // result is the entity, or null when no row has that msgId.
                return ((MessageDao) value).getMsg(msgId);
            }
        });
    }

    @Override
    public AsyTask<List<MessageEntity>> getAllMsgs() {
        return DbTask.create(new AsyAction() {
            @Override
            public Object run() {
                return ((MessageDao) value).getAllMsgs();
            }
        });
    }

    @Override
    public AsyTask<MessageEntity> insertOrUpdateMsg(final MessageEntity msg) {
        return DbTask.create(new AsyAction() {
            @Override
            public Object run() {
                ((MessageDao) value).insertOrUpdateMsg(msg);
                // Write actions return null, so tasks from the write methods carry no entity even
                // where their declared type names MessageEntity. Callers such as the list adapter
                // call start() on the returned task.
                return null;
            }
        });
    }

    @Override
    public AsyTask<MessageEntity> insertOrUpdateMsgs(final List<MessageEntity> messages) {
        return DbTask.create(new AsyAction() {
            @Override
            public Object run() {
                ((MessageDao) value).insertListMsg(messages);
                return null;
            }
        });
    }

    @Override
    public AsyTask<Void> deleteMsgs(final MessageEntity messageEntity) {
        return DbTask.create(new AsyAction() {
            @Override
            public Object run() {
                ((MessageDao) value).deleteMsg(messageEntity);
                return null;
            }
        });
    }

    @Override
    public AsyTask<MessageEntity> deleteAll() {
        return DbTask.create(new AsyAction() {
            @Override
            public Object run() {
                ((MessageDao) value).deleteAll();
                return null;
            }
        });
    }
}
