/** Stand-in for the RxCache library (not served here): where a CacheResult came from. */
package com.zchu.rxcache.data;

public enum ResultFrom {
    Remote, Disk
}
