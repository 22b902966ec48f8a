/*
 * Float-valued Property whose final set unboxes into the abstract setValue(float); passing a null
 * Float throws NullPointerException when it is unboxed.
 */
package com.britevia.amazer.common.rotatesprite;

import android.util.Property;

public abstract class FloatProperty<T> extends Property<T, Float> {

    public FloatProperty(String name) {
        super(Float.class, name);
    }

    @Override
    public final void set(T object, Float value) {
        setValue(object, value);
    }

    public abstract void setValue(T object, float value);
}
