/*
 * Encodes WebSocket frames in the RFC 6455 layout and writes them to a buffered sink. Control
 * frames (close, ping, pong) go through writeControlFrame, are limited to 125 payload bytes and
 * are flushed at once. Data messages go through writeMessageFrame, may be deflated, and are
 * emitted. In client mode each frame carries a fresh random 4-byte mask, and its payload is
 * XOR-masked in place before it leaves. After sendClose, the closed flag makes every further write
 * throw IOException.
 */
package app.websocket

import okhttp3.internal.ws.MessageDeflater
import okhttp3.internal.ws.WebSocketProtocol
import okio.Buffer
import okio.BufferedSink
import okio.ByteString
import java.io.Closeable
import java.io.IOException
import java.util.Random

class WebSocketWriter(
    private val isClient: Boolean,
    private val sink: BufferedSink,
    // Source of the mask keys for client writes.
    private val random: Random,
    private val perMessageDeflate: Boolean,
    private val noContextTakeover: Boolean,
    private val minimumDeflateSize: Long
) : Closeable {
    private var closed: Boolean = false

    /**
     * Holds a message body before it is framed; deflated in place when per-message compression applies.
     */
    private val messageBuffer = Buffer()

    /**
     * The sink's own buffer, which frames are written to.
     */
    private val frameBuffer: Buffer = sink.buffer

    /**
     * These are allocated only in client mode; the !! uses below are reached only when isClient is
     * true.
     */
    private val maskKey: ByteArray? = if (isClient) ByteArray(4) else null
    private val maskCursor: Buffer.UnsafeCursor? = if (isClient) Buffer.UnsafeCursor() else null

    private var deflater: MessageDeflater? = null

    @Throws(IOException::class)
    private fun writeControlFrame(opcode: Int, payload: ByteString) {
        if (closed) throw IOException("closed")

        val length = payload.size.toLong()
        require(length <= 125L) { "Payload size must be less than or equal to 125" }

        frameBuffer.writeByte(opcode or 0x80 /* Final fragment. */)
        if (isClient) {
            frameBuffer.writeByte(length.toInt() or 0x80 /* Mask bit. */)
            random.nextBytes(maskKey!!)
            frameBuffer.write(maskKey)

            if (length > 0) {
                // The payload is masked where it lands in frameBuffer. The cursor therefore seeks
                // to the offset recorded before the write, not to zero, which leaves frames
                // already buffered untouched.
                val payloadStart = frameBuffer.size
                frameBuffer.write(payload)
                frameBuffer.readAndWriteUnsafe(maskCursor!!)
                maskCursor.seek(payloadStart)
                WebSocketProtocol.toggleMask(maskCursor, maskKey)
                // The cursor must be closed before the buffer is written again.
                maskCursor.close()
            }
        } else {
            frameBuffer.writeByte(length.toInt())
            frameBuffer.write(payload)
        }

        sink.flush()
    }

    @Throws(IOException::class)
    fun sendClose(code: Int, reason: ByteString?) {
        var payload: ByteString = ByteString.EMPTY
        if (code != 0 || reason != null) {
            if (code != 0) {
                WebSocketProtocol.validateCloseCode(code)
            }
            val buffer = Buffer()
            buffer.writeShort(code)
            if (reason != null) {
                buffer.write(reason)
            }
            payload = buffer.readByteString()
        }

        // closed is set in finally, so a failed write still blocks later writes; this includes a
        // reason too long for 125 bytes, which makes require throw.
        try {
            writeControlFrame(8, payload)
        } finally {
            closed = true
        }
    }

    @Throws(IOException::class)
    override fun close() {
        if (deflater != null) deflater!!.close()
    }

    @Throws(IOException::class)
    fun writeMessageFrame(formatOpcode: Int, data: ByteString) {
        if (closed) throw IOException("closed")

        // messageBuffer is drained by the write at the end, so it holds only this message's bytes
        // on each call.
        messageBuffer.write(data)

        var b0 = formatOpcode or 0x80 /* Final fragment. */
        // The threshold is checked against the uncompressed size. The deflater is created on first
        // use and reused for later messages.
        if (perMessageDeflate && data.size >= minimumDeflateSize) {
            if (deflater == null) {
                deflater = MessageDeflater(noContextTakeover)
            }
            deflater!!.deflate(messageBuffer)
            // Final fragment with the compressed bit set.
            b0 = formatOpcode or 0xc0
        }

        // The size is taken after deflating, so the header states the compressed length.
        val dataSize = messageBuffer.size
        frameBuffer.writeByte(b0)

        var b1 = if (isClient) 128 /* Mask bit. */ else 0
        // The length uses 7 bits up to 125, marker 126 plus 2 bytes up to 65535, and otherwise 127
        // plus 8 bytes. A 300-byte client message gives 0xFE, then 0x01 0x2C.
        if (dataSize <= 125L) {
            b1 = b1 or dataSize.toInt()
            frameBuffer.writeByte(b1)
        } else if (dataSize <= 65535L) {
            b1 = b1 or 0x7e
            frameBuffer.writeByte(b1)
            frameBuffer.writeShort(dataSize.toInt())
        } else {
            b1 = b1 or 0x7f
            frameBuffer.writeByte(b1)
            frameBuffer.writeLong(dataSize)
        }

        if (isClient) {
            random.nextBytes(maskKey!!)
            frameBuffer.write(maskKey)

            if (dataSize > 0) {
                // The mask starts at offset 0 because only this message is in messageBuffer before
                // it moves to frameBuffer.
                messageBuffer.readAndWriteUnsafe(maskCursor!!)
                maskCursor.seek(0L)
                WebSocketProtocol.toggleMask(maskCursor, maskKey)
                maskCursor.close()
            }
        }

        frameBuffer.write(messageBuffer, dataSize)

        // emit pushes the bytes to the underlying sink without flushing it, unlike flush() in the
        // control frames.
        sink.emit()
    }

    @Throws(IOException::class)
    fun writePing(payload: ByteString) {
        // Opcode 9 is ping; it shares the control-frame size limit and immediate flush.
        writeControlFrame(9, payload)
    }

    @Throws(IOException::class)
    fun writePong(payload: ByteString) {
        // Opcode 10 is pong, with the same limit and flush as ping.
        writeControlFrame(10, payload)
    }
}
