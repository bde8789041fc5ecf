/*
 * VectorChildFinder stand-in (com.devs.vectorchildfinder): VectorDrawableCompat reads a <vector> drawable
 * resource (groups with their transforms, paths with fill and stroke) and draws it; getTargetByName gives the
 * named path as a VFullPath whose fill colour can be read and changed, which changes what is drawn.
 */
package com.devs.vectorchildfinder;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Xml;

import androidx.core.graphics.PathParser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * No tint is applied, since Drawable's tint setters do nothing unless overridden, whereas the
 * library's VectorDrawableCompat draws with its tint.
 */
public class VectorDrawableCompat extends android.graphics.drawable.Drawable {
    private static final int[] VECTOR_ATTRS = sorted(android.R.attr.width, android.R.attr.height,
            android.R.attr.viewportWidth, android.R.attr.viewportHeight, android.R.attr.alpha);
    private static final int[] GROUP_ATTRS = sorted(android.R.attr.rotation, android.R.attr.pivotX,
            android.R.attr.pivotY, android.R.attr.scaleX, android.R.attr.scaleY, android.R.attr.translateX,
            android.R.attr.translateY);
    private static final int[] PATH_ATTRS = sorted(android.R.attr.name, android.R.attr.pathData,
            android.R.attr.fillColor, android.R.attr.fillAlpha, android.R.attr.strokeColor,
            android.R.attr.strokeWidth, android.R.attr.strokeAlpha, android.R.attr.fillType);

    private final List<VFullPath> paths = new ArrayList<>();
    private final Map<String, VFullPath> namedPaths = new HashMap<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int intrinsicWidth = -1;
    private int intrinsicHeight = -1;
    private float viewportWidth;
    private float viewportHeight;
    private float rootAlpha = 1f;
    private int alpha = 255;

    private VectorDrawableCompat() {
    }

    public static VectorDrawableCompat create(Resources res, int resId, Resources.Theme theme) {
        XmlResourceParser parser = null;
        try {
            parser = res.getXml(resId);
            VectorDrawableCompat drawable = new VectorDrawableCompat();
            drawable.inflate(res, parser, theme);
            return drawable.viewportWidth > 0 && drawable.viewportHeight > 0 ? drawable : null;
        } catch (XmlPullParserException | IOException | RuntimeException e) {
            Log.w("VectorDrawableCompat", "Cannot read vector drawable " + resId, e);
            return null;
        } finally {
            if (parser != null) {
                parser.close();
            }
        }
    }

    /** Drawing is never cached here, so a changed fill colour shows at the next draw either way. */
    public void setAllowCaching(boolean allowCaching) {
    }

    /**
     * Only named paths are found; a named group, which the library also returns, gives null here.
     */
    public Object getTargetByName(String name) {
        return namedPaths.get(name);
    }

