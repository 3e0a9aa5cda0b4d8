package com.renvaria.leap.event

/**
 * An event on the bus; code is one of EventCode's values.
 */
class EventBusEvent(val code: Int)
