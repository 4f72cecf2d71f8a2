// Stand-in for OkGo 2.x (com.lzy.okgo): cache modes. The stand-in keeps no cache, every request
// goes to the network.
package com.lzy.okgo.cache;

public enum CacheMode {
    DEFAULT, NO_CACHE, REQUEST_FAILED_READ_CACHE, IF_NONE_CACHE_REQUEST, FIRST_CACHE_THEN_REQUEST
}
