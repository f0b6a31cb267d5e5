package com.uc.lux.api;

import java.util.Map;

/**
 * One log record as a backend receives it through ILux.commit.
 */
public interface ILuxBuilder {
	Map<String, String> getStatMap();

	Map<String, String> getNonStatMap();

	String getType();

	Object getPageObject();

	String getArg1();

	String getArg2();

	String getArg3();

	int getPriority();

	String getCategory();

	String getAction();

	int getMethod();

	boolean isRealTime();

	boolean isNotSkip();

	String getAggType();

	String[] getSystemKeys();

	Map<String, Long> getSumAggMap();

	int getEventId();

	LuxResponseListener getListener();

	IRealtimeStatCallback getRealtimeStatCallback();

	Map<String, String> getUTGlobalProperties();

	Map<String, Double> getUTMeasureProperties();

	String getLt();

	void setLt(String lt);
}
