/*
 * Decodes one- to four-byte UTF-8 sequences by hand and counts UTF-16 chars for a prefix of code
 * points. Overlong forms, surrogates and values above U+10FFFF are rejected, as are control
 * characters other than LF and CR, and U+FFFD. A malformed sequence yields the count so far only
 * if exactly byteCount code points were read, and -1 otherwise. c hands out the shared hex digit
 * array.
 */
@file:JvmName("b_2")

package app.util.bytes

private val a = "0123456789abcdef".toCharArray()

/**
 * When byteCount is at least the number of code points in the array, the total for the whole array
 * is returned.
 */
fun a(bytes: ByteArray, byteCount: Int): Int = bytes.b(byteCount)

// Number of UTF-16 chars taken by the first [byteCount] code points, or -1 when
// malformed input or a control character comes first.
private fun ByteArray.b(byteCount: Int): Int {
  val size = size
  var nCodePoints = 0
  var sizeBytes = 0
  var i = 0

  while (i < size) {
    var c = this[i].toInt()

    if (c >= 0) {
      // The limit is tested before the code point is counted, so a byteCount of 0 returns 0
      // straight away.
      if (nCodePoints++ == byteCount) return sizeBytes
      if (c != 0x0a &&
        c != 0x0d &&
        ((c in 0x00..0x1f) || (c in 0x7f..0x9f) || c == 0xfffd)
      ) {
        return -1
      }
      sizeBytes += if (c < 0x10000) 1 else 2
      i++

      while (i < size && this[i] >= 0) {
        c = this[i++].toInt()
        if (nCodePoints++ == byteCount) return sizeBytes
        if (c != 0x0a &&
          c != 0x0d &&
          ((c in 0x00..0x1f) || (c in 0x7f..0x9f) || c == 0xfffd)
        ) {
          return -1
        }
        sizeBytes += if (c < 0x10000) 1 else 2
      }
    } else if (c shr 5 == -2) {
      if (size <= i + 1) {
        return if (nCodePoints == byteCount) sizeBytes else -1
      }

      val c2 = this[i + 1].toInt()
      if (c2 and 0xc0 != 0x80) {
        return if (nCodePoints == byteCount) sizeBytes else -1
      }

      // The XOR clears the lead and continuation marker bits: C3 A9 gives 0xE9, and results below
      // 0x80 are overlong.
      c = c shl 6 xor c2 xor 0x00000f80
      if (c < 0x80) {
        return if (nCodePoints == byteCount) sizeBytes else -1
      }

      if (nCodePoints++ == byteCount) return sizeBytes
      if (c != 0x0a &&
        c != 0x0d &&
        ((c in 0x00..0x1f) || (c in 0x7f..0x9f) || c == 0xfffd)
      ) {
        return -1
      }
      sizeBytes += if (c < 0x10000) 1 else 2
      i += 2
    } else if (c shr 4 == -2) {
      if (size <= i + 2) {
        return if (nCodePoints == byteCount) sizeBytes else -1
      }

      val c2 = this[i + 1].toInt()
      if (c2 and 0xc0 != 0x80) {
        return if (nCodePoints == byteCount) sizeBytes else -1
      }

      val c3 = this[i + 2].toInt()
      if (c3 and 0xc0 != 0x80) {
        return if (nCodePoints == byteCount) sizeBytes else -1
      }

      // Three-byte values must be at least 0x800 and must not fall in the surrogate range.
      c = c shl 12 xor (c2 shl 6) xor c3 xor -0x1e080
      if (c < 0x800) {
        return if (nCodePoints == byteCount) sizeBytes else -1
      } else if (c in 0xd800..0xdfff) {
        return if (nCodePoints == byteCount) sizeBytes else -1
      }

      if (nCodePoints++ == byteCount) return sizeBytes
      if (c != 0x0a &&
        c != 0x0d &&
        ((c in 0x00..0x1f) || (c in 0x7f..0x9f) || c == 0xfffd)
      ) {
        return -1
      }
      sizeBytes += if (c < 0x10000) 1 else 2
      i += 3
    } else if (c shr 3 == -2) {
      if (size <= i + 3) {
        return if (nCodePoints == byteCount) sizeBytes else -1
      }

      val c2 = this[i + 1].toInt()
      if (c2 and 0xc0 != 0x80) {
        return if (nCodePoints == byteCount) sizeBytes else -1
      }

      val c3 = this[i + 2].toInt()
      if (c3 and 0xc0 != 0x80) {
        return if (nCodePoints == byteCount) sizeBytes else -1
      }

      val c4 = this[i + 3].toInt()
      if (c4 and 0xc0 != 0x80) {
        return if (nCodePoints == byteCount) sizeBytes else -1
      }

      // Four-byte values are valid only from 0x10000 to 0x10FFFF, and these are the only ones that
      // take two chars.
      c =
        c shl 18 xor
          (c2 shl 12) xor
          (c3 shl 6) xor
          c4 xor
          0x381f80
      if (c > 0x10ffff) {
        return if (nCodePoints == byteCount) sizeBytes else -1
      } else if (c in 0xd800..0xdfff) {
        return if (nCodePoints == byteCount) sizeBytes else -1
      } else if (c < 0x10000) {
        return if (nCodePoints == byteCount) sizeBytes else -1
      }

      if (nCodePoints++ == byteCount) return sizeBytes
      if (c != 0x0a &&
        c != 0x0d &&
        ((c in 0x00..0x1f) || (c in 0x7f..0x9f) || c == 0xfffd)
      ) {
        return -1
      }
      sizeBytes += if (c < 0x10000) 1 else 2
      i += 4
    } else {
      // A continuation byte in lead position, or a lead of 0xF8 or above, ends the decoding.
      return if (nCodePoints == byteCount) sizeBytes else -1
    }
  }

  return sizeBytes
}

/**
 * Returns the shared array itself, so writing to it changes it for every caller.
 */
fun c(): CharArray = a
