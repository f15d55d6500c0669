/*
 * Draws a decorative row of vertical bars, each a stack of rounded boxes built upward from the
 * bottom edge with a random height. Styled attributes set the box size, gap, corner radius and
 * colors. onMeasure derives how many bars fit in the measured width and regenerates them, so each
 * measure pass reshuffles the pattern. draw spreads the bars over the width and, when enabled,
 * blends each bar's color from the gradient color toward the bar color by its index.
 */
package eu.syrario.sound.cutter.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import eu.syrario.sound.cutter.R;

import java.util.Random;

/**
 * A decorative view drawing columns of small rounded light boxes with random heights,
 * optionally colored with a gradient.
 */
public class SoundWaveView extends View {

    /**
     * Seeded with the current time, so instances created at different moments get different
     * patterns.
     */
    private Random random = new Random(System.currentTimeMillis());

    /**
     * The total number of bars that can be fit to the View before drawing.
     */
    private int barCount;

    /**
     * Corner radius of the light boxes.
     */
    private float cornerRadius;

    /**
     * This is how much space exist between 2 vertical bars and between the boxes of a bar.
     */
    private float barGap;

    /**
     * This is the width of the bar.
     */
    private float barWidth;

    /**
     * This is the height of a single box.
     */
    private float barHeight;

    /**
     * The bar color
     */
    private int barColor = Color.GRAY;

    /**
     * Whether to use gradient color
     */
    private boolean useGradient = false;

    /**
     * the ending color of the gradient
     */
    private int gradientColor = Color.GRAY;

    /**
     * Index 0 is drawn leftmost; the array is replaced on every createBars call.
     */
    private WaveBar[] bars;

    /**
     * Shared by all bars; draw resets its color before each bar.
     */
    private Paint paint;

    public SoundWaveView(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public SoundWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public SoundWaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    /**
     * Every constructor calls this. Without attributes all dimensions stay 0, so onMeasure skips
     * sizing. The createBars call here runs with barCount 0 and yields an empty array until a
     * measure pass sets a count.
     */
    private void initAttributes(Context context, AttributeSet attrs) {

        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SoundWaveView, 0, 0);
            try {
                cornerRadius = array.getDimension(R.styleable.SoundWaveView_waveCornerRadius, 0f);
                barHeight = array.getDimension(R.styleable.SoundWaveView_waveBarHeight, 1f);
                barWidth = array.getDimension(R.styleable.SoundWaveView_waveBarWidth, 6f);
                barGap = array.getDimension(R.styleable.SoundWaveView_waveGap, 2f);
                barColor = array.getColor(R.styleable.SoundWaveView_waveBarColor, Color.GRAY);

                gradientColor = array.getColor(R.styleable.SoundWaveView_waveGradientColor, Color.GRAY);
                useGradient = array.getBoolean(R.styleable.SoundWaveView_waveUseGradient, false);
            } finally {
                // Recycling in finally returns the TypedArray even if a read throws.
                array.recycle();
            }
        }

        paint = new Paint();
        paint.setColor(barColor);
        paint.setAntiAlias(true);

