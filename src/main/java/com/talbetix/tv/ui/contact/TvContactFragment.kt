/*
 * Renders each content string from the view model as a white-on-transparent QR code, with an
 * optional logo in the centre, and shows it in the bound image view. The logo is loaded and
 * compressed, and the final PNG is rendered, on the IO dispatcher. The builder is configured, and
 * the image set, on the collecting coroutine.
 */
package com.talbetix.tv.ui.contact

import android.graphics.Bitmap
import android.graphics.Color
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import coil.load
import com.talbetix.tv.R
import com.talbetix.tv.databinding.FragmentTvContactBinding
import com.talbetix.tv.ui.base.BaseViewModel
import com.talbetix.tv.ui.base.TvBaseFragment
import com.talbetix.tv.util.BitmapUtils
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import qrcode.QRCode

class TvContactFragment : TvBaseFragment<TvContactViewModel, FragmentTvContactBinding>() {

    override val layoutResId = R.layout.fragment_tv_contact

    override val viewModel by viewModels<TvContactViewModel>()

    override fun initViews() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection stops when the view lifecycle drops below CREATED, so it never touches a
            // destroyed binding.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
                launch {
                    // collectLatest cancels a render still in progress when new content arrives,
                    // so only the newest code is shown.
                    viewModel.qrContent.collectLatest { content ->
                        val qr = QRCode.ofSquares()
                            .withColor(Color.WHITE)
                            .withBackgroundColor(Color.TRANSPARENT)
                            .withSize(25)
                        val qrSize = resources.getDimensionPixelSize(R.dimen.dp_150)
                        val logoByteArray = withContext(Dispatchers.IO) {
                            context?.let {
                                // A null context, a null bitmap or any thrown load or compress
                                // error all yield a null logo, so the QR still renders, just
                                // without one.
                                runCatching {
                                    BitmapUtils.load(it, qrSize)?.let { bitmap ->
                                        ByteArrayOutputStream().apply {
                                            // PNG is lossless, so the quality argument of 100 has
                                            // no effect here.
                                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, this)
                                        }.toByteArray()
                                    }
                                }.getOrNull()
                            }
                        }

                        // The logo is only embedded when it could be loaded
                        logoByteArray?.let {
                            qr.withLogo(it, qrSize, qrSize)
                        }

                        // This must come after withLogo, or the logo is not part of the built
                        // code.
                        val qrCode = qr.build(content)
                        val pngBytes = withContext(Dispatchers.IO) {
                            qrCode.renderToBytes()
                        }
                        binding.imageQR.load(pngBytes)
                    }
                }
            }
        }
    }
}
