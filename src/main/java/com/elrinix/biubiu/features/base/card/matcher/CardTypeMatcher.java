/*
 * Maps an entity's item type and style type to a global card type. registerType stores each card
 * type under an "itemType_styleType" key and also under the bare itemType key. findMatchedType
 * tries the combined key first and falls back to the bare key. It then passes the result through
 * the interceptors in the order they were added and writes the final type back into the entity.
 * Types and interceptors must be registered before matching for them to take effect.
 */
package com.elrinix.biubiu.features.base.card.matcher;

import com.elrinix.biubiu.features.base.card.datasource.CardEntity;
import com.elrinix.xlib.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class CardTypeMatcher implements ICardTypeMatcher {
    public interface Interceptor {
        /**
         * Gets the type chosen so far and returns the type to use instead; returning INVALID ends
         * the chain.
         */
        int onInterceptMatch(int matchedType, CardEntity entityData);
    }

    /**
     * Created on the first addInterceptor call, so it stays null until then and matching skips the
     * interceptor step.
     */
    private List<Interceptor> interceptors;

    private Map<String, Integer> typeMap = new HashMap<>();

    public final void addInterceptor(Interceptor interceptor) {
        if (interceptors == null) {
            interceptors = new ArrayList<>();
        }
        interceptors.add(interceptor);
    }

    /**
     * 向全局注册类型源头
     */
    public final void registerType(int itemType, int styleType, int cardType) {
        String key = itemType + "_" + styleType;
        typeMap.put(key, cardType);

        // 只处理itemType的具体类型一致，styleType不同的情况
        // 优先从组合辞职key里面查找，没结果在查找只有itemType的key
        String itemKey = String.valueOf(itemType);
        // Each later registration with the same itemType overwrites this key, so the fallback
        // gives the most recent card type. Example: after (622,0,4) then (622,1,3), an entity with
        // 622 and style 5 gets 3.
        typeMap.put(itemKey, cardType);
    }

    @Override
    public final int findMatchedType(CardEntity entityData) {
        int matchedType = TypeDef.CardType.INVALID;
        if (entityData != null) {
            String typeKey = entityData.getItemType() + "_" + entityData.getStyleType();
            if (!typeMap.containsKey(typeKey)) {
                typeKey = entityData.getItemType() + "";
            }

            if (typeMap.containsKey(typeKey)) {
                matchedType = typeMap.get(typeKey);
            } else {
                matchedType = TypeDef.CardType.INVALID;
            }

            Logger.debug("CardTypeMatcher",
                "findMatchedType, before intercept, key:" + typeKey + ", cardType:" + matchedType);
            if (interceptors != null) {
                for (Interceptor interceptor : interceptors) {
                    matchedType = interceptor.onInterceptMatch(matchedType, entityData);
                    // Once any interceptor returns INVALID, the interceptors after it are not
                    // asked.
                    if (matchedType == TypeDef.CardType.INVALID) {
                        break;
                    }
                }
            }
            Logger.debug("CardTypeMatcher",
                "findMatchedType, after intercept, key:" + typeKey + ", cardType:" + matchedType);

            // INVALID is also written back, so the entity always records the outcome of the last
            // match.
            entityData.setCardType(matchedType);
        }
        return matchedType;
    }
}
