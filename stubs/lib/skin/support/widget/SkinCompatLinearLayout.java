/** Stand-in for skin-support (not served here): a LinearLayout that re-applies its skinned resources on applySkin. */
package skin.support.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Only the ids read at inflation are re-applied; skin-support's layout also follows later
 * setBackgroundResource calls.
 */
public class SkinCompatLinearLayout extends LinearLayout implements SkinCompatSupportable {
    private final SkinCompatHelper mSkinHelper;

    public SkinCompatLinearLayout(Context context) {
        this(context, null);
    }

    public SkinCompatLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SkinCompatLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mSkinHelper = new SkinCompatHelper(this, attrs, defStyleAttr);
        mSkinHelper.applySkin();
    }

    @Override
    public void applySkin() {
        mSkinHelper.applySkin();
    }
}
