/*
 * Shows a dialog with a site's name, description and picture. The text is set at construction. The
 * picture arrives later from an asynchronous request and fills the ImageView only when the request
 * succeeds.
 */
package com.galnero.tickets.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galnero.tickets.R;
import com.galnero.tickets.VolleyManager;
import com.galnero.tickets.entity.OnAndOffSiteInfo;

/**
 * A site's picture (实景) with its name and description, on R.layout.layout_site_image. The picture
 * at imageUrl is fetched through the app's VolleyManager; until it comes, or when it can't be had,
 * the placeholder stays.
 */
public class SiteImageDialog extends Dialog {

    public SiteImageDialog(Context context, OnAndOffSiteInfo info) {
        super(context, R.style.customDialog);
        setContentView(R.layout.layout_site_image);
        // A tap outside closes the dialog, as the cancel text does.
        setCanceledOnTouchOutside(true);
        ((TextView) findViewById(R.id.tvSiteName)).setText(info.name);
        ((TextView) findViewById(R.id.tvSiteDetail)).setText(info.imageDetail);
        findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        final ImageView imageView = (ImageView) findViewById(R.id.imageView);
        // No request is made for a null or empty URL, so the layout's own image stays.
        if (!TextUtils.isEmpty(info.imageUrl)) {
            // The final ImageView is captured by the response listener, which sets the bitmap
            // whenever the request finishes. RGB_565 stores no alpha and uses two bytes per pixel.
            VolleyManager.newInstance().ImageRequest(info.imageUrl, new Response.Listener<Bitmap>() {
                @Override
                public void onResponse(Bitmap bitmap) {
                    imageView.setImageBitmap(bitmap);
                }
            }, 0, 0, ImageView.ScaleType.CENTER_CROP, Bitmap.Config.RGB_565, new Response.ErrorListener() {
                // A failed fetch is deliberately silent: the dialog stays usable with the
                // placeholder image.
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
        }
    }
}
