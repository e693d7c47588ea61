/*
 * Builds a runtime ParameterizedType for List<elementType> from a Class, with List as the raw type
 * and the class as its sole type argument.
 */
package com.qy.kktv.home.utils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

public class ListType implements ParameterizedType {
    Class elementType;

    public ListType(Class elementType) {
        this.elementType = elementType;
    }

    @Override
    public Type[] getActualTypeArguments() {
        return new Type[]{elementType};
    }

    @Override
    public Type getRawType() {
        return List.class;
    }

    @Override
    public Type getOwnerType() {
        // This is null because List is a top-level type.
        return null;
    }
}
