/*
 * Mutable holder for one log event, passed to ILux.commit and read through the ILuxBuilder
 * getters. Values are set through non-static inner classes whose constructors or methods write the
 * enclosing builder's fields (created as builder.new TypeBuilder(...)), plus the static setAggType
 * and setLt. Getters return the builder's own maps, so changes callers make to them are seen by
 * every later reader.
 */
package com.uc.lux.impl;

import com.uc.lux.api.ILuxBuilder;
import com.uc.lux.api.IRealtimeStatCallback;
import com.uc.lux.api.LuxResponseListener;

import java.util.HashMap;
import java.util.Map;

public final class LuxBuilder implements ILuxBuilder {
    /* Meaning: 日志类型，会根据不同的类型采用不同的实现的方式
     */
    private String type;
    /* Meaning: 日志收集的页面
     */
    private Object pageObject;
    /* Meaning: 事件ID
     */
    private int eventId;
    private String arg1;
    private String arg2;
    private String arg3;
    /* Meaning: 优先级
     */
    private int priority;
    /* Meaning: 埋点category
     */
    private String category;

    /* Meaning:埋点action
     */
    private String action;

    /* Meaning: 埋点方法
     */
    private int method;
    /* Meaning: 实时数据标记
     */
    private boolean realTime;
    /* Meaning: 不可跳过
     */
    private boolean notSkip;
    /* Meaning: 指定统计字段的聚合类型
     */
    private String aggType;
    /* Meaning: 统计字段
     */
    private Map<String, String> statMap;
    /* Meaning: 不需要聚合统计的字段
     */
    private Map<String, String> nonStatMap;
    /* Meaning: 保持Aggtype中定义为sum值型的原始值
     */
    private Map<String, Long> sumAggMap;
    /* Meaning: 交给ut作为系统字段进行预处理的key
     */
    private String[] systemKeys;
    /* Meaning: ut全局属性
     */
    private Map<String, String> utGlobalProperties;
    /* Meaning: ut专用属性，用于保存数值
     */
    private Map<String, Double> utMeasureProperties;

    /**
     * Same as calling the public constructor; all four maps start empty.
     */
    public static LuxBuilder create() {
        return new LuxBuilder();
    }

    // 设置聚合类型并返回该值
    public static String setAggType(LuxBuilder builder, String aggType) {
        builder.aggType = aggType;
        return aggType;
    }

    /**
     * Only these four maps are created here. Apart from type, category, action, priority,
     * realTime, aggType, lt and statMap entries, no field is assigned anywhere in this class, so
     * the others keep Java defaults (null, 0 or false).
     */
    public LuxBuilder(){
        this.statMap = new HashMap<String, String>();
        this.nonStatMap = new HashMap<String, String>();
        this.sumAggMap = new HashMap<String, Long>();
        this.utGlobalProperties = new HashMap<String, String>();
    }
    
    @Override
    public final Map<String, String> getStatMap() {
        return statMap;
    }

    @Override
    public final Map<String, String> getNonStatMap() {
        return nonStatMap;
    }

    @Override
    public final String getType() {
        return type;
    }

    @Override
    public final Object getPageObject() {
        return pageObject;
    }

    @Override
    public final String getArg1() {
        return arg1;
    }

    @Override
    public final String getArg2() {
        return arg2;
    }

    @Override
    public final String getArg3() {
        return arg3;
    }

    @Override
    public final int getPriority() {
        return priority;
    }

    @Override
    public final String getCategory() {
        return category;
    }

    @Override
    public final String getAction() {
        return action;
    }

    @Override
    public final int getMethod() {
        return method;
    }

    @Override
    public final boolean isRealTime() {
        return realTime;
    }

    @Override
    public final boolean isNotSkip() {
        return notSkip;
    }

    @Override
    public final String getAggType() {
        return aggType;
    }

    @Override
    public final String[] getSystemKeys() {
        return systemKeys;
    }

    @Override
    public final Map<String, Long> getSumAggMap() {
        return sumAggMap;
    }

    @Override
    public final int getEventId() {
        return eventId;
    }

    /* Meaning: 结果回调
     */
    private LuxResponseListener listener;

    @Override
    public final LuxResponseListener getListener() {
        return listener;
    }

    /* Meaning: 当需要从页面拿到实时数据的时候，调用其回调接口
     */
    private IRealtimeStatCallback realtimeStatCallback;

    @Override
    public final IRealtimeStatCallback getRealtimeStatCallback() {
        return realtimeStatCallback;
    }

    @Override
    public final Map<String, String> getUTGlobalProperties() {
        return utGlobalProperties;
    }

    @Override
    public final Map<String, Double> getUTMeasureProperties() {
        return utMeasureProperties;
    }

    // lt 字段
    private String lt;

    @Override
    public final String getLt() {
        return lt;
    }

    @Override
    public final void setLt(String lt) {
        this.lt = lt;
    }

    /**
     * Inner (non-static), so every subclass instance is bound to exactly one enclosing builder.
     */
    public class BaseBuilder {

    }

    public class StatMapBuilder extends BaseBuilder {
        /**
         * Puts into the enclosing builder's statMap; a repeated statName overwrites the earlier
         * value.
         */
        public StatMapBuilder addStat(String statName, String value) {
            statMap.put(statName, value);
            return this;
        }
    }

    public class ChainedStatBuilder extends StatMapBuilder {

        /**
         * Delegates to addStatDirect; the declared return type stays StatMapBuilder, while
         * addStatDirect returns ChainedStatBuilder for chaining.
         */
        @Override
        public final StatMapBuilder addStat(String statName, String value) {
            return addStatDirect(statName, value);
        }

        public final ChainedStatBuilder addStatDirect(String statName, String value) {
            // super.addStat is needed here; calling addStat would route back to addStatDirect and
            // recurse without end.
            super.addStat(statName, value);
            return this;
        }
    }
    
    /**
     * These constructors set a field of the enclosing builder. Creating the object
     * is itself the assignment.
     */
    public final class TypeBuilder {

        /**
         * Example: builder.new TypeBuilder("ut") leaves getType() returning "ut".
         */
        public TypeBuilder(String name) {
            type = name;
        }

    }
    
    public final class CategoryBuilder {
        public CategoryBuilder(String categoryInput) {
            category = categoryInput;
        }
    }
    
    public final class ActionBuilder {

        public ActionBuilder(String actionInput) {
            action = actionInput;
        }
    }

    public final class PriorityBuilder extends ChainedStatBuilder {
        /**
         * Always sets priority to 3; no constructor takes another value, and the inherited addStat
         * still writes to the same builder.
         */
        public PriorityBuilder() {
            priority = 3;
        }
    }
    
    public final class RealTimeBuilder extends ChainedStatBuilder {
        /**
         * Sets realTime; the inherited addStat can then add stats to the same builder.
         */
        public RealTimeBuilder(boolean value) {
            realTime = value;
        }
    }
    
}
