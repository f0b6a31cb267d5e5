package com.elrinix.biubiu.message;

import com.elrinix.biubiu.message.entity.MessageEntity;
import com.elrinix.sigma.base.asytool.AsyTask;

import java.util.List;

/**
 * 消息数据源接口
 */
public interface IMessageDataSource {
    /**
     * 按照id查询消息
     */
    AsyTask<MessageEntity> getMsg(String msgId);

    /**
     * 查询所有消息
     */
    AsyTask<List<MessageEntity>> getAllMsgs();

    /**
     * 新增一条消息，如果存在则替换
     */
    AsyTask<MessageEntity> insertOrUpdateMsg(MessageEntity msg);

    /**
     * 新增多条消息，如果存在则替换
     */
    AsyTask<MessageEntity> insertOrUpdateMsgs(List<MessageEntity> messages);

    /**
     * 删除消息
     */
    AsyTask<Void> deleteMsgs(MessageEntity messageEntity);

    /**
     * 删除所有消息
     */
    AsyTask<MessageEntity> deleteAll();
}
