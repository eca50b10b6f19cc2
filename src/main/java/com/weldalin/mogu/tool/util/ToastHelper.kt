/*
 * Sets up app-wide toast display on top of the ToastUtils library and sends the object's show
 * calls to it. init must run first. It installs an interceptor and a queuing strategy, the Toast
 * that strategy builds for the running Android version, a styled TextView and centered gravity.
 * Each message then goes through ToastUtils.show, and the strategy plays queued texts one after
 * another on the main thread through Handler messages. It holds at most three waiting texts.
 */
package com.weldalin.mogu.tool.util

import android.annotation.SuppressLint
import android.app.AppOpsManager
import android.app.NotificationManager
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.app.Application
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import com.sellarel.fdroid.utils.T
import com.hjq.toast.CustomToast
import com.hjq.toast.IToastStrategy
import com.hjq.toast.NormalToast
import com.hjq.toast.SafeToast
import com.hjq.toast.ToastInterceptor
import com.hjq.toast.ToastUtils
import java.lang.reflect.InvocationTargetException
import java.util.Queue
import java.util.concurrent.ArrayBlockingQueue

object ToastHelper : T.Wrapper {
    fun init(application: Application): ToastHelper {
        // 配置 Toast 拦截器
        ToastUtils.setToastInterceptor(ToastInterceptor())
        // Toast 排队显示
        val strategy = ToastStrategy()
        ToastUtils.setToastStrategy(strategy)
        // The Toast comes from the strategy so that its version-based choice of Toast class is
        // what ToastUtils uses.
        ToastUtils.setToast(strategy.create(application))
        // 配置界面样式
        val view = TextView(application)
        // android.R.id.message is the standard id of a toast's text view, so setting text can find
        // this custom view.
        view.id = android.R.id.message
        view.setTextColor(Color.WHITE)
        view.textSize = 12f
        // -2 is WRAP_CONTENT for both width and height.
        view.layoutParams = ViewGroup.LayoutParams(-2, -2)
        view.compoundDrawablePadding = SizeKit.dp14
        view.background = GradientDrawable().apply {
            // A black fill with alpha 0x99, so roughly 60% opaque.
            setColor(Color.parseColor("#99000000"))
            cornerRadius = SizeKit.dp4.toFloat()
        }
        view.setPadding(SizeKit.dp2px(24f), SizeKit.dp12, SizeKit.dp2px(24f), SizeKit.dp12)
        ToastUtils.setView(view)
        ToastUtils.setGravity(Gravity.CENTER, 0, 0)

        // Returns the object so a call can be chained after init.
        return this
    }

    /**
     * Delegates to the short variant, so success messages get no styling of their own.
     */
    fun showSuccess(context: Context, message: String) {
        showS(context, message)
    }

    override fun showS(context: Context, message: String) {
        ToastUtils.show(message)
    }

    /**
     * Short and long variants take the same path. How long a toast stays depends only on its text
     * length, through getToastDuration.
     */
    override fun showL(context: Context, message: String) {
        ToastUtils.show(message)
    }

    /**
     * As a Handler on the main looper, handleMessage always runs on the UI thread. show and cancel
     * may be called from elsewhere and only enqueue work and post messages.
     */
    private class ToastStrategy : Handler(Looper.getMainLooper()), IToastStrategy {
        companion object {
            /**
             * Milliseconds to wait before the first toast, also added as a gap after each toast.
             */
            private const val DELAY_TIMEOUT = 200
            private const val MAX_TOAST_CAPACITY = 3

            private const val TYPE_SHOW = 1
            private const val TYPE_CONTINUE = 2
            private const val TYPE_CANCEL = 3

            /**
             * 判断 Toast 是否能正常显示
             */
            private fun areNotificationsEnabled(context: Context): Boolean {
                // From API 24 the platform can report directly whether notifications are enabled.
                return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    val manager = context.getSystemService(NotificationManager::class.java)
                    manager.areNotificationsEnabled()
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    val appOps = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
                    try {
                        // On API 19 to 23 the app-op check is reached through reflection, reading
                        // the OP_POST_NOTIFICATION code and asking whether this uid and package
                        // are allowed.
                        val method = appOps.javaClass.getMethod(
                            "checkOpNoThrow",
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            String::class.java
                        )
                        val field = appOps.javaClass.getDeclaredField("OP_POST_NOTIFICATION")
                        // The field is static, so the object passed to get is ignored.
                        val value = field.get(Int::class.java) as Int
                        (method.invoke(
                            appOps,
                            value,
                            context.applicationInfo.uid,
                            context.packageName
                        ) as Int) == AppOpsManager.MODE_ALLOWED
                    } catch (e: NoSuchMethodException) {
                        // If any reflective step fails, notifications count as enabled and the
                        // normal Toast is chosen.
                        true
                    } catch (e: NoSuchFieldException) {
                        true
                    } catch (e: InvocationTargetException) {
                        true
                    } catch (e: IllegalAccessException) {
                        true
                    } catch (e: RuntimeException) {
                        true
                    }
                } else {
                    true
                }
            }
        }