    private void inflate(Resources res, XmlResourceParser parser, Resources.Theme theme)
            throws XmlPullParserException, IOException {
        AttributeSet attrs = Xml.asAttributeSet(parser);
        Deque<Matrix> groups = new ArrayDeque<>();
        groups.push(new Matrix());
        // Only vector, group and path tags count here, so a clip-path, which the library applies,
        // is skipped, as are stroke caps, joins and path trimming.
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                String tag = parser.getName();
                if ("vector".equals(tag)) {
                    TypedArray a = obtain(res, theme, attrs, VECTOR_ATTRS);
                    // A vector without a width or height is kept here with an intrinsic size of
                    // -1, whereas the library rejects it, so create gives null there.
                    intrinsicWidth = Math.round(a.getDimension(index(VECTOR_ATTRS, android.R.attr.width), -1));
                    intrinsicHeight = Math.round(a.getDimension(index(VECTOR_ATTRS, android.R.attr.height), -1));
                    viewportWidth = a.getFloat(index(VECTOR_ATTRS, android.R.attr.viewportWidth), 0);
                    viewportHeight = a.getFloat(index(VECTOR_ATTRS, android.R.attr.viewportHeight), 0);
                    rootAlpha = a.getFloat(index(VECTOR_ATTRS, android.R.attr.alpha), 1f);
                    a.recycle();
                } else if ("group".equals(tag)) {
                    groups.push(groupMatrix(obtain(res, theme, attrs, GROUP_ATTRS), groups.peek()));
                } else if ("path".equals(tag)) {
                    addPath(obtain(res, theme, attrs, PATH_ATTRS), groups.peek());
                }
            } else if (event == XmlPullParser.END_TAG && "group".equals(parser.getName())) {
                groups.pop();
            }
        }
    }

    private static Matrix groupMatrix(TypedArray a, Matrix parent) {
        float pivotX = a.getFloat(index(GROUP_ATTRS, android.R.attr.pivotX), 0);
        float pivotY = a.getFloat(index(GROUP_ATTRS, android.R.attr.pivotY), 0);
        Matrix m = new Matrix();
        m.postTranslate(-pivotX, -pivotY);
        m.postScale(a.getFloat(index(GROUP_ATTRS, android.R.attr.scaleX), 1),
                a.getFloat(index(GROUP_ATTRS, android.R.attr.scaleY), 1));
        m.postRotate(a.getFloat(index(GROUP_ATTRS, android.R.attr.rotation), 0));
        m.postTranslate(a.getFloat(index(GROUP_ATTRS, android.R.attr.translateX), 0) + pivotX,
                a.getFloat(index(GROUP_ATTRS, android.R.attr.translateY), 0) + pivotY);
        m.postConcat(parent);
        a.recycle();
        return m;
    }

    private void addPath(TypedArray a, Matrix matrix) {
        String pathData = a.getString(index(PATH_ATTRS, android.R.attr.pathData));
        if (pathData != null) {
            VFullPath path = new VFullPath(this, PathParser.createPathFromPathData(pathData), new Matrix(matrix));
            path.fillColor = color(a, index(PATH_ATTRS, android.R.attr.fillColor));
            path.fillAlpha = a.getFloat(index(PATH_ATTRS, android.R.attr.fillAlpha), 1f);
            path.strokeColor = color(a, index(PATH_ATTRS, android.R.attr.strokeColor));
            path.strokeWidth = a.getFloat(index(PATH_ATTRS, android.R.attr.strokeWidth), 0f);
            path.strokeAlpha = a.getFloat(index(PATH_ATTRS, android.R.attr.strokeAlpha), 1f);
            path.path.setFillType(a.getInt(index(PATH_ATTRS, android.R.attr.fillType), 0) == 1
                    ? Path.FillType.EVEN_ODD : Path.FillType.WINDING);
            paths.add(path);
            String name = a.getString(index(PATH_ATTRS, android.R.attr.name));
            if (name != null) {
                namedPaths.put(name, path);
            }
        }
        a.recycle();
    }

    private static int color(TypedArray a, int index) {
        try {
            return a.getColor(index, Color.TRANSPARENT);
        } catch (UnsupportedOperationException e) {
            return Color.TRANSPARENT;
        }
    }

    private static TypedArray obtain(Resources res, Resources.Theme theme, AttributeSet attrs, int[] wanted) {
        return theme == null ? res.obtainAttributes(attrs, wanted) : theme.obtainStyledAttributes(attrs, wanted, 0, 0);
    }

    private static int[] sorted(int... attrs) {
        Arrays.sort(attrs);
        return attrs;
    }

    private static int index(int[] attrs, int attr) {
        return Arrays.binarySearch(attrs, attr);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        if (bounds.isEmpty()) {
            return;
        }
        canvas.save();
        canvas.translate(bounds.left, bounds.top);
        canvas.scale(bounds.width() / viewportWidth, bounds.height() / viewportHeight);
        float alphaFraction = rootAlpha * alpha / 255f;
        for (VFullPath p : paths) {
            canvas.save();
            canvas.concat(p.matrix);
            if (Color.alpha(p.fillColor) != 0) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(p.fillColor);
                paint.setAlpha(Math.round(Color.alpha(p.fillColor) * p.fillAlpha * alphaFraction));
                canvas.drawPath(p.path, paint);
            }
            if (Color.alpha(p.strokeColor) != 0 && p.strokeWidth > 0) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(p.strokeWidth);
                paint.setColor(p.strokeColor);
                paint.setAlpha(Math.round(Color.alpha(p.strokeColor) * p.strokeAlpha * alphaFraction));
                canvas.drawPath(p.path, paint);
            }
            canvas.restore();
        }
        canvas.restore();
    }

    @Override
    public int getIntrinsicWidth() {
        return intrinsicWidth;
    }

    @Override
    public int getIntrinsicHeight() {
        return intrinsicHeight;
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public int getAlpha() {
        return alpha;
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * Only the fill colour can be read and set here, whereas the library's VFullPath also exposes
     * stroke colour and width.
     */
    public static class VFullPath {
        private final VectorDrawableCompat owner;
        final Path path;
        final Matrix matrix;
        int fillColor;
        float fillAlpha;
        int strokeColor;
        float strokeWidth;
        float strokeAlpha;

        VFullPath(VectorDrawableCompat owner, Path path, Matrix matrix) {
            this.owner = owner;
            this.path = path;
            this.matrix = matrix;
        }

        public int getFillColor() {
            return fillColor;
        }

        /**
         * Also asks for a redraw, whereas the library's setter only stores the colour and leaves
         * the caller to invalidate the view.
         */
        public void setFillColor(int fillColor) {
            this.fillColor = fillColor;
            owner.invalidateSelf();
        }
    }
}
