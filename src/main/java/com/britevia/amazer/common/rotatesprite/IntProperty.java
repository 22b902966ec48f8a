/*
 * Integer-valued Property whose final set unboxes into the abstract setValue(int); passing a null
 * Integer throws NullPointerException when it is unboxed.
 */
package com.britevia.amazer.common.rotatesprite;

import android.util.Property;

public abstract class IntProperty<T> extends Property<T, Integer> {

    public IntProperty(String name) {
        super(Integer.class, name);
    }

    @Override
    public final void set(T object, Integer value) {
        setValue(object, value);
    }

    public abstract void setValue(T object, int value);
}
