/*
 * Hosts one 55dp image button at the top-left of a FrameLayout and lets the user drag it anywhere
 * inside the layout. On release it snaps to the left or right edge. The drag position lives in two
 * offset fields measured from where layout placed the button. applyOffsets moves the child to
 * match them, and onLayout reapplies them after every layout pass. onInterceptTouchEvent and
 * onTouchEvent run the same state machine over shared touch fields. Interception returns true once
 * a drag starts, so the gesture is taken from the button and its click does not fire.
 */
package com.oblebex.vivo;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.view.ViewCompat;

public class FloatButtonLayout extends FrameLayout {
    public static final String TAG = "FloatButtonLayout";
    private ImageView mFloatBtn;
    /**
     * Total drag displacement of the button from its laid-out position, starting at 0. Only drags
     * and the release snap change it, so it survives re-layout.
     */
    private int mFloatBtnOffsetTop;
    private int mFloatBtnOffsetLeft;

    private int mFloatBtnTop;// layout时确定的值
    private int mFloatBtnLeft;

    /**
     * Minimum finger travel in pixels before a press on the button becomes a drag; it comes from
     * the platform's scaled touch slop.
     */
    private int touchSlop;

    private float touchDownX = 0, touchDownY = 0;
    private float lastTouchX = 0, lastTouchY = 0;

    private boolean isDragging;
    /**
     * True only while the current gesture began inside the button's bounds, and only such gestures
     * can start a drag.
     */
    private boolean isTouchDownInFloatBtn = false;

    public FloatButtonLayout( Context context ) {
        super( context );
        init ( context );
    }

    public FloatButtonLayout( Context context, AttributeSet attrs ) {
        super( context, attrs );
        init ( context );
    }

    public FloatButtonLayout( Context context, AttributeSet attrs, int defStyleAttr ) {
        super( context, attrs, defStyleAttr );
        init ( context );
    }

    private  void init( Context context ){
        LayoutParams layoutParams;

        int btnSizeDp = 55;
        // For example, at density 2.75 the 55dp button becomes (int)(151.25 + 0.5) = 151 px
        // square.
        int btnSize = dp2px( context, btnSizeDp );

        mFloatBtn = new ImageView( context );
        mFloatBtn.setImageResource (R.drawable.float_btn_icon );
        mFloatBtn.setBackgroundColor(Color.TRANSPARENT);
        layoutParams = new LayoutParams(btnSize, btnSize );
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;

        addView ( mFloatBtn, layoutParams );

        touchSlop = ViewConfiguration.get ( context ).getScaledTouchSlop ();
    }

    /**
     * Attaches the listener to the inner button rather than to this layout, so only taps on the
     * button reach it.
     */
    public void SetOnClickListener( OnClickListener listener){
        mFloatBtn.setOnClickListener( listener);
    }

    public static int dp2px(final Context context, final int dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel for positive results.
        return (int) (context.getResources().getDisplayMetrics().density * dp + 0.5);
    }

    @Override
    protected  void onLayout( boolean changed, int l, int t, int r, int b ){
        // The base layout puts the button back at its gravity position with no offsets, so that
        // position is recorded as the base and the offsets are applied again.
        super.onLayout ( changed, l, t, r, b );
        mFloatBtnTop = mFloatBtn.getTop();
        mFloatBtnLeft = mFloatBtn.getLeft();
        applyOffsets ();
    }

