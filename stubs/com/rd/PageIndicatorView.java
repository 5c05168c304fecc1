// Stand-in for PageIndicatorView (com.rd; no registry serves it): an inflatable View that draws a
// dot per page of the ViewPager in its window, the selected page's dot full size and the others
// scaled down (AnimationType.SCALE), in a row (Orientation.HORIZONTAL, RtlMode.Off). With auto
// visibility it hides while there is at most one page. Interactive animation and fade on idle are
// off, as the app sets them: the selection moves when a page is selected.
package com.rd;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.rd.animation.type.AnimationType;
import com.rd.draw.data.Orientation;
import com.rd.draw.data.RtlMode;

/**
 * Draws one dot per page of a ViewPager it finds in its window and keeps the count and the
 * selection current through listeners on that pager and its adapter; these listeners are added on
 * attach and removed on detach. Unlike the library, it reads no layout attributes. It supports
 * only SCALE, HORIZONTAL and Off. Its animation-type and RTL setters store the value, but onDraw
 * never reads it.
 */
public class PageIndicatorView extends View {

    private static final float SCALE_FACTOR = 0.7f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float spacing;
    private final int selectedColor = Color.WHITE;
    private final int unselectedColor = Color.parseColor("#33FFFFFF");

    private AnimationType animationType = AnimationType.SCALE;
    private Orientation orientation = Orientation.HORIZONTAL;
    private RtlMode rtlMode = RtlMode.Off;
    private boolean autoVisibility = true;

    private int count;
    private int selected;
    private ViewPager viewPager;
    private PagerAdapter adapter;

    private final DataSetObserver countObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            updateCount();
        }
    };

    private final ViewPager.SimpleOnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            setSelected(position);
        }
    };

    private final ViewPager.OnAdapterChangeListener adapterListener =
            (pager, oldAdapter, newAdapter) -> watchAdapter(newAdapter);

    public PageIndicatorView(Context context) {
        this(context, null);
    }

    public PageIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The attribute set goes only to View; radius 6dp and spacing 8dp are fixed here, where the
     * library takes radius, padding and colours from its piv_ attributes.
     */
    public PageIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        radius = 6 * density;
        spacing = 8 * density;
    }

    public void setSelected(int position) {
        selected = position;
        invalidate();
    }

    public AnimationType getAnimationType() {
        return animationType;
    }

    public void setAnimationType(AnimationType animationType) {
        this.animationType = animationType;
        invalidate();
    }

    public Orientation getOrientation() {
        return orientation;
    }

    public void setOrientation(Orientation orientation) {
        this.orientation = orientation;
        requestLayout();
    }

    public RtlMode getRtlMode() {
        return rtlMode;
    }

    public void setRtlMode(RtlMode rtlMode) {
        this.rtlMode = rtlMode;
        invalidate();
    }

    /** Only off is supported: the dots follow page selection, not the scroll. */
    public void setInteractiveAnimation(boolean interactiveAnimation) {
    }

    public void setAutoVisibility(boolean autoVisibility) {
        this.autoVisibility = autoVisibility;
        updateVisibility();
    }

    /** Only off is supported: the dots never fade out. */
    public void setFadeOnIdle(boolean fadeOnIdle) {
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // No setViewPager exists here to name the pager, so the depth-first search under the root
        // picks the first ViewPager in child order, and the indicator follows that one when a
        // window holds two pagers.
        ViewPager pager = findViewPager(getRootView());
        if (pager != null) {
            viewPager = pager;
            pager.addOnPageChangeListener(pageListener);
            pager.addOnAdapterChangeListener(adapterListener);
            watchAdapter(pager.getAdapter());
            setSelected(pager.getCurrentItem());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageListener);
            viewPager.removeOnAdapterChangeListener(adapterListener);
            watchAdapter(null);
            viewPager = null;
        }
        super.onDetachedFromWindow();
    }

    private static ViewPager findViewPager(View view) {
        if (view instanceof ViewPager) {
            return (ViewPager) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ViewPager pager = findViewPager(group.getChildAt(i));
                if (pager != null) {
                    return pager;
                }
            }
        }
        return null;
    }

    private void watchAdapter(PagerAdapter newAdapter) {
        if (adapter != null) {
            adapter.unregisterDataSetObserver(countObserver);
        }
        adapter = newAdapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(countObserver);
        }
        updateCount();
    }

    private void updateCount() {
        count = adapter != null ? adapter.getCount() : 0;
        updateVisibility();
        requestLayout();
        invalidate();
    }

    private void updateVisibility() {
        if (autoVisibility) {
            setVisibility(count > 1 ? VISIBLE : INVISIBLE);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) Math.ceil(count * 2 * radius + Math.max(0, count - 1) * spacing)
                + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(2 * radius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float y = getPaddingTop() + radius;
        for (int i = 0; i < count; i++) {
            float x = getPaddingLeft() + radius + i * (2 * radius + spacing);
            boolean isSelected = i == selected;
            paint.setColor(isSelected ? selectedColor : unselectedColor);
            canvas.drawCircle(x, y, isSelected ? radius : radius * SCALE_FACTOR, paint);
        }
    }
}
