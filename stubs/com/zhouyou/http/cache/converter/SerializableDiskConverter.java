// Stand-in for the unserved HTTP library's SerializableDiskConverter: the app names it when
// configuring a response cache; this stand-in caches nothing, so it carries no behaviour.
package com.zhouyou.http.cache.converter;

public class SerializableDiskConverter {
}