    public void applyOffsets() {
        View child = mFloatBtn;
        // Moves by the target offset minus the current displacement, so repeated calls give the
        // same result. With base top 0, current top 20 and offset 50, the child moves 30 to reach
        // top 50.
        ViewCompat.offsetTopAndBottom ( child, mFloatBtnOffsetTop - ( child.getTop () - mFloatBtnTop ) );
        ViewCompat.offsetLeftAndRight ( child, mFloatBtnOffsetLeft - ( child.getLeft () - mFloatBtnLeft ) );
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        float x = ev.getX ();
        float y = ev.getY ();

        switch (ev.getAction ()) {
            case MotionEvent.ACTION_DOWN:
                // Each gesture starts by recording where it began and whether it began on the
                // button; the drag flag is set later by moves.
                isTouchDownInFloatBtn = isDownInFloatBtn ( x, y );
                lastTouchX = x;
                touchDownX = x;
                lastTouchY = y;
                touchDownY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                if ( !isDragging && isTouchDownInFloatBtn ) {
                    int dx = ( int ) ( x - touchDownX );
                    int dy = ( int ) ( y - touchDownY );
                    // Uses the truncated distance from the down point. With slop 24, a move of
                    // (15, 20) has length 25 and starts a drag.
                    if ( Math.sqrt ( dx * dx + dy * dy ) > touchSlop ) {
                        isDragging = true;
                    }
                }
                if ( isDragging ) {
                    // Steps are measured from the previous event rather than from the down point,
                    // so each move adds only the new travel.
                    int dx = ( int ) ( x - lastTouchX );
                    int dy = ( int ) ( y - lastTouchY );

                    int btnLeft = mFloatBtn.getLeft ();
                    int btnTop = mFloatBtn.getTop ();
                    int btnWidth = mFloatBtn.getWidth ();
                    int containerWidth = getWidth ();
                    int btnHeight = mFloatBtn.getHeight ();
                    int containerHeight = getHeight ();

                    // Limits each step so the button stays fully inside the layout. With the
                    // button's left at 10 and a step of -30, the step becomes -10 and the button
                    // lands at 0.
                    if ( btnLeft + dx < 0 ) {
                        dx = -btnLeft;
                    } else if ( btnLeft + btnWidth + dx > containerWidth ) {
                        dx = containerWidth - btnWidth - btnLeft;
                    }
                    if ( btnTop + dy < 0 ) {
                        dy = -btnTop;
                    } else if ( btnTop + btnHeight + dy > containerHeight ) {
                        dy = containerHeight - btnHeight - btnTop;
                    }

                    mFloatBtnOffsetLeft += dx;
                    mFloatBtnOffsetTop += dy;
                    applyOffsets ();
                }
                lastTouchX = x;
                lastTouchY = y;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                isDragging = false;
                isTouchDownInFloatBtn = false;
                //处理按钮靠边
                if(mFloatBtnOffsetLeft<=getWidth ()/2){
                    mFloatBtnOffsetLeft=0;
                }else {
                    mFloatBtnOffsetLeft=getWidth () - mFloatBtn.getWidth ();
                }
                applyOffsets ();
            default:
                break;
        }
        // Returning true once dragging claims the rest of the gesture for this layout's
        // onTouchEvent, and the button is sent a cancel.
        return isDragging;
    }

    private boolean isDownInFloatBtn( float x, float y ) {
        // Strict comparisons leave the exact edge pixels out. Coordinates are in this layout's
        // space, the same space as the child's bounds.
        return mFloatBtn.getLeft () < x && mFloatBtn.getRight () > x && mFloatBtn.getTop () < y && mFloatBtn.getBottom () > y;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float x = ev.getX ();
        float y = ev.getY ();

        switch (ev.getAction ()) {
            case MotionEvent.ACTION_DOWN:
                isTouchDownInFloatBtn = isDownInFloatBtn ( x, y );
                lastTouchX = x;
                touchDownX = x;
                lastTouchY = y;
                touchDownY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                if ( !isDragging && isTouchDownInFloatBtn ) {
                    int dx = ( int ) ( x - touchDownX );
                    int dy = ( int ) ( y - touchDownY );
                    if ( Math.sqrt ( dx * dx + dy * dy ) > touchSlop ) {
                        isDragging = true;
                    }
                }
                if ( isDragging ) {
                    int dx = ( int ) ( x - lastTouchX );
                    int dy = ( int ) ( y - lastTouchY );

                    int btnLeft = mFloatBtn.getLeft ();
                    int btnTop = mFloatBtn.getTop ();
                    int btnWidth = mFloatBtn.getWidth ();
                    int containerWidth = getWidth ();
                    int btnHeight = mFloatBtn.getHeight ();
                    int containerHeight = getHeight ();

                    if ( btnLeft + dx < 0 ) {
                        dx = -btnLeft;
                    } else if ( btnLeft + btnWidth + dx > containerWidth ) {
                        dx = containerWidth - btnWidth - btnLeft;
                    }
                    if ( btnTop + dy < 0 ) {
                        dy = -btnTop;
                    } else if ( btnTop + btnHeight + dy > containerHeight ) {
                        dy = containerHeight - btnHeight - btnTop;
                    }

                    mFloatBtnOffsetLeft += dx;
                    mFloatBtnOffsetTop += dy;
                    applyOffsets ();
                }
                lastTouchX = x;
                lastTouchY = y;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                isDragging = false;
                isTouchDownInFloatBtn = false;
                //处理按钮靠边
                if(mFloatBtnOffsetLeft<=getWidth ()/2){
                    mFloatBtnOffsetLeft=0;
                }else {
                    mFloatBtnOffsetLeft=getWidth () - mFloatBtn.getWidth ();
                }
                applyOffsets ();
            default:
                break;
        }
        // While dragging, the event is consumed here; otherwise FrameLayout's default handling
        // decides.
        return isDragging || super.onTouchEvent ( ev );
    }
}
