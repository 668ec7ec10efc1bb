/*
 * Process-wide placement queue, read by the debug activity's placements view.
 */
package com.soltebex.gyrodebug

import java.util.LinkedList
import java.util.Queue

object PlacementQueueHolder {
    var placements: Queue<Any> = LinkedList()
}
