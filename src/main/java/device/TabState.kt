package device

/**
 * State shared by the screens for the life of the process.
 */
object TabState {

    /** The tab the main screen shows: 0 home, 2 "me". */
    var selectedTab: Int = 0

    /** Start of the 60 minute offer window of the VIP retention dialog (millis). */
    var lastTime: Long = 0L
}
