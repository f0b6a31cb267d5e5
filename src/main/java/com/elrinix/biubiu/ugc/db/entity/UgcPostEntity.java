/*
 * Persists one video-post upload task as a Room row in the ugc_post table. Text, the embedded
 * video and challenge objects, and the challenge flag map to their own columns. Topic, source
 * type, group id, caption type and colour, and rebiu info are transient fields that are saved as
 * one JSON object in the extra column. Each setter updates its field and rewrites extra through
 * addToExtra. Each getter first calls parseExtra, which fills all the transient fields from extra
 * once and then returns the field.
 */
package com.elrinix.biubiu.ugc.db.entity;

import android.arch.persistence.room.Embedded;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.elrinix.biubiu.features.base.card.CardDataSourceType;
import com.elrinix.biubiu.features.base.card.bean.TopicBean;
import com.elrinix.biubiu.rebiu.bean.RebiuInfoBean;
import com.elrinix.biubiu.request.core.INoneProguard;
import com.elrinix.xlib.json.JsonUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Desc: 视频投稿任务实体
 */
@Entity(tableName = "ugc_post")
public class UgcPostEntity implements INoneProguard {

    /**
     * Primary key of the row, so a second task with the same id refers to the same record.
     */
    @PrimaryKey
    @NonNull
    public String task_id;//任务 id

    public   String   content;//文本内容

    @Embedded(prefix = "video_")
    public   UgcVideoUploadEntity  video;//视频对象

    @Embedded(prefix = "challenge_")
    public   ChallengeEntity  challenge;//创建话题对象

    public   boolean  mIsCreateChallenge = false;//标记创建话题对象

    public String extra;//存放各种Extra信息

    /**
     * Cache of key to serialized value, kept across addToExtra calls. Rebuilding extra from it
     * also rewrites every key already stored.
     */
    @Ignore
    private Map<String,String> extraJson;//复用Json将各种extra信息Json格式序列化塞入extra字段，key: 具体额外信息类型，value: 具体value

    /**
     * Not persisted, so an entity loaded by Room starts false and parses extra on its first getter
     * call.
     */
    @Ignore
    public boolean   mIsParseExtra;//标记是否已经解析了 extra字段

    @Ignore
    public  TopicBean  topic;

    @Ignore
    private CardDataSourceType cardDataSourceType;//投稿来源

    @Ignore
    private String  groupID;

    @Ignore
    private String captionType;

    @Ignore
    private String captionColor;

    @Ignore
    private RebiuInfoBean rebiuInfo;

    public  UgcPostEntity(){
        // Writes the default source type into extra right away. When Room fills the extra column
        // afterwards, that stored value replaces it.
        setCardSourceType(CardDataSourceType.HOME_TAB_NEW);
    }


    public void  parseExtra(){
        // The flag is set before parsing, so a failed or empty parse is not tried again. Later
        // reads rely on the setters keeping the fields current.
        if (!mIsParseExtra) {
            mIsParseExtra = true;
            try {
                if (!TextUtils.isEmpty(extra)) {
                    JSONObject json = JsonUtils.parseJsonObject(extra);
                    if (json != null) {
                        // Each key holds the string produced by JsonUtils.toJson, so it is decoded
                        // again with fromJson. A missing key gives optString's empty string.
                        topic = JsonUtils.fromJson(json.optString("topic"),TopicBean.class);
                        cardDataSourceType = CardDataSourceType.fromKey(JsonUtils.fromJson(json.optString("cardSourceType"),String.class));
                        groupID = JsonUtils.fromJson(json.optString("groupID"),String.class);
                        captionType = JsonUtils.fromJson(json.optString("captionType"), String.class);
                        rebiuInfo = JsonUtils.fromJson(json.optString("rebiu"), RebiuInfoBean.class);
                        captionColor = JsonUtils.fromJson(json.optString("captionColor"), String.class);
                    }
                }
            }catch (Exception e){
                // extra 解析失败时忽略
            }
        }
    }

    /**
     * Merges the stored extra with the cached map, replaces one key, and serializes the whole map
     * back into extra. For example, extra holding topic and groupID plus a call for captionType
     * yields all three keys.
     */
    private void addToExtra(String key, Object addValue, Class classOfValue) {
        if (extraJson == null) {
            extraJson = new HashMap<>();
        }
        // The stored extra of a loaded entity is kept, so only this key changes.
        JSONObject stored = TextUtils.isEmpty(extra) ? null : JsonUtils.parseJsonObject(extra);
        if (stored != null) {
            Iterator<String> keys = stored.keys();
            while (keys.hasNext()) {
                String storedKey = keys.next();
                extraJson.put(storedKey, stored.optString(storedKey));
            }
        }
        try {
            // If serialization throws, extra keeps its previous text even though the field was
            // already assigned by the setter.
            extraJson.put(key, JsonUtils.toJson(addValue, classOfValue));
            extra = new JSONObject(extraJson).toString();
        } catch (Exception e2) {
            e2.printStackTrace();
            return;
        }
    }

    public void setTopic(TopicBean topic) {
        this.topic = topic;
        addToExtra("topic",topic, TopicBean.class);
    }

    public void setCardSourceType(CardDataSourceType cardDataSourceType){
        // A null source type is ignored, so the previous field value and extra entry stay.
        if (cardDataSourceType != null){
            this.cardDataSourceType = cardDataSourceType;
            addToExtra("cardSourceType",cardDataSourceType.key, String.class);
        }
    }

    public void setGroupID(String groupID) {
        this.groupID = groupID;
        addToExtra("groupID",groupID, String.class);
    }

    public TopicBean getTopicBean(){
        parseExtra();
        return  topic;
    }

    public CardDataSourceType getCardDataSourceType(){
        parseExtra();
        // Falls back to HOME_TAB_NEW when the field is null, for example when the key is absent or
        // fromKey returns null.
        return  cardDataSourceType == null? CardDataSourceType.HOME_TAB_NEW:cardDataSourceType;
    }

    public String getGroupID(){
        parseExtra();
        return  groupID;
    }

    public void setCaptionType(String captionType) {
        this.captionType = captionType;
        addToExtra("captionType", captionType, String.class);
    }

    public void setCaptionColor(String captionColor) {
        this.captionColor = captionColor;
        addToExtra("captionColor", captionColor, String.class);
    }

    public String getCaptionType() {
        parseExtra();
        return  captionType;
    }

    public String getCaptionColor() {
        parseExtra();
        return  captionColor;
    }

    public void setRebiuInfo(RebiuInfoBean rebiuInfoBean) {
        this.rebiuInfo = rebiuInfoBean;
        addToExtra("rebiu", rebiuInfoBean, RebiuInfoBean.class);
    }

    public RebiuInfoBean getRebiuInfo() {
        parseExtra();
        return  rebiuInfo;
    }

    @Override
    public String toString() {
        // Prints extra both raw and as the cached map. Caption type, caption colour and rebiu info
        // appear only inside those two values.
        return "UgcPostEntity{" +
                "task_id='" + task_id + '\'' +
                ", content='" + content + '\'' +
                ", video=" + video +
                ", challenge=" + challenge +
                ", extra='" + extra + '\'' +
                ", extraJson=" + extraJson +
                ", topic=" + topic +
                ", cardDataSourceType=" + cardDataSourceType +
                ", groupID='" + groupID + '\'' +
                ", mIsCreateChallenge=" + mIsCreateChallenge +
                ", mIsParseExtra=" + mIsParseExtra +
                '}';
    }
}
