/** Stand-in for skin-support (not served here): something that re-reads its resources when the skin changes. */
package skin.support.widget;

public interface SkinCompatSupportable {
    void applySkin();
}
