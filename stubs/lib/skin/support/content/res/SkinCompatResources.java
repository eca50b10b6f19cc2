/**
 * Stand-in for skin-support (not served here): resolves a resource under the current skin. With
 * a skin named N loaded, the resource "<name>_N" of the same type is used where the app has one
 * (e.g. color/_title_night for the night skin), else the resource itself.
 */
package skin.support.content.res;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;

import java.util.HashMap;
import java.util.Map;

import skin.support.utils.SkinPreference;

public class SkinCompatResources {
    private static final Map<Integer, Integer> sCache = new HashMap<>();
    private static String sCacheSkin = "";

    /** The id of resId's counterpart in the current skin, or resId itself. */
    public static synchronized int getSkinResId(Context context, int resId) {
        String skin = SkinPreference.getInstance().getSkinName();
        if (skin == null || skin.isEmpty() || resId == 0) return resId;
        if (!skin.equals(sCacheSkin)) {
            sCache.clear();
            sCacheSkin = skin;
        }
        Integer cached = sCache.get(resId);
        if (cached != null) return cached;
        int target = resId;
        try {
            Resources res = context.getResources();
            int id = res.getIdentifier(res.getResourceEntryName(resId) + "_" + skin, res.getResourceTypeName(resId),
                    res.getResourcePackageName(resId));
            if (id != 0) target = id;
        } catch (Resources.NotFoundException ignored) {
        }
        sCache.put(resId, target);
        return target;
    }

    public static int getColor(Context context, int resId) {
        return ContextCompat.getColor(context, getSkinResId(context, resId));
    }

    public static ColorStateList getColorStateList(Context context, int resId) {
        return AppCompatResources.getColorStateList(context, getSkinResId(context, resId));
    }

    public static Drawable getDrawable(Context context, int resId) {
        return AppCompatResources.getDrawable(context, getSkinResId(context, resId));
    }
}
