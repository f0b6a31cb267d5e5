package com.uc.base.wa;

import com.uc.base.wa.cache.ListenerRegistry;
import com.uc.base.wa.cache.WaOperStrategyInterface;

import java.util.HashMap;

/**
 * Supplies the data of records: values by key, the keys for the head and the body (through the
 * strategy methods), and protocol fields.
 */
public interface IWaItem extends WaOperStrategyInterface {
    String getData(String key);

    void onFillProtocolBodyData(IWaProtocolHelper helper, HashMap<String, String> src, String appName);

    interface IWaProtocolHelper {
        void buildPv(HashMap<String, String> pv);

        void buildEv(HashMap<String, String> ev);

        void buildSt(HashMap<String, String> st);

        void buildAssigned(HashMap<String, String> assigned, String logType);
    }

    /**
     * The item registered with WaEntry.registerItemListener, or an empty one before that.
     */
    final class DefaultItem {
        private static final IWaItem EMPTY = new WaEntry.DefaultWaItem() {
            @Override
            public String getData(String key) {
                return null;
            }

            @Override
            public void initHeadOperationsStrategy(HashMap<String, Integer> map) {
            }

            @Override
            public void initBodyOperationsStrategy(HashMap<String, Integer> map) {
            }
        };

        private DefaultItem() {
        }

        public static IWaItem get() {
            IWaItem item = ListenerRegistry.getItem();
            return item != null ? item : EMPTY;
        }
    }
}
