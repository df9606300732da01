// Stand-in for the app framework's shape drawable builder (androidx.arch, not AndroidX).
package androidx.arch.ui.drawables.builder;

import android.graphics.drawable.GradientDrawable;

public final class ShapeDrawableBuilder {

    private int solidColor;
    private float radius;
    private int shapeType = GradientDrawable.RECTANGLE;

    public static ShapeDrawableBuilder newBuilder() {
        return new ShapeDrawableBuilder();
    }

    public ShapeDrawableBuilder solidColor(int color) {
        this.solidColor = color;
        return this;
    }

    public ShapeDrawableBuilder radius(float radius) {
        this.radius = radius;
        return this;
    }

    /** One of GradientDrawable's RECTANGLE, OVAL, LINE, RING. */
    public ShapeDrawableBuilder shapeType(int shapeType) {
        this.shapeType = shapeType;
        return this;
    }

    public GradientDrawable build() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(shapeType);
        drawable.setColor(solidColor);
        drawable.setCornerRadius(radius);
        return drawable;
    }
}
