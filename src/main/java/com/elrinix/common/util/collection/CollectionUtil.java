package com.elrinix.common.util.collection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 * 集合工具
 *
 */
public final class CollectionUtil {

    /**
     * 将数组转换为List并返回
     *
     * @param elements 数组元素
     * @param <E>      List元素类型
     * @return List
     */
    public static <E> List<E> listOf(E... elements) {
        // Always returns a new mutable ArrayList: a null array gives an empty list, and null
        // elements are kept.
        ArrayList<E> list = new ArrayList<>();

        if (elements != null) {
            for (E e : elements) {
                list.add(e);
            }
        }

        return list;
    }

    /**
     * 获取List第一个元素
     *
     * @param list list
     * @param <T>  元素类型
     * @return 第一个元素, 若List为空则返回null
     */
    public static <T> T getFirst(final List<T> list) {
        // Returns null both for a null or empty list and when the first element itself is null.
        return isCollectionEmpty(list) ? null : list.get(0);
    }

    /**
     * 获取List最后一个元素
     *
     * @param list list
     * @param <T>  元素类型
     * @return 最后一个元素, 若List为空则返回null
     */
    public static <T> T getLast(final List<T> list) {
        return isCollectionEmpty(list) ? null : list.get(list.size() - 1);
    }

    /**
     * 返回集合大小, 若collection为空返回0
     *
     * @param collection 集合
     * @return 返回集合大小, 若collection为空返回0
     */
    public static int sizeOf(final Collection<?> collection) {
        return isCollectionEmpty(collection) ? 0 : collection.size();
    }

    /**
     * 元素数组是否为空(null或大小为0)
     *
     * @param array 待检测数组
     * @param <T>   数组中元素的数据类型
     * @return 若array为空则返回true
     */
    public static <T> boolean isArrayEmpty(final T[] array) {
        return array == null || array.length == 0;
    }

    /**
     * 集合是否为空(null或大小为0)
     *
     * @param collection 待检测集合
     * @return 若collection为空则返回true
     */
    public static boolean isCollectionEmpty(final Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * <p>filter list</p>
     *
     * @param list      list
     * @param predicate predicate
     * @param <T>       <T>
     * @return return null if list or predicate or some param is invalid, else filtered list
     */
    public static <T> List<T> filter(List<? extends T> list, Predicate<T> predicate) {
        // Returns null, not an empty list, when list or predicate is null. When nothing matches it
        // returns an empty list.
        List<T> target = null;
        if (list != null && predicate != null) {
            target = new ArrayList<>();
            for (T t : list) {
                if (predicate.evaluate(t)) {
                    target.add(t);
                }
            }
        }

        return target;
    }

    /**
     * <p>
     * remove all elements that predicate.evaluate returns true<br/>
     * WARNING: LinkedList will invoke it.listIterator(index) if invoke list.get(index), be carefully.</p>
     *
     * @param list      <T>
     * @param predicate <T>
     * @return removed count
     */
    public static <T> int removeAllMatching(List<T> list, Predicate<T> predicate) {
        int removed = 0;

        // Each branch calls the predicate once per element, in list order.
        if (list instanceof ArrayList) {
            ArrayList<T> tmpList = (ArrayList<T>) list;

            if (tmpList != null && tmpList.isEmpty() == false) {
                // Compacts in place in one pass. The read iterator visits every element, and the
                // write iterator overwrites the front slots with the kept ones. Example: [1,2,3,4]
                // removing evens gives [1,3,3,4], then the tail [2,4) is cleared to [1,3].
                ListIterator<T> iterator = tmpList.listIterator(); // read
                ListIterator<T> iterator2 = tmpList.listIterator(); // write

                while (iterator.hasNext()) {
                    T elem = iterator.next();
                    if (predicate.evaluate(elem) == false) {
                        iterator2.next();
                        iterator2.set(elem);
                        // Until the tail is cleared, this counts kept elements, not removed ones.
                        removed++;
                    }
                }

                int size = tmpList.size();
                if (removed != size) {
                    tmpList.subList(removed, size).clear();
                }

                // Converts the kept count into the removed count: 4 - 2 = 2 in the example above.
                removed = size - removed;
            }
        } else if (list instanceof LinkedList) {
            LinkedList<T> tmpList = (LinkedList<T>) list;
            if (tmpList != null && tmpList.isEmpty() == false) {
                // The iterator's remove unlinks each node in place without index lookups.
                Iterator<T> it = tmpList.iterator();
                while (it.hasNext()) {
                    T val = it.next();
                    if (predicate.evaluate(val)) {
                        removed++;
                        it.remove();
                    }
                }
            }
        } else if (list != null) {
            // Removal here goes by equals, and the returned count is the number of matched
            // elements.
            List<T> needRemove = filter(list, predicate);
            boolean ret = list.removeAll(needRemove);
            if (ret) {
                removed = needRemove.size();
            }
        }

        return removed;
    }

    /**
     * 将集合中元素的类型从S转换为D
     *
     * @param src            源list
     * @param elementConvert 转换器
     * @param acceptNull     若转换后的元素为null则加入null到结果集合中, 否则丢弃
     * @param <S>            源list元素类型
     * @param <D>            目标类型
     * @return 目标list
     */
    public static <S, D> List<D> convertAll(final Collection<S> src, final ElementConverter<S, D> elementConvert,
            boolean acceptNull) {
        List<D> dest;
        // A null or empty source yields Collections.emptyList(), which is immutable, while any
        // other source yields a mutable ArrayList. Callers must not add to the result unless they
        // know which case they got.
        if (isCollectionEmpty(src)) {
            dest = Collections.<D>emptyList();
        } else {
            dest = new ArrayList<>(src.size());

            for (S element : src) {
                D ele = elementConvert.convert(element);
                if (ele != null || acceptNull) {
                    dest.add(ele);
                }
            }
        }
        return dest;
    }

    /**
     * A null or empty collection is a no-op, and the visitor is never called.
     */
    public static <E> void walkList(Collection<E> collect, ListVisitor<E> visitor) {
        if (!isCollectionEmpty(collect)) {
            for (E elem : collect) {
                visitor.walk(elem);
            }
        }
    }

    /**
     * A null or empty map is a no-op, and the visitor is never called.
     */
    public static <K, V> void walkMap(Map<K, V> map, MapVisitor<K, V> visitor) {
        if (!isMapEmpty(map)) {
            for (Map.Entry<K, V> entry : map.entrySet()) {
                visitor.walk(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * 集合元素转换器
     *
     * @param <S> 源元素类型
     * @param <D> 转换目标元素类型
     */
    public interface ElementConverter<S, D> {
        /**
         * 转换元素类型
         *
         * @param src 源元素对象
         * @return 目标元素对象
         */
        D convert(S src);
    }

    public interface ListVisitor<E> {
        void walk(E elem);
    }

    public interface MapVisitor<K, V> {
        void walk(K key, V value);
    }

    /**
     * 映射元素生成Map key
     *
     * @param <K> Map key的类型
     * @param <V> Map value的类型
     */
    public interface MapKeyGenerator<K, V> {
        /**
         * 根据Map value得到其在Map中的key值
         *
         * @param v map value
         * @return map key
         */
        K getKey(V v);
    }

    public static <K, V> boolean isMapEmpty(Map<K, V> map) {
        return map == null || map.isEmpty();
    }
}