        createBars();
    }

    private void createBars() {
        bars = new WaveBar[barCount];
        for (int i = barCount - 1; i >= 0; i--) {
            int intensity = randomInt(0, 3);//can be 0, 1 or 2
            int segments = randomInt(2, 10);

            // Bars of 2 or 3 boxes never fade; taller bars keep a fade count of 0 to 2, which is
            // always below their box count.
            if (segments >= 4) {
                intensity = Math.min(intensity, segments);
            } else {
                intensity = 0;
            }

            bars[i] = new WaveBar(segments, intensity, cornerRadius, barGap);
        }
    }

    /**
     * The upper bound is exclusive, so randomInt(2, 10) yields 2 to 9. max must exceed min or
     * nextInt throws.
     */
    private int randomInt(int min, int max) {
        return random.nextInt(max - min) + min;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (barWidth > 0) {

            float width = getMeasuredWidth();

            // For example, a width of 400 with bar width 6 and gap 2 fits 400 / 8 = 50 bars.
            barCount = (int) (width / (barWidth + barGap));

            createBars();
        }
    }

    /**
     * Spreads the width left after all bars and gaps evenly per bar. For example, width 452 with
     * 50 bars of 6 + 2 leaves 452 - 402 = 50, so the spacing is 1.
     */
    private float computeBarSpacing(float currentWidth) {
        return (currentWidth - (barCount * (barWidth + barGap) + barGap)) / barCount;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        int width = getWidth();
        int height = getHeight();

        // A draw before construction has finished can find no bars yet.
        if (bars == null) {
            return;
        }

        float barSpacing = computeBarSpacing(width);

        float xCoord;

        // clear
        canvas.drawARGB(0, 0, 0, 0);

        for (int i = 0; i < bars.length; i++) {
            paint.setColor(barColor);
            if (useGradient) {
                // The fraction runs from 0 for the first bar to (n - 1) / n for the last, so the
                // first bar is exactly the gradient color and the last stops just short of the bar
                // color.
                float fraction = (float) i / bars.length;
                paint.setColor(interpolateColor(fraction, gradientColor, barColor));
            }

            // With a spacing of 1, bar width 6 and gap 2, bar i starts at 9i + 4; every bar is
            // shifted right by four spacings.
            xCoord = i * (barWidth + barGap + barSpacing) + barSpacing * 4;

            bars[i].drawBar(canvas, xCoord, height, barWidth, barHeight, paint);
        }
    }

    /**
     * Blends each channel linearly and truncates with the int cast; for example, red from 0 to 255
     * at fraction 0.5 gives 127.
     */
    private static int interpolateColor(float fraction, int startValue, int endValue) {
        int startA = Color.alpha(startValue);
        int endA = Color.alpha(endValue);

        int startR = Color.red(startValue);
        int endR = Color.red(endValue);

        int startG = Color.green(startValue);
        int endG = Color.green(endValue);

        int startB = Color.blue(startValue);
        int endB = Color.blue(endValue);

        int a = startA + (int) ((endA - startA) * fraction);
        int r = startR + (int) ((endR - startR) * fraction);
        int g = startG + (int) ((endG - startG) * fraction);
        int b = startB + (int) ((endB - startB) * fraction);

        return Color.argb(a, r, g, b);
    }

    /**
     * Holds one bar's random box count and fade count, plus the corner radius and gap used to draw
     * its boxes.
     */
    private static class WaveBar {

        int segments;
        int fadeSegments;
        float cornerRadius;
        float segmentGap;

        public WaveBar(int segments, int fadeSegments, float cornerRadius, float segmentGap) {
            this.segments = segments;
            this.fadeSegments = fadeSegments;
            this.cornerRadius = cornerRadius;
            this.segmentGap = segmentGap;
        }

        /**
         * The first box starts at yCoord, and each following box sits one box height plus one gap
         * higher.
         */
        private void drawBar(Canvas canvas, float xCoord, float yCoord, float barWidth, float barHeight, Paint paint) {

            float top = yCoord;
            float left = xCoord;
            float right = xCoord + barWidth;
            float bottom = top + barHeight;

            // With 6 boxes and fade 2 this is 3: boxes 0 to 2 and the top box 5 are drawn, while
            // boxes 3 and 4 are left out as a faded gap.
            int firstVisibleSegment = segments - (fadeSegments + 1);

            RectF innerBar = new RectF(left, top, right, bottom);

            for (int i = 0; i < segments; i++) {

                if (fadeSegments == 0
                        || i < firstVisibleSegment
                        || i >= segments - 1) {

                    // draw one of the rectangles of a light box
                    innerBar.set(left, top, right, top + barHeight);
                    canvas.drawRoundRect(innerBar, cornerRadius, cornerRadius, paint);
                }

                // Moves up even for skipped boxes, so the top box keeps its height and the gap
                // shows as empty space.
                top -= segmentGap + barHeight;
            }

        }
    }
}
