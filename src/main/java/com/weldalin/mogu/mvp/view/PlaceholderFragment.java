/*
 * Fragment with no presenter that shows a name passed in its arguments as the text of its root
 * view. The factories store the name under the "name" key, and initView reads it back and casts
 * the root to TextView, so the layout's root must be a TextView.
 */
package com.weldalin.mogu.mvp.view;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.weldalin.mogu.R;
import com.weldalin.mogu.app.BaseLazyFragment;
import com.weldalin.mogu.app.BasePresenter;
import com.weldalin.mogu.app.BaseView;

public class PlaceholderFragment extends BaseLazyFragment<BaseView<Object>, BasePresenter<BaseView<Object>, Object>, Object> {
  public static PlaceholderFragment newInstance() {
    // Stores a null name, so the root TextView ends up showing no text.
    return newInstance(null);
  }

  public static PlaceholderFragment newInstance(String name) {
    Bundle bundle = new Bundle();
    bundle.putString("name", name);
    PlaceholderFragment fragment = new PlaceholderFragment();
    fragment.setArguments(bundle);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  protected void initView(@NonNull View root, Bundle savedInstanceState) {
    Bundle arguments = getArguments();
    // With no arguments bundle the text is left as the layout set it.
    if (arguments != null) {
      ((TextView) root).setText(arguments.getString("name"));
    }
  }

  @Override
  protected int getLayoutRes() {
    return R.layout.fragment_placeholder;
  }

  @Override
  public BasePresenter<BaseView<Object>, Object> initPresenter() {
    // No presenter is created; the fragment only renders its argument.
    return null;
  }
}
