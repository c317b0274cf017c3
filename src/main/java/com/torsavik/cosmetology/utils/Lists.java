/*
 * A chainable wrapper around a List. Mutators return this, and most reads treat a null list like
 * an empty one. The List factory wraps the caller's list itself, so changes show through both
 * ways. The Collection factory copies into a new ArrayList. The varargs factory wraps
 * Arrays.asList, which is fixed-size, so add and remove on it throw UnsupportedOperationException.
 */
package com.torsavik.cosmetology.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class Lists<T> {


    private List<T> mList;

    public Lists(List<T> mList) {
        this.mList = mList;
    }

    public static <T> Lists<T> newInstance(List<T> list) {
        return new Lists<>(list);
    }

    public static <T> Lists<T> newInstance(Collection<T> list) {
        return new Lists<>(new ArrayList<T>(list));
    }

    public static <T> Lists<T> newInstance() {
        return new Lists<>(new ArrayList<T>());
    }

    @SafeVarargs
    public static <T> Lists<T> newInstance(T... list) {
        return new Lists<>(Arrays.asList(list));
    }

    public Lists<T> add(T object) {
        // Mutators call mList directly, so on a wrapped null list they throw NullPointerException.
        mList.add(object);
        return this;
    }

    public Lists<T> add(int index, T object) {
        mList.add(index, object);
        return this;
    }

    public Lists<T> addAll(Collection<T> list) {
        mList.addAll(list);
        return this;
    }

    public Lists<T> addAll(int index, Collection<T> list) {
        mList.addAll(index, list);
        return this;
    }

    public boolean contains(T object) {
        if (isEmpty()) {
            return false;
        }
        return mList.contains(object);
    }

    public Lists<T> each(ListEach<T> each) {
        int index = 0;
        // Size is re-read on every pass, so a callback that shrinks the list ends the walk at the
        // new size.
        while (isNotEmpty() && index < mList.size()) {
            each.each(index, mList.get(index));
            index++;
        }
        return this;
    }

    public Lists<T> filter(ListFilter<T> filter) {
        // An empty or null list returns this same instance. Otherwise the result is a new
        // ArrayList-backed Lists holding only the matches.
        if (isEmpty()) {
            return this;
        }

        Lists<T> lists = Lists.newInstance();
        for (int index = 0; index < mList.size(); index++) {
            T object = mList.get(index);
            if (filter.filter(index, object)) {
                lists.add(object);
            }
        }

        return lists;
    }

    public T get(int index) {
        return mList.get(index);
    }

    public ArrayList<T> getArrayList() {
        // Returns a copy, unlike getList, which hands out the backing list itself.
        return new ArrayList<>(mList);
    }

    public List<T> getList() {
        return mList;
    }

    public T getOr(int index, T defaultValue) {
        // An index out of range and a stored null both yield defaultValue. For [a, null], getOr(1,
        // x) returns x.
        T value = safeGet(index);
        if (value == null) {
            return defaultValue;
        } else {
            return value;
        }
    }

    public int indexOf(T object) {
        if (isNotEmpty()) {
            return mList.indexOf(object);
        }
        return -1;
    }

    public boolean isEmpty() {
        return mList == null || mList.isEmpty();
    }

    public boolean isNotEmpty() {
        return !isEmpty();
    }

    public boolean isNull() {
        return mList == null;
    }

    public int lastIndexOf(T object) {
        if (isNotEmpty()) {
            return mList.lastIndexOf(object);
        }
        return -1;
    }

    /**
     * Builds a new list element by element. For [1, 2] with (i, e) -> e * 10, the result is [10,
     * 20].
     */
    public <K> Lists<K> map(ListMap<T, K> map) {
        int index = 0;
        Lists<K> lists = Lists.newInstance();
        while (isNotEmpty() && index < mList.size()) {
            lists.add(map.map(index, mList.get(index)));
            index++;
        }
        return lists;
    }

    public Lists<T> remove(T object) {
        // For a Lists of Integer, remove(2) with an int literal resolves to the remove(int)
        // overload and removes by index, not by value.
        mList.remove(object);
        return this;
    }

    public Lists<T> remove(int index) {
        mList.remove(index);
        return this;
    }

    public T safeGet(int position) {
        // Bounds are checked against size(), which is 0 for a null list, so this returns null
        // instead of throwing.
        if (position >= 0 && position < size()) {
            return this.get(position);
        } else {
            return null;
        }
    }

    public Lists<T> set(int location, T object) {
        mList.set(location, object);
        return this;
    }

    public int size() {
        if (isEmpty()) {
            return 0;
        }
        return mList.size();
    }

    public interface ListEach<T> {
        void each(int index, T element);
    }

    public interface ListFilter<T> {
        boolean filter(int index, T element);
    }

    public interface ListMap<T, K> {
        K map(int index, T element);
    }
}
