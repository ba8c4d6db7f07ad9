// Stand-in for Glide's request builder (never named by the app). The target shows the
// placeholder; a non-empty model is then handed to the ImageView as a URI. The app loads "".
package com.bumptech.glide;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

public class RequestBuilder {

    private final String model;
    private Drawable placeholder;

    RequestBuilder(String model) {
        this.model = model;
    }

    public RequestBuilder placeholder(Drawable placeholder) {
        this.placeholder = placeholder;
        return this;
    }

    /** The size a decoded image is scaled to; the placeholder is shown as it is. */
    public RequestBuilder override(int width, int height) {
        // The size is ignored, unlike Glide, which scales to it.
        return this;
    }

    public void into(ImageView view) {
        view.setImageDrawable(placeholder);
        if (model != null && !model.isEmpty()) {
            view.setImageURI(Uri.parse(model));
        }
    }
}
