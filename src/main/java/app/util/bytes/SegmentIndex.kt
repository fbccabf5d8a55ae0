/*
 * Binary search over a sorted IntArray that returns the found index, or -(insertion point) - 1
 * when the value is absent, plus a p_2 extension that uses it to look up offset + 1 in r().
 */
@file:JvmName("c_2")

package app.util.bytes

import g6.p_2

fun IntArray.a(value: Int, fromIndex: Int, toIndex: Int): Int {
  var left = fromIndex
  var right = toIndex - 1

  while (left <= right) {
    // Using ushr keeps the midpoint correct even when left + right overflows Int.
    val mid = (left + right) ushr 1
    val midVal = this[mid]
    when {
      midVal < value -> left = mid + 1
      midVal > value -> right = mid - 1
      else -> return mid
    }
  }

  // Not found: encode the insertion point
  return -left - 1
}

/**
 * A hit or a miss both become an index: with r() equal to [3, 7] and offset 3, the search for 4
 * misses at insertion point 1, returns -2, and inv() gives 1.
 */
fun p_2.b(offset: Int): Int =
  ((r().a(offset + 1, 0, s().size)).let {
    if (it >= 0) it else (it.inv())
  })