        /**
         * The queue is shared by callers of show and by the handler, and its head is the text on
         * screen.
         */
        private val mQueue = getToastQueue()
        private lateinit var mToast: Toast
        /**
         * Volatile because both caller threads and the main-thread handler write this flag.
         */
        @Volatile
        private var mShow = false

        @SuppressLint("ShowToast")
        override fun create(application: Application): Toast {
            // Example: API 30 or higher gets CustomToast and API 25 gets SafeToast. API 29 gets
            // NormalToast, since the Q test can only match 29 here. On API 27 with notifications
            // off and a non-Xiaomi maker, the result is CustomToast.
            val toast = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // 如果当前是 Android 11 及以上版本，就使用自定义的 Toast
                CustomToast(application)
            } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
                // 如果当前是 Android 7.1 版本，就使用线程安全的 Toast
                SafeToast(application)
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || areNotificationsEnabled(application) || Build.MANUFACTURER.lowercase() == "xiaomi") {
                // 如果当前 Toast 可以正常显示，则使用默认的 Toast
                NormalToast(application)
            } else {
                // 如果当前的 Toast 不能正常显示，则使用替代方案
                CustomToast(application)
            }

            return toast
        }

        @SuppressLint("ShowToast")
        override fun bind(toast: Toast) {
            mToast = toast
        }

        override fun show(text: CharSequence) {
            // offer fails when three texts are queued. The head is then dropped so the newest text
            // still gets in.
            if (!mQueue.offer(text)) {
                mQueue.poll()
                mQueue.offer(text)
            }
            // Only the first show of a run schedules TYPE_SHOW. Later texts are picked up by the
            // TYPE_CONTINUE chain.
            if (!mShow) {
                mShow = true
                sendEmptyMessageDelayed(TYPE_SHOW, DELAY_TIMEOUT.toLong())
            }
        }

        override fun cancel() {
            if (mShow) {
                mShow = false
                sendEmptyMessage(TYPE_CANCEL)
            }
        }

        override fun handleMessage(message: Message) {
            when (message.what) {
                TYPE_SHOW -> {
                    // peek rather than poll keeps the text at the head while it is displayed.
                    // TYPE_CONTINUE removes it afterwards.
                    val text = mQueue.peek()
                    if (text != null) {
                        mToast.setText(text)
                        mToast.show()
                        // Example: a 25-character text waits 3500 + 200 = 3700 ms before the next
                        // step.
                        sendEmptyMessageDelayed(TYPE_CONTINUE, getToastDuration(text) + DELAY_TIMEOUT.toLong())
                    } else {
                        // An empty queue, for instance after a cancel, ends the run so the next
                        // show starts a new one.
                        mShow = false
                    }
                }

                TYPE_CONTINUE -> {
                    mQueue.poll()
                    if (!mQueue.isEmpty()) {
                        sendEmptyMessage(TYPE_SHOW)
                    } else {
                        mShow = false
                    }
                }

                TYPE_CANCEL -> {
                    mShow = false
                    mQueue.clear()
                    mToast.cancel()
                }
            }
        }


        fun getToastQueue(): Queue<CharSequence> {
            return ArrayBlockingQueue(MAX_TOAST_CAPACITY)
        }

        fun getToastDuration(text: CharSequence): Int {
            // Texts longer than 20 characters stay 3500 ms; those of exactly 20 characters or
            // fewer stay 2000 ms.
            return if (text.length > 20) 3500 else 2000
        }
    }
}
