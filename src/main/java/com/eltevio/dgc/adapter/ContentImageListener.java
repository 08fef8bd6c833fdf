/*
 * Fades in a freshly loaded content image. When loading completes, the bitmap is wrapped in a
 * two-layer TransitionDrawable that starts from ContentAdapter's shared transparent drawable and
 * cross-fades to the bitmap over 500 ms. The load-start hook only defers to the base callback.
 */
package com.eltevio.dgc.adapter;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.View;
import android.widget.ImageView;

import com.ixmerel.tools.bitmap.callback.LoadCallback;
import com.ixmerel.tools.bitmap.callback.LoadSource;
import com.ixmerel.tools.bitmap.config.DisplayConfig;

class ContentImageListener extends LoadCallback{
        ContentImageListener(ContentAdapter adapter){
            super();
            owner = adapter;
        }
        final ContentAdapter owner;
        @Override
        public void onLoadStarted(final View view, String imageUri, DisplayConfig options) {
            super.onLoadStarted(view, imageUri, options);
        }

        @Override
        public void onLoadCompleted(View imageView, String imageUri, Bitmap image, DisplayConfig options, LoadSource source) {
            super.onLoadCompleted(imageView, imageUri, image, options, source);
                // Builds the drawable with the view's resources so the bitmap is scaled for the
                // display density.
                Drawable fore = new BitmapDrawable( imageView.getResources(), image);
                final TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[] {ContentAdapter.transparent, fore});
                ((ImageView)imageView).setImageDrawable(transitionDrawable);
                transitionDrawable.startTransition(500);
        }
    }
