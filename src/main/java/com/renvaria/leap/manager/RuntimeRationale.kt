/*
 * Shows a dialog that can't be cancelled, listing the permissions about to be requested. Continue
 * resumes the request through the executor and Cancel abandons it, so the request waits until the
 * user picks one.
 */
package com.renvaria.leap.manager

import android.app.AlertDialog
import android.content.Context
import com.yanzhenjie.permission.Rationale
import com.yanzhenjie.permission.RequestExecutor

/**
 * Explains why the permissions are asked for before asking again.
 */
class RuntimeRationale : Rationale<List<String>> {
    override fun showRationale(context: Context, permissions: List<String>, executor: RequestExecutor) {
        AlertDialog.Builder(context)
            .setCancelable(false)
            .setTitle("提示")
            .setMessage("拍照批改需要以下权限：\n" + permissions.joinToString("\n"))
            .setPositiveButton("继续") { _, _ -> executor.execute() }
            .setNegativeButton("取消") { _, _ -> executor.cancel() }
            .show()
    }
}
