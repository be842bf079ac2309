/*
 * Hands a Surface built on this view's SurfaceTexture to a MediaCoreConsumer, at whichever comes
 * second: the consumer being set or the texture becoming available. When the texture is destroyed
 * it tells the consumer to stop decoding. The view registers itself as its own
 * SurfaceTextureListener in the constructor, so setting a different listener later would cut the
 * consumer off from these callbacks.
 */
package com.brilerel.XboxOneController.views;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import com.brilerel.XboxOneController.service.stream.MediaCoreConsumer;

/**
 * The stream screen's video view: hands its surface to the consumer that decodes onto it.
 */
public class CustomTextureView extends TextureView implements TextureView.SurfaceTextureListener {

    private MediaCoreConsumer gamestreamConsumer;

    public CustomTextureView(Context context) {
        this(context, null);
    }

    public CustomTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public void setGamestreamConsumer(MediaCoreConsumer gamestreamConsumer) {
        this.gamestreamConsumer = gamestreamConsumer;
        // Consumer set after the texture already exists: the available callback has already fired,
        // so the surface is handed over here instead.
        if (isAvailable()) {
            gamestreamConsumer.setSurface(new Surface(getSurfaceTexture()));
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // No consumer yet; setGamestreamConsumer hands the surface over when one arrives.
        if (gamestreamConsumer != null) {
            gamestreamConsumer.setSurface(new Surface(surfaceTexture));
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (gamestreamConsumer != null) {
            gamestreamConsumer.stopDecoding();
        }
        // Returning true lets the TextureView release the texture itself once this returns.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
