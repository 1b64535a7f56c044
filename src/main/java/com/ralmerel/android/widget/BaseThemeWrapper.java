/*
 * Base for views clipped to a path. It reads a corner size from XML, and on each clip-path request
 * converts that size to pixels and hands the view's bounds and that radius to the subclass's
 * generatePath.
 */
package com.ralmerel.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import io.github.florent37.shapeofview.ShapeOfView;
import io.github.florent37.shapeofview.manager.ClipPathManager;
import com.ralmerel.android.R;
import com.ralmerel.android.util.UiUtils;

public abstract class BaseThemeWrapper extends ShapeOfView {

    /**
     * Reused for every clip-path request instead of allocating a new rect each time.
     */
    private final RectF rectF = new RectF();

    protected float cornerSize = 0.0f;

    public BaseThemeWrapper(Context context) {
        super(context);
        init(context, null);
    }

    public BaseThemeWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public BaseThemeWrapper(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Called from every constructor after super; subclasses override it to set a default
     * cornerSize before calling up, and an XML value then replaces that default.
     */
    protected void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs,
                    R.styleable.ThemeWrapperView);

            cornerSize = a.getFloat(R.styleable.ThemeWrapperView_wrapperCornerSize, cornerSize);
            a.recycle();
        }

        super.setClipPathCreator(new ClipPathManager.ClipPathCreator() {
            @Override
            public Path createClipPath(int width, int height) {
                rectF.set(0, 0, width, height);

                // Values below 1 are a fraction of the height, otherwise a size in dp
                int corner = (int) BaseThemeWrapper.this.cornerSize;
                if (BaseThemeWrapper.this.cornerSize < 1) {
                    corner = (int) (height * BaseThemeWrapper.this.cornerSize);
                } else {
                    corner = UiUtils.dpToPx(corner);
                }
                return generatePath(rectF, corner);
            }

            @Override
            public boolean requiresBitmap() {
                return false;
            }
        });
    }

    protected abstract Path generatePath(RectF rect, int corner);
}
