/*
 * Shows a dialog with an optional title, a message, two buttons and a QR code, and acts as its own
 * LifecycleOwner so a coroutine can draw the QR image. Callers set the public properties before
 * the dialog is created, because onCreate reads them once to fill the layout. onCreate moves the
 * registry to CREATED, then launches work that loads a logo off the main thread, renders qrData to
 * bytes and hands them to Coil. Later, onStart, onStop and dismiss change the registry's state,
 * and reaching DESTROYED cancels the lifecycleScope work.
 */
package com.talbetix.tv.customviews

import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.Window
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.lifecycleScope
import coil.imageLoader
import coil.request.ImageRequest
import com.talbetix.tv.R
import com.talbetix.tv.databinding.LayoutCustomDialogBinding
import imaging.TelegramLogo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import qrcode.QRCode
import java.io.ByteArrayOutputStream

class CustomAlertDialog(context: Context) : Dialog(context), LifecycleOwner {

    /**
     * This is assigned in onCreate, so dismiss, onStop and the lifecycle getter throw if they run
     * before onCreate.
     */
    private lateinit var lifecycleRegistry: LifecycleRegistry

    /**
     * These are read only once, in onCreate, so later changes do not reach the layout. An empty
     * title or button text hides that view.
     */
    var title = ""
    var message = ""
    var qrData = ""
    var positiveText = ""
    var negativeText = ""
    var positiveListener: (() -> Unit)? = null
    var negativeListener: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        val binding = LayoutCustomDialogBinding.inflate(LayoutInflater.from(context))
        setContentView(binding.root)

        binding.textTitle.isVisible = title.isNotEmpty()
        binding.textTitle.text = title
        binding.textMessage.text = message
        binding.buttonPositive.isVisible = positiveText.isNotEmpty()
        binding.buttonPositive.text = positiveText
        binding.buttonPositive.setOnClickListener {
            positiveListener?.invoke()
        }
        binding.buttonNegative.isVisible = negativeText.isNotEmpty()
        binding.buttonNegative.text = negativeText
        binding.buttonNegative.setOnClickListener {
            negativeListener?.invoke()
        }
        binding.buttonPositive.requestFocus()

        // A blank qrData only hides the image view, and the QR rendering below still runs.
        binding.imageQR.isVisible = qrData.isNotBlank()

        window?.setLayout(
            context.resources.getDimensionPixelSize(R.dimen.dp_700),
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // Setting CREATED here lets lifecycleScope start the QR work before onStart.
        lifecycleRegistry = LifecycleRegistry(this)
        lifecycleRegistry.currentState = Lifecycle.State.CREATED

        lifecycleScope.launch {
            val logoSize = context.resources.getDimensionPixelSize(R.dimen.dp_50)
            // The logo loads on the IO dispatcher, and a null result means the QR code is drawn
            // without a logo.
            val logoBytes = withContext(Dispatchers.IO) {
                loadTelegramLogo(logoSize)
            }

            val bitmap = QRCode.ofSquares()
                .withSize(10)
                .withColor(Color.WHITE)
                .withBackgroundColor(Color.TRANSPARENT)
                .also { builder ->
                    // The logo is drawn in the middle of the QR code when it could be loaded
                    if (logoBytes != null) {
                        builder.withLogo(logoBytes, logoSize, logoSize)
                    }
                }
                .build(qrData)
                .let { withContext(Dispatchers.IO) { it.renderToBytes() } }

            val request = ImageRequest.Builder(binding.imageQR.context)
                .data(bitmap)
                .target(binding.imageQR)
                .build()
            // enqueue returns at once, and the image appears when Coil finishes decoding the
            // bytes.
            binding.imageQR.context.imageLoader.enqueue(request)
        }
    }

    /**
     * Returns the logo as PNG bytes for the given size, or null when toBitmap gives null or any
     * step throws, because runCatching turns exceptions into null.
     */
    private fun loadTelegramLogo(size: Int): ByteArray? {
        return runCatching {
            TelegramLogo.toBitmap(context, size)
                ?.let { bitmap ->
                    ByteArrayOutputStream().also { stream ->
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
                    }.toByteArray()
                }
        }.getOrNull()
    }

    override fun dismiss() {
        // Moving to DESTROYED before dismissing cancels the QR coroutine if it is still running.
        lifecycleRegistry.currentState = Lifecycle.State.DESTROYED
        super.dismiss()
    }

    override fun onStart() {
        super.onStart()
        lifecycleRegistry.currentState = Lifecycle.State.STARTED
    }

    override fun onStop() {
        // Like dismiss, this goes straight to DESTROYED, so whichever of the two runs first ends
        // the lifecycleScope work.
        lifecycleRegistry.currentState = Lifecycle.State.DESTROYED
        super.onStop()
    }

    /**
     * Returning the registry ties lifecycleScope's coroutines to the states set in this dialog's
     * callbacks.
     */
    override val lifecycle: Lifecycle get() {
        return lifecycleRegistry
    }
}
