package com.renvaria.leap.backend

/** The test JVM's one backend stand-in; AppTestRunner keeps this package out of Robolectric's sandboxes. */
object TestBackend {
    val backend = LeapBackend().also { System.setProperty("leap.baseUrl", it.start()) }
}
