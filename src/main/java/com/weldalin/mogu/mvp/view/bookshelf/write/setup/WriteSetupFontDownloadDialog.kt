/*
 * Shows a small dialog that downloads a font from a URL to a local file path built from the font's
 * name, and shows progress as a percentage. Callers build it through newInstance, which puts the
 * name and URL in the arguments that init reads back. The download runs in rxLifeScope. Its
 * success, error and finally handlers update the text view, set the result or close the dialog.
 * The cancel button also closes it.
 */
package com.weldalin.mogu.mvp.view.bookshelf.write.setup

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.rxLifeScope
import com.weldalin.mogu.R
import com.weldalin.mogu.app.BaseDialog
import com.weldalin.mogu.app.BasePresenter
import com.weldalin.mogu.app.BaseView
import com.weldalin.mogu.data.doo.WriteFont
import com.weldalin.mogu.mvp.model.kit.SkinManager
import com.weldalin.mogu.tool.util.Views
import rxhttp.toDownload
import rxhttp.wrapper.param.RxHttp

class WriteSetupFontDownloadDialog : BaseDialog<BaseView<Any>, BasePresenter<BaseView<Any>, Any>, Any>(false), View.OnClickListener {
    
    companion object {
        /**
         * The keys "name" and "download" must match what init reads. If either is missing, init
         * returns before starting any download.
         */
        fun newInstance(name: String, download: String): WriteSetupFontDownloadDialog {
            val bundle = Bundle()
            bundle.putString("name", name)
            bundle.putString("download", download)

            val f = WriteSetupFontDownloadDialog()
            f.arguments = bundle
            return f
        }
    }

    /**
     * This holds the fixed prefix, so each progress callback only appends the percent, for example
     * "name 正在下载中\n42%".
     */
    private var mContentInfo = ""
    private lateinit var mContentView: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        notSaveInstanceState(savedInstanceState)
    }

    override fun layoutResId(): Int {
        return R.layout.dialog_write_setup_font_download
    }

    override fun initView(context: Context, view: View) {
        mContentView = view.findViewById(R.id.content)
        view.findViewById<View>(R.id.cancel).setOnClickListener(this)
    }

    override fun init(initData: Any?, e: Throwable?) {
        val name = requireArguments().getString("name")?: return
        val download = requireArguments().getString("download")?: return
        mContentInfo = "$name 正在下载中\n"
        // Download the font file, showing progress; on failure show the error, finally close the dialog
        rxLifeScope.launch({
            RxHttp.get(download)
                    .toDownload(WriteFont.makeFontFilepath(name), coroutineContext) { t ->
                        mContentView.text = "$mContentInfo${t.progress}%"
                    }
                    .await()
            // This runs only when await returns without throwing, so the result is set only after
            // the whole file has been written.
            setResult(1)
        }, {
            mContentView.text = "下载失败，${it.message}"
            mContentView.setTextColor(SkinManager.getColor(requireContext(), R.color._danger))
        }, null, {
            dismissAllowingStateLoss()
        })
    }

    override fun onClick(v: View) {
        // Repeated taps that Views.isFastDoubleClick reports as too fast are ignored, so only a
        // normal tap closes the dialog.
        if (Views.isFastDoubleClick(v)) {
            return
        }
        dismissAllowingStateLoss()
    }

}
