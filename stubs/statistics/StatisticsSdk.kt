// Stand-in for the vendor statistics SDK, which no registry serves. It keeps
// the events it is given in memory, in the order they came.
package statistics

import android.content.Context
import java.util.concurrent.CopyOnWriteArrayList

object StatisticsSdk {

    data class Event(val appId: String, val tag: String, val eventId: String?, val data: Map<String, String>?)

    val events: MutableList<Event> = CopyOnWriteArrayList()

    @JvmStatic
    fun report(context: Context, appId: String, tag: String, eventId: String?, eventMap: Map<String, String>?) {
        events.add(Event(appId, tag, eventId, eventMap?.toMap()))
    }
}
