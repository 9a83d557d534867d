/*
 * Gives widget actions a one-second throttle that tryRun both checks and records.
 */
package com.belvilio.bujo_homewidget.glance

abstract class ThrottledAction(val actionName: String) {
  companion object {
    // Shared across all ThrottledAction instances
    private var lastRunMillis = 0L
  }
  private val minIntervalMillis = 1000L

  fun tryRun(): Boolean {
    val now = System.currentTimeMillis()
    // The timestamp lives in the companion and is shared by all subclasses: a run at 5000 ms
    // rejects any action at 5600 but admits one at 6000.
    if (now - lastRunMillis >= minIntervalMillis) {
      lastRunMillis = now
      return true
    }
    return false
  }
}
