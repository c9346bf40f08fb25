/*
 * Builds a view background in two stages. A RectangleBuilder or CircleBuilder collects fill
 * colour, stroke colour and stroke width, and the rectangle builder also collects per-corner
 * radii. Its build() turns these into a GradientDrawable through the shared shape() helper and
 * wraps it in a ViewBuilder. That ViewBuilder then takes the target view and an alpha, and its own
 * build() applies them, so both build() calls are needed before anything changes on screen.
 */
package com.elneza.awakening.widget;

import android.graphics.drawable.GradientDrawable;
import android.view.View;

/**
 * Builds a rounded-rectangle or circle GradientDrawable and sets it as a view's background:
 * {@code XBuilder.create()...build().target(view).alpha(a).build()}. Sizes and radii are in px.
 */
public class AwakeningView {

    /**
     * Fields start at 0, so an unconfigured rectangle has square corners, a transparent fill and a
     * zero-width stroke.
     */
    public static class RectangleBuilder {
        private int fillColor;
        private int strokeColor;
        private int strokeSize;
        /**
         * Eight values in the order GradientDrawable.setCornerRadii expects: an x and a y radius
         * for top-left, top-right, bottom-right and bottom-left. Corner k owns indices 2k and
         * 2k+1.
         */
        private final float[] radii = new float[8];

        public static RectangleBuilder create() {
            return new RectangleBuilder();
        }

        public RectangleBuilder fillColor(int color) {
            fillColor = color;
            return this;
        }

        public RectangleBuilder strokeColor(int color) {
            strokeColor = color;
            return this;
        }

        public RectangleBuilder strokeSize(int size) {
            strokeSize = size;
            return this;
        }

        /**
         * Goes through the four single-corner methods, so connerAll(8f) leaves all eight entries
         * at 8.
         */
        public RectangleBuilder connerAll(float radius) {
            return connerLeftTop(radius).connerRightTop(radius).connerRightBottom(radius).connerLeftBottom(radius);
        }

        public RectangleBuilder connerLeftTop(float radius) {
            return corner(0, radius);
        }

        public RectangleBuilder connerRightTop(float radius) {
            return corner(2, radius);
        }

        public RectangleBuilder connerRightBottom(float radius) {
            return corner(4, radius);
        }

        public RectangleBuilder connerLeftBottom(float radius) {
            return corner(6, radius);
        }

        /**
         * Writes the same value to a corner's x and y radius, so every corner is a circular arc.
         * The index must be 0, 2, 4 or 6, or it overwrites the neighbouring corner or runs past
         * the array.
         */
        private RectangleBuilder corner(int index, float radius) {
            radii[index] = radius;
            radii[index + 1] = radius;
            return this;
        }

        public ViewBuilder build() {
            GradientDrawable drawable = shape(GradientDrawable.RECTANGLE, fillColor, strokeColor, strokeSize);
            // Hands the drawable a copy, so corner calls made on this builder after build() write
            // only to the builder's array, not to the one an earlier drawable received.
            drawable.setCornerRadii(radii.clone());
            return new ViewBuilder(drawable);
        }
    }

    /**
     * Same fill and stroke settings as the rectangle builder but no radii.
     */
    public static class CircleBuilder {
        private int fillColor;
        private int strokeColor;
        private int strokeSize;

        public static CircleBuilder create() {
            return new CircleBuilder();
        }

        public CircleBuilder fillColor(int color) {
            fillColor = color;
            return this;
        }

        public CircleBuilder strokeColor(int color) {
            strokeColor = color;
            return this;
        }

        public CircleBuilder strokeSize(int size) {
            strokeSize = size;
            return this;
        }

        public ViewBuilder build() {
            // OVAL fills the view's bounds, so the shape is a true circle only on a view with
            // equal width and height.
            return new ViewBuilder(shape(GradientDrawable.OVAL, fillColor, strokeColor, strokeSize));
        }
    }

    /** Puts the built drawable, with its alpha (0..255), on the target view. */
    public static class ViewBuilder {
        private final GradientDrawable drawable;
        private View target;
        /**
         * Fully opaque; used when alpha() is never called.
         */
        private int alpha = 255;

        ViewBuilder(GradientDrawable drawable) {
            this.drawable = drawable;
        }

        public ViewBuilder target(View view) {
            target = view;
            return this;
        }

        public ViewBuilder alpha(int alpha) {
            this.alpha = alpha;
            return this;
        }

        /**
         * target() must have been called first, because target starts null and is dereferenced
         * here.
         */
        public void build() {
            drawable.setAlpha(alpha);
            target.setBackground(drawable);
        }
    }

    /**
     * Shared by both shape builders. Unset colours are 0, which as an ARGB int is fully
     * transparent.
     */
    private static GradientDrawable shape(int shape, int fillColor, int strokeColor, int strokeSize) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(shape);
        drawable.setColor(fillColor);
        drawable.setStroke(strokeSize, strokeColor);
        return drawable;
    }
}
