/*
 * One cell of the mode grid: a thumbnail with a title and subtitle loaded from the mode's own app
 * package. Cells are built through inflate with ModeItemViewFactory, and onFinishInflate captures
 * the child views, the inflated text widths and the focus layer of the background. bind fills the
 * cell from a ModeEntry. Pressed and selection changes make that focus layer jump to its new state
 * instead of animating.
 */
package com.velnenor.camera.addon.attributegrid;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.draratro.motionshot.Util.Helpers;
import com.velnenor.camera.addon.attribute.ModeEntry;
import com.draratro.motionshot.R;

class ModeItemView extends GridLayout {

    private static final String tag = ModeItemView.class.getSimpleName();

    private ImageView thumbnail;

    private TextView titleText;

    private TextView subtitleText;

    private StateListDrawable stateDrawable;

    /**
     * Width from the inflated layout, kept so setWidthOffset always adds to the original value.
     */
    private int titleWidth;

    private int subtitleWidth;

    /**
     * Shared by every inflate call; it constructs this class through its package-private
     * constructor.
     */
    private static LayoutInflater.Factory factory = new ModeItemViewFactory();

    private Rect bounds;

    ModeItemView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public static ModeItemView inflate(final Context context) {
        return (ModeItemView)Helpers.inflate(context,
                R.layout.addon_mode_item, null, factory);
    }

    /**
     * Offsets are applied to the original widths, not accumulated. A title width of 200 with
     * offset 20 gives 220 on every call. The change takes effect at the next layout pass.
     */
    final void setWidthOffset(final int offset) {
        this.titleText.getLayoutParams().width = this.titleWidth + offset;
        this.subtitleText.getLayoutParams().width = this.subtitleWidth + offset;
    }

    /**
     * Returns true when all three resources load. Any RuntimeException, including
     * Resources.NotFoundException, blanks the thumbnail and both texts, logs a warning naming the
     * package and mode, and returns false.
     */
    final boolean bind(final ModeEntry item) {
        final String pkg = item.getPackageName();
        final Context context = getContext();
        RuntimeException e;
        try {
            this.thumbnail.setImageDrawable(Helpers.getPackageDrawable(context, pkg,
                    item.getThumbnailResId(), bounds));
            this.titleText.setText(Helpers.getPackageText(context, pkg,
                    item.getTitleResId()));
            this.subtitleText.setText(Helpers.getPackageText(context, pkg,
                    item.getSubtitleResId()));
            // The spoken description joins title and subtitle with a space and is set only when
            // loading succeeds.
            this.setContentDescription(titleText.getText() + " " + subtitleText.getText());
            e = null;
        } catch (final Resources.NotFoundException notFound) {
            e = notFound;
        } catch (final RuntimeException runtime) {
            e = runtime;
        }
        if (e == null) {
            return true;
        } else {
            this.thumbnail.setImageDrawable(null);
            this.titleText.setText("");
            this.subtitleText.setText("");
            Helpers.logWarning(tag, "Resources of this mode is not found. [pkg : "
                    + item.getPackageName()
                    + ", name : " + item.getName() + "]", e);
            return false;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        this.thumbnail = (ImageView)this.findViewById(R.id.attribute_item_thumbnail);
        this.thumbnail.setId(View.NO_ID);
        this.titleText = (TextView)this.findViewById(R.id.attribute_item_title);
        this.titleText.setId(View.NO_ID);
        this.subtitleText = (TextView)this.findViewById(R.id.attribute_item_subtitle);
        this.subtitleText.setId(View.NO_ID);
        this.titleWidth = this.titleText.getLayoutParams().width;
        this.subtitleWidth = this.subtitleText.getLayoutParams().width;
        // Shifting by one doubles the size: a 48x48 thumbnail gives bounds from 0,0 to 96,96 for
        // loading its drawable.
        final int width = this.thumbnail.getLayoutParams().width << 1;
        final int height = this.thumbnail.getLayoutParams().height << 1;
        this.bounds = new Rect(0, 0, width, height);
        // The background must be a LayerDrawable whose focus_background layer is a
        // StateListDrawable, or this cast throws.
        this.stateDrawable =
                (StateListDrawable)((LayerDrawable)this.getBackground())
                .findDrawableByLayerId(R.id.focus_background);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        if (pressed) {
            // Jumping on press shows the pressed state at once instead of fading it in.
            stateDrawable.jumpToCurrentState();
        }
    }

    @Override
    public void setSelected(boolean selected) {
        // XOR is true only when the state actually changes, so a repeated call with the same value
        // causes no jump.
        boolean changed = isSelected() ^ selected;
        super.setSelected(selected);
        if (changed) {
            stateDrawable.jumpToCurrentState();
        }
    }
}
