package imaging

import android.content.Context
import android.graphics.Bitmap
import com.talbetix.tv.R
import com.talbetix.tv.util.BitmapUtils

/** The chat logo drawn in the middle of the update prompt's QR code. */
object TelegramLogo {
    fun toBitmap(context: Context, size: Int): Bitmap? = BitmapUtils.load(context, size, R.drawable.logo_chat)
}
