package com.taldalin.bbc.picture

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.luck.picture.lib.engine.ImageEngine

/**
 * Picture loader handed to PictureSelector: loads file paths, content URIs and URLs with Glide.
 */
class GlideEngine private constructor() : ImageEngine {

    override fun loadImage(context: Context, url: String, imageView: ImageView) {
        Glide.with(context).load(url).into(imageView)
    }

    companion object {
        /**
         * A single shared instance, made on first use. Kotlin's lazy is synchronized by default,
         * so first calls from two threads still get one object.
         */
        private val instance: GlideEngine by lazy { GlideEngine() }

        @JvmStatic
        fun createGlideEngine(): GlideEngine = instance
    }
}
