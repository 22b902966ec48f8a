/*
 * Collects keyframe tables, one per animated property, and build turns each table into a
 * PropertyValuesHolder and combines them into one ObjectAnimator on the target. Tables live in a
 * map keyed by property name, so adding frames for a property a second time replaces its earlier
 * table. Duration, repeat count and interpolator are held in fields and applied only inside build,
 * so the setters must run before it. Each build call makes a new animator from the current state.
 */
package com.britevia.amazer.common.rotatesprite;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.util.Property;
import android.view.animation.Interpolator;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class SpriteAnimatorBuilder {

    /**
     * Keyed by Property.getName(). Because this is a HashMap, the order of holders in the built
     * animator follows hashing, not the order in which frames were added.
     */
    private Map<String, FrameData> frameDataMap;

    private SpriteTarget target;

    /**
     * Built animators repeat forever unless changed. The duration below is in milliseconds.
     */
    private int repeatCount = ValueAnimator.INFINITE;
    private Interpolator interpolator;
    private long duration = 2000;

    /**
     * Index of the frame that build moves to fraction 0. With the value 0, frames keep their given
     * order and fractions.
     */
    private int frameOffset = 0;

    /**
     * Guards the parallel-array rule that fractions[k] is the time of values[k]; for example, 3
     * fractions with 4 values throw IllegalStateException.
     */
    private void checkLengths(int fractionLength, int valuesLength) {
        if (fractionLength != valuesLength) {
            throw new IllegalStateException(String.format(Locale.getDefault(),
                    "The fractions.length must equal values.length, fraction.length[%d], values.length[%d]",
                    fractionLength, valuesLength));
        }
    }

    public SpriteAnimatorBuilder(SpriteTarget target) {
        frameDataMap = new HashMap<>();
        this.target = target;
    }

    /**
     * Every table added here is wrapped as IntFrameData, so build creates int keyframes for it.
     * The length check runs before the map is touched.
     */
    private void addFrameData(float[] fractions, Property property, Integer[] values) {
        checkLengths(fractions.length, values.length);
        frameDataMap.put(property.getName(), new IntFrameData(fractions, property, values));
    }

    /**
     * Parallel arrays for one property: fractions gives the animation fraction of each entry in
     * values.
     */
    class FrameData<T> {

        float[] fractions;
        Property property;
        T[] values;

        public FrameData(float[] fractions, Property property, T[] values) {
            this.fractions = fractions;
            this.property = property;
            this.values = values;
        }
    }

    class IntFrameData extends FrameData<Integer> {

        public IntFrameData(float[] fractions, Property property, Integer[] values) {
            super(fractions, property, values);
        }
    }

    class FloatFrameData extends FrameData<Float> {

        public FloatFrameData(float[] fractions, Property property, Float[] values) {
            super(fractions, property, values);
        }
    }


    public ObjectAnimator build() {
        PropertyValuesHolder[] holders = new PropertyValuesHolder[frameDataMap.size()];
        int i = 0;
        for (Map.Entry<String, FrameData> entry : frameDataMap.entrySet()) {
            FrameData frameData = entry.getValue();

            float[] fractions = frameData.fractions;
            Keyframe[] keyframes = new Keyframe[fractions.length];

            // An empty fractions array throws ArrayIndexOutOfBoundsException here. Frames are
            // rotated so that fractions[frameOffset] becomes fraction 0.
            float fractionOffset = fractions[frameOffset];
            // Runs once per value. valueIndex wraps with the modulo, so with 3 values and
            // frameOffset 1 the values come out in the order 1, 2, 0.
            for (int j = frameOffset; j < frameOffset + frameData.values.length; ++j) {
                int keyframeIndex = j - frameOffset;
                int valueIndex = j % frameData.values.length;
                float fraction = fractions[valueIndex] - fractionOffset;
                // frames before the offset wrap around to the end
                if (fraction < 0f) {
                    // For example, with an offset fraction of 0.5 and fractions ending at 1.0, a
                    // frame at 0.25 gives -0.25 and moves to 0.75.
                    fraction += fractions[fractions.length - 1];
                }

                // The subclass picks the keyframe type. The int and float casts unbox, so a null
                // entry in values throws NullPointerException.
                if (frameData instanceof IntFrameData) {
                    keyframes[keyframeIndex] = Keyframe.ofInt(fraction, (int) frameData.values[valueIndex]);
                } else if (frameData instanceof FloatFrameData) {
                    keyframes[keyframeIndex] = Keyframe.ofFloat(fraction, (float) frameData.values[valueIndex]);
                } else {
                    keyframes[keyframeIndex] = Keyframe.ofObject(fraction, frameData.values[valueIndex]);
                }
            }

            holders[i++] = PropertyValuesHolder.ofKeyframe(frameData.property, keyframes);
        }
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(target, holders);
        animator.setDuration(duration);
        animator.setRepeatCount(repeatCount);
        // interpolator stays null unless set, and ObjectAnimator treats a null interpolator as
        // linear.
        animator.setInterpolator(interpolator);
        return animator;
    }

    public SpriteAnimatorBuilder setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public SpriteAnimatorBuilder setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
        return this;
    }

    public SpriteAnimatorBuilder setInterpolatorFromFloats(float... f) {
        setInterpolator(InterpolatorFactory.create(f));
        return this;
    }

    public SpriteAnimatorBuilder addFramesForFirstProperty(float[] fractions, Integer... values) {
        addFrameData(fractions, SpriteTarget.FIRST_FRAME_PROPERTY, values);
        return this;
    }

    public SpriteAnimatorBuilder addFramesForSecondProperty(float[] fractions, Integer... values) {
        addFrameData(fractions, SpriteTarget.SECOND_FRAME_PROPERTY, values);
        return this;
    }
}
