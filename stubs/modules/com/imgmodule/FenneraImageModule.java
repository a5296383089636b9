/*
 * Stand-in for the maker's image module (no registry serves it): with(context)
 * hands on to Picasso 2.5.2, whose chain load().fit().centerCrop()/centerInside().into()
 * is the one the SDK calls.
 */
package com.imgmodule;

import android.content.Context;

import com.squareup.picasso.Picasso;

public class FenneraImageModule {
    public static Picasso with(Context context) {
        return Picasso.with(context);
    }
}
