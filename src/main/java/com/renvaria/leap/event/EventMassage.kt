/*
 * Posts events on the default EventBus to its registered subscribers.
 */
package com.renvaria.leap.event

import org.greenrobot.eventbus.EventBus

object EventMassage {
    fun sendEvent(event: EventBusEvent) {
        EventBus.getDefault().post(event)
    }
}
