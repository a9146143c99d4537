/*
 * A Glide cache key that pairs a source key with a signature key. Equality, hashing and the disk
 * digest all depend on both keys, so the same source with a different signature is a separate
 * cache entry.
 */
package com.selsaza.kotlin.glide

import com.bumptech.glide.load.Key

import java.security.MessageDigest

class DataCacheKey(
    val sourceKey: Key,
    private val signature: Key
): Key {
    override fun equals(other: Any?): Boolean {
        return other is DataCacheKey &&
                sourceKey == other.sourceKey &&
                signature == other.signature
    }

    override fun hashCode(): Int {
        var result: Int = sourceKey.hashCode()
        result = 31 * result + signature.hashCode()
        return result
    }

    override fun toString(): String {
        return "DataCacheKey{" +
                "sourceKey=" + sourceKey + ", signature=" + signature + '}'
    }

    /**
     * The digest is fed the source first and then the signature, and that order is part of the
     * resulting key.
     */
    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        sourceKey.updateDiskCacheKey(messageDigest)
        signature.updateDiskCacheKey(messageDigest)
    }
}
