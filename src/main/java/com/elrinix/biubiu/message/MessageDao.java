package com.elrinix.biubiu.message;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;

import com.elrinix.biubiu.message.entity.MessageEntity;

import java.util.List;

import static android.arch.persistence.room.OnConflictStrategy.REPLACE;

/**
 * 消息表DAO层
 */
@Dao
public interface MessageDao {

    /**
     * 新增一条消息，如果存在则替换
     */
    @Insert(onConflict = REPLACE)
    void insertOrUpdateMsg(MessageEntity msg);

    /**
     * 新增多条消息，如果存在则替换
     */
    @Insert(onConflict = REPLACE)
    void insertListMsg(List<MessageEntity> messages);

    /**
     * 删除消息
     */
    @Delete
    void deleteMsg(MessageEntity msg);

    /**
     * 删除所有消息
     */
    @Query("DELETE FROM messages")
    void deleteAll();

    /**
     * 按照id查询消息
     */
    @Query("SELECT * FROM messages WHERE msgId == :arg0")
    MessageEntity getMsg(String msgId);

    /**
     * 查询所有消息
     */
    @Query("SELECT * FROM messages")
    List<MessageEntity> getAllMsgs();
}
