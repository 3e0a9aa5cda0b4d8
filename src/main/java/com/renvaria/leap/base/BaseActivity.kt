package com.renvaria.leap.base

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import com.renvaria.leap.R
import com.renvaria.leap.event.EventBusEvent
import com.renvaria.leap.expand.OnLazyClickListener
import com.renvaria.leap.utils.AppManager
import com.renvaria.leap.utils.SystemInfoUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Every screen sets its layout, then runs initView, initListeners and getData in that order. Taps
 * routed through setOnClickListener(this) reach onLazyClick behind the double-tap guard.
 */
abstract class BaseActivity : AppCompatActivity(), OnLazyClickListener {

    /**
     * The offline view, laid over the screen's content and hidden until shown.
     */
    lateinit var null_view: View

    abstract fun getLayoutId(): Int

    abstract fun initView(savedInstanceState: Bundle?)

    abstract fun getData()

    open fun initListeners() {}

    override fun onLazyClick(v: View) {}

    /**
     * Screens that return true are registered with the event bus and get its events in receiveEvent.
     */
    open fun getRegisterEventBus() = false

    open fun receiveEvent(event: EventBusEvent) {}

    /**
     * Whether the offline view is shown on opening when there is no network.
     */
    open fun isShowNull() = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppManager.getAppManager().addActivity(this)
        setContentView(getLayoutId())
        null_view = layoutInflater.inflate(R.layout.layout_null, findViewById<ViewGroup>(android.R.id.content), false)
        addContentView(null_view, null_view.layoutParams)
        if (isShowNull() && !SystemInfoUtils.isInternetAvailable(this)) null_view.visibility = View.VISIBLE
        if (getRegisterEventBus()) EventBus.getDefault().register(this)
        initView(savedInstanceState)
        initListeners()
        getData()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventBusEvent) {
        receiveEvent(event)
    }

    fun startActivity(clz: Class<*>) {
        startActivity(Intent(this, clz))
    }

    fun startActivity(clz: Class<*>, bundle: Bundle?) {
        startActivity(Intent(this, clz).apply { bundle?.let { putExtras(it) } })
    }

    /**
     * Tells which permissions are denied for good and offers the app's system settings page;
     * isFinish closes the screen when the user declines.
     */
    fun showSettingDialog(activity: Activity, permissions: List<String>, isFinish: Boolean) {
        AlertDialog.Builder(activity)
            .setCancelable(false)
            .setTitle("权限被拒绝")
            .setMessage("请在设置中打开以下权限：\n" + permissions.joinToString("\n"))
            .setPositiveButton("去设置") { _, _ ->
                activity.startActivity(
                    Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null))
                )
            }
            .setNegativeButton("取消") { _, _ -> if (isFinish) activity.finish() }
            .show()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
        AppManager.getAppManager().removeActivity(this)
    }
}
