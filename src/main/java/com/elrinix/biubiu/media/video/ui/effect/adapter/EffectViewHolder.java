/*
 * Holds one effect cell's frame, cover, GIF preview and name views, found by id through the base
 * class's findView; field initializers run after the superclass constructor, so the lookups happen
 * once super(parent, layout) has returned.
 */
package com.elrinix.biubiu.media.video.ui.effect.adapter;

import android.support.annotation.LayoutRes;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrinix.biubiu.media.video.R;
import com.elrinix.biubiu.media.video.ui.adapter.CachedViewHolder;

import pl.droidsonroids.gif.GifImageView;

public final class EffectViewHolder extends CachedViewHolder {
	public FrameLayout imageFrame = (FrameLayout) findView(R.id.imageFrame);
	public ImageView coverImage = (ImageView) findView(R.id.imageViewCover);
	public GifImageView effectDemo = (GifImageView) findView(R.id.imageViewEffectDemo);
	public TextView nameText = (TextView) findView(R.id.textViewEffectName);

	public EffectViewHolder(ViewGroup parent, @LayoutRes int layout) {
		super(parent, layout);
	}
}
