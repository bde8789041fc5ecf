// Stands in for the image CDN (cdn.gacha.example): small PNGs drawn by code for /images/<name>.png, and for
// /media/ a silent WAV (game sounds) or an empty Lottie animation (.json).
package localserver

import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import javax.imageio.ImageIO

object Media {
    fun type(path: String) = when {
        path.endsWith(".png") -> "image/png"
        path.endsWith(".wav") -> "audio/wav"
        else -> "application/json"
    }

    fun bytes(path: String): ByteArray = when {
        path.startsWith("/images/") && path.endsWith(".png") -> png(path)
        path.startsWith("/media/") && path.endsWith(".wav") -> wav()
        path.startsWith("/media/") && path.endsWith(".json") ->
            """{"v":"5.5.2","fr":30,"ip":0,"op":30,"w":64,"h":64,"nm":"still","ddd":0,"assets":[],"layers":[]}""".toByteArray()
        else -> throw HttpError(404, mapOf("errors" to "Not Found"))
    }

    /** A 64x64 picture: a frame and a square in colours taken from the name. */
    private fun png(path: String): ByteArray {
        val hue = (path.hashCode() and 0xffff) / 65535f
        val image = BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB)
        val g = image.createGraphics()
        g.color = Color.getHSBColor(hue, 0.35f, 0.95f)
        g.fillRect(0, 0, 64, 64)
        g.color = Color.getHSBColor(hue, 0.8f, 0.6f)
        g.fillRect(16, 16, 32, 32)
        g.dispose()
        return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
    }

    /** A tenth of a second of silence, 8 kHz mono 8-bit. */
    private fun wav(): ByteArray {
        val samples = 800
        val b = ByteBuffer.allocate(44 + samples).order(ByteOrder.LITTLE_ENDIAN)
        b.put("RIFF".toByteArray()).putInt(36 + samples).put("WAVEfmt ".toByteArray()).putInt(16)
            .putShort(1).putShort(1).putInt(8000).putInt(8000).putShort(1).putShort(8)
            .put("data".toByteArray()).putInt(samples)
        repeat(samples) { b.put(128.toByte()) }
        return b.array()
    }
}
