/** Stand-in for skin-support (not served here): a AppCompatTextView that re-applies its skinned resources on applySkin. */
package skin.support.widget;

import android.content.Context;
import android.util.AttributeSet;
import androidx.appcompat.widget.AppCompatTextView;

/**
 * Only the ids read at inflation are re-applied; skin-support's widget also follows later
 * setBackgroundResource calls.
 */
public class SkinCompatTextView extends AppCompatTextView implements SkinCompatSupportable {
    private final SkinCompatHelper mSkinHelper;

    public SkinCompatTextView(Context context) {
        this(context, null);
    }

    public SkinCompatTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public SkinCompatTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mSkinHelper = new SkinCompatHelper(this, attrs, defStyleAttr);
        mSkinHelper.applySkin();
    }

    @Override
    public void applySkin() {
        mSkinHelper.applySkin();
    }
}
