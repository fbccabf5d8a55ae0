/*
 * Byte matching over a circular chain of segments. Each segment is read from its b index up to its
 * c limit, and reading then continues in the segment held in f. a compares a byte range against
 * that chain, while b walks an encoded trie of options over a buffer's bytes. b returns the
 * matched option's index, the last prefix choice, or -2 for truncated input when asked.
 */
@file:JvmName("a_2")

package app.util.bytes

import g6.c_2
import g6.k_2
import g6.n_2

private val HEX_DIGITS = g6.a_2.a("0123456789abcdef")

/**
 * Returns true only when bytes[bytesOffset until bytesLimit] equal the chain's data starting at
 * segmentPos in the given segment; an empty range returns true without reading. Later segments are
 * read from their own b index.
 */
fun a(
  segment: n_2,
  segmentPos: Int,
  bytes: ByteArray,
  bytesOffset: Int,
  bytesLimit: Int,
): Boolean {
  var segmentPos = segmentPos
  var segmentDirect = segment
  var segmentData = segment.a
  var segmentLimit = segment.c

  var i = bytesOffset
  while (i < bytesLimit) {
    if (segmentPos == segmentLimit) {
      // The caller must ensure the chain holds enough bytes, because a null f throws here.
      segmentDirect = segmentDirect.f!!
      segmentData = segmentDirect.a
      segmentPos = segmentDirect.b
      segmentLimit = segmentDirect.c
    }

    if (segmentData[segmentPos].toInt() != bytes[i].toInt()) {
      return false
    }

    segmentPos++
    i++
  }
  return true
}

// Walks the options trie over the buffered bytes; -1 means no option matched,
// -2 means the buffer ended before a decision could be made.
fun b(
  buffer: c_2,
  options: k_2,
  selectTruncated: Boolean = false,
): Int {
  // A buffer with no head segment matches nothing.
  val head = buffer.d ?: return if (selectTruncated) -2 else -1
  var selectedSegment: n_2? = head
  var segmentData = head.a
  var segmentPos = head.b
  var segmentLimit = head.c

  val trie = options.d()
  var triePos = 0
  var prefixIndex = -1

  navigateTrie@ while (true) {
    // Each trie node begins with a byte count and a choice index; -1 as the choice means no option
    // ends at this node.
    val trieByteCount = trie[triePos++]

    val selectChoiceWhenMatch = trie[triePos++]
    if (selectChoiceWhenMatch != -1) {
      prefixIndex = selectChoiceWhenMatch
    }

    val selectSegment = selectedSegment
    if (selectSegment == null) {
      break
    }

    if (trieByteCount < 0) {
      // A negative count marks a scan node whose bytes must all match in order; a count of -3
      // compares the next three bytes.
      val trieLimit = triePos + -trieByteCount
      while (true) {
        val byte = segmentData[segmentPos++].toInt() and 0xff
        if (byte != trie[triePos++]) return prefixIndex
        val scanComplete = triePos == trieLimit
        if (segmentPos == segmentLimit) {
          selectedSegment = selectSegment.f
          segmentPos = selectedSegment!!.b
          segmentData = selectedSegment.a
          segmentLimit = selectedSegment.c

          // Coming back round to head means the buffer is used up; if scan bytes remain, the
          // result is the truncated code.
          if (selectedSegment === head) {
            if (!scanComplete) break@navigateTrie
            selectedSegment = null
          }
        }
        if (scanComplete) break
      }

      // A non-negative entry is a final option index, and a negative one is the negated trie
      // position of the next node.
      val nextStep = trie[triePos]
      if (nextStep >= 0) {
        return nextStep
      }
      triePos = -nextStep

    } else {
      // A select node lists count branch bytes, followed by count next-step entries, so a match at
      // i reads its step at i + count.
      val byte = segmentData[segmentPos++].toInt() and 0xff
      var i = triePos
      val limit = triePos + trieByteCount
      while (true) {
        if (i == limit) return prefixIndex

        if (byte == trie[i]) {
          val nextStep = trie[i + trieByteCount]
          if (segmentPos == segmentLimit) {
            selectedSegment = selectSegment.f
            segmentPos = selectedSegment!!.b
            segmentData = selectedSegment.a
            segmentLimit = selectedSegment.c

            if (selectedSegment === head) {
              selectedSegment = null
            }
          }
          if (nextStep >= 0) {
            return nextStep
          }
          triePos = -nextStep
          break
        }
        i++
      }
    }
  }

  return if (selectTruncated) -2 else prefixIndex
}
