/*
 * Checks whether a package is installed and opens a product either through a custom-scheme deep
 * link handled by another app or in the in-app WebActivity, both built from the same goods id. The
 * URL builders are plain string templates called by the open methods, and nothing is cached
 * between calls.
 */
package com.seltalia.smartscan.utils

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import com.seltalia.smartscan.ui.activitys.WebActivity

object AppLauncher {
    fun isAppInstalled(ctx: Context, appId: String?): Boolean {
        // A null or empty id returns false without querying the package manager.
        if (appId != null && "" != appId) {
            try {
                // A missing or uninstalled package throws NameNotFoundException, which maps to
                // false.
                ctx.packageManager.getApplicationInfo(appId, 0)
                return true
            } catch (e: PackageManager.NameNotFoundException) {
            }

        }
        return false
    }

    fun buildJdAppUrl(jdGoodsId: String): String =
            "openApp.jdMobile://virtual?params={\"category\":\"jump\",\"des\":\"productDetail\",\"skuId\":\"$jdGoodsId\",\"sourceType\":\"JSHOP_SOURCE_TYPE\",\"sourceValue\":\"JSHOP_SOURCE_VALUE\"}"

    fun buildJdWebUrl(jdGoodsId: String): String =
            "https://item.m.jd.com/product/$jdGoodsId.html"

    fun openJdApp(ctx: Context, jdGoodsId: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(buildJdAppUrl(jdGoodsId)))
        // NEW_TASK lets ctx be an application or service context, which cannot start an activity
        // without this flag.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        ctx.startActivity(intent)
    }

    fun openJdWebPage(ctx: Context, jdGoodsId: String, jdGoodsTitle: String) {
        val intent = Intent(ctx, WebActivity::class.java)
        val bundle = Bundle()
        bundle.putString("web_title", jdGoodsTitle)
        bundle.putString("web_url", buildJdWebUrl(jdGoodsId))
        intent.putExtras(bundle)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        ctx.startActivity(intent)
    }

}
