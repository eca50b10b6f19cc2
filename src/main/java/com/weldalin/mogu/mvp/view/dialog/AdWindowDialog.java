/*
 * Shows a full image advertisement described by an AdColumnDto and opens its route when the image
 * is tapped. show parcels the dto into the arguments and onAttach reads it back. initView then
 * loads the rounded image and shows the close button only when the dto reports it can be closed.
 * The same canClose check decides whether any tap dismisses the dialog.
 */
package com.weldalin.mogu.mvp.view.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import com.weldalin.mogu.R;
import com.weldalin.mogu.app.BaseDialog;
import com.weldalin.mogu.app.BasePresenter;
import com.weldalin.mogu.app.BaseView;
import com.weldalin.mogu.data.dto.AdColumnDto;
import com.weldalin.mogu.mvp.model.biz.route.RouteLink;
import com.weldalin.mogu.mvp.model.kit.ImageLoader;
import com.weldalin.mogu.tool.util.SizeKit;
import com.weldalin.mogu.tool.util.Views;

/**
 * 广告窗口
 */
public class AdWindowDialog extends BaseDialog<BaseView<Object>, BasePresenter<BaseView<Object>, Object>, Object>
        implements View.OnClickListener {

    public static void show(FragmentManager manager, AdColumnDto dto) {
        Bundle args = new Bundle();
        args.putParcelable("adColumnDto", dto);

        AdWindowDialog dialog = new AdWindowDialog();
        dialog.setArguments(args);
        dialog.show(manager);
    }
    private AdColumnDto mAdColumnDto;

    public AdWindowDialog() {
        super(false);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Must be read before initView, which dereferences mAdColumnDto for the image and for the
        // close state.
        mAdColumnDto = requireArguments().getParcelable("adColumnDto");
    }

    @Override
    public int layoutResId() {
        return R.layout.dialog_ad_window;
    }

    @Override
    public void initView(Context context, View view) {
        ImageView imageView = view.findViewById(R.id.image);
        imageView.setOnClickListener(this);
        ImageLoader.showRoundImage(context, mAdColumnDto.image, imageView, SizeKit.dp16, true);

        ImageView closeView = view.findViewById(R.id.close);
        closeView.setOnClickListener(this);
        // GONE rather than INVISIBLE, so an ad that cannot be closed shows no close control and
        // leaves no gap for one.
        closeView.setVisibility(mAdColumnDto.canClose() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View view) {
        if (Views.isFastDoubleClick(view)) {
            return;
        }

        // Only the image opens the route; a tap on close skips straight to the closing check
        // below.
        if (view.getId() == R.id.image) {
            RouteLink.INSTANCE.open(requireContext(), mAdColumnDto.route);
        }
        // When canClose is false the dialog stays up even after the route has opened. Otherwise
        // the dto's close is called before the dialog is dismissed.
        if (mAdColumnDto.canClose()) {
            mAdColumnDto.close();
            dismissAllowingStateLoss();
        }
    }
}
