/*
 * Hosts the mode picker's content view and sizes and rotates it to match the device orientation.
 * It is inflated from a layout through BalloonViewFactory, finds its children in onFinishInflate,
 * and forwards the entry list, selection, enabled state and listeners to its ModeDragLayout. On
 * each measure it makes the balloon container a square of the parent's longer side and either
 * sizes the content to the parent unrotated or gives it the parent's swapped size rotated by 90 or
 * 270 degrees.
 */
package com.velnenor.camera.addon.attributegrid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.draratro.motionshot.Util.Helpers;
import com.velnenor.camera.addon.attribute.ModeEntry;
import com.draratro.motionshot.R;

import java.util.List;

public class BalloonLayout
        extends FrameLayout
{
    /**
     * Lets the inflater build this package's views through their package-private constructors.
     */
    private static final LayoutInflater.Factory FACTORY = new BalloonViewFactory();
    ModeSelectListener modeSelectListener;
    GetMoreListener getMoreListener;
    private ModeDragLayout contentView;
    private FrameLayout balloonContainer;
    private View getMoreButton;
    private WindowManager windowManager;
    private int orientation = 0;
    private final String accessibilityText;

    /**
     * Instances come from BalloonViewFactory during inflation.
     */
    BalloonLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.accessibilityText = context.getString(R.string.mode_selector_accessibility);
    }

    /**
     * Inflates the balloon layout with FACTORY, so the root is built by BalloonViewFactory as a
     * BalloonLayout.
     */
    public static BalloonLayout create(Context context)
    {
        return (BalloonLayout) Helpers.inflate(context, R.layout.addon_balloon, null, FACTORY);
    }

    /**
     * Gives the content the parent's width and height swapped, so that once turned 90 or 270
     * degrees it covers the parent; requestLayout is only called when the measured size differs.
     */
    private void layoutLandscape(boolean clockwise)
    {
        ViewGroup parent = (ViewGroup) this.getParent();
        int parentWidth = parent.getMeasuredWidth();
        int parentHeight = parent.getMeasuredHeight();
        // The container is square, with the parent's longer side, so the content fits in it
        // whichever way it is turned.
        int containerSize = Math.max(parentWidth, parentHeight);
        this.balloonContainer.getLayoutParams().height = containerSize;
        this.balloonContainer.getLayoutParams().width = containerSize;
        this.balloonContainer.requestLayout();
        int contentWidth = this.contentView.getMeasuredWidth();
        int contentHeight = this.contentView.getMeasuredHeight();
        if (contentWidth != parentHeight || contentHeight != parentWidth)
        {
            this.contentView.getLayoutParams().width = parentHeight;
            this.contentView.getLayoutParams().height = parentWidth;
            this.contentView.requestLayout();
        }

        if (clockwise)
        {
            this.contentView.setRotation(90.0F);
        }
        else
        {
            this.contentView.setRotation(270.0F);
        }

    }

    /**
     * Sizes the content to exactly the parent and clears any rotation; the argument has no effect.
     */
    private void layoutPortrait(boolean unused)
    {
        ViewGroup parent = (ViewGroup) this.getParent();
        int parentWidth = parent.getMeasuredWidth();
        int parentHeight = parent.getMeasuredHeight();
        int containerSize = Math.max(parentWidth, parentHeight);
        this.balloonContainer.getLayoutParams().height = containerSize;
        this.balloonContainer.getLayoutParams().width = containerSize;
        this.balloonContainer.requestLayout();
        int contentWidth = this.contentView.getMeasuredWidth();
        int contentHeight = this.contentView.getMeasuredHeight();
        if (contentWidth != parentWidth || contentHeight != parentHeight)
        {
            this.contentView.getLayoutParams().width = parentWidth;
            this.contentView.getLayoutParams().height = parentHeight;
            this.contentView.requestLayout();
        }

        contentView.setRotation(0.0F);
    }

    private boolean isLandscape()
    {
        return this.orientation == 1;
    }

    public final void announceOpening()
    {
        this.announceForAccessibility(this.accessibilityText);
    }

    /**
     * Relayouts only when the value changes; onMeasure then picks the layout.
     */
    public final void setOrientation(int newOrientation)
    {
        if (this.orientation != newOrientation)
        {
            this.orientation = newOrientation;
            this.requestLayout();
        }

    }

    /**
     * A null listener also clears the grid's click handler; otherwise clicks go through a
     * ModeAttributesListener built on this layout.
     */
    public final void setModeSelectListener(ModeSelectListener listener)
    {
        this.modeSelectListener = listener;
        ModeAttributesListener attributesListener;
        if (this.modeSelectListener == null)
        {
            attributesListener = null;
        }
        else
        {
            attributesListener = new ModeAttributesListener(this);
        }

        this.contentView.setOnAttributeClickListener(attributesListener);
    }

    public final void setOrderCustomizationListener(OrderCustomizationListener listener)
    {
        this.contentView.setOrderListener(listener);
    }

    /**
     * As with the mode listener, null removes the button's click handler.
     */
    public final void setGetMoreListener(GetMoreListener listener)
    {
        this.getMoreListener = listener;
        GetMoreClickListener clickListener;
        if (this.getMoreListener == null)
        {
            clickListener = null;
        }
        else
        {
            clickListener = new GetMoreClickListener(this);
        }

        this.getMoreButton.setOnClickListener(clickListener);
    }

    public final void setSelectedAttribute(ModeEntry attribute)
    {
        this.contentView.setSelectedAttribute(attribute);
    }

    public final void setAttributes(List attributes)
    {
        this.contentView.setModeList(attributes);
    }

    public final void setActionsEnabled(boolean enabled)
    {
        this.contentView.setActionsEnabled(enabled);
    }

    /**
     * Becomes visible before the content starts showing.
     */
    public final void show()
    {
        this.setVisibility(View.VISIBLE);
        this.contentView.show();
    }

    public final void hide()
    {
        // Visibility is not changed here; the content's hide gets a HideAnimationListener built on
        // this layout.
        this.contentView.hide(new HideAnimationListener(this));
    }

    public boolean dispatchTouchEvent(MotionEvent ev)
    {

        // Events whose action index is not 0 are swallowed without dispatch, so actions of extra
        // pointers never reach the children.
        return ev.getActionIndex() == 0 ? super.dispatchTouchEvent(ev) : true;
    }

    protected void onFinishInflate()
    {
        super.onFinishInflate();
        // Each child's id is cleared once found, so afterwards it is reached only through these
        // fields.
        this.balloonContainer = (FrameLayout) this.findViewById(R.id.balloon_container);
        this.balloonContainer.setId(View.NO_ID);
        this.contentView = (ModeDragLayout) this.findViewById(R.id.balloon_content);
        this.contentView.setId(View.NO_ID);
        // The action bar is inflated into the content before the button is looked up inside the
        // content.
        this.contentView.inflateActionBarLayout(R.layout.addon_action_bar);
        this.getMoreButton = this.contentView.findViewById(R.id.balloon_close_button);
        this.getMoreButton.setId(View.NO_ID);
        // onMeasure reads the display rotation through this.
        this.windowManager = (WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Chooses the layout before the normal measure: orientation 0 gives portrait. With display
     * rotation ROTATION_90, orientation 1 gives landscape turned 270 and any other value portrait.
     * With any other display rotation, orientation 1 gives portrait and any other value landscape
     * turned 90.
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        if (this.orientation == 0)
        {
            this.layoutPortrait(false);
        }
        else if (this.windowManager.getDefaultDisplay().getRotation() == Surface.ROTATION_90)
        {
            if (this.isLandscape())
            {
                this.layoutLandscape(false);
            }
            else
            {
                this.layoutPortrait(false);
            }
        }
        else if (this.isLandscape())
        {
            this.layoutPortrait(true);
        }
        else
        {
            this.layoutLandscape(true);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public boolean onTouchEvent(MotionEvent event)
    {
        // Always reports the touch as handled, so touches on the balloon are not passed to views
        // behind it.
        super.onTouchEvent(event);
        return true;
    }
}
