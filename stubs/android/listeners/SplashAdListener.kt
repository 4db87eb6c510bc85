// Part of the stand-in for the app's splash-ad wrapper (see ads.AdManager): the callbacks of a
// splash ad.
package listeners

interface SplashAdListener {
    fun onAdSkip()
    fun onAdFinish()
}
