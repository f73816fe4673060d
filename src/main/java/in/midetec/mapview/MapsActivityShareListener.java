/*
 * Handles a click by taking a snapshot of the activity's map, saving the bitmap to the device's
 * image store and opening a share chooser. The chooser carries the image and the activity's
 * vehicleDescScreenshot text.
 */
package in.midetec.mapview;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

class MapsActivityShareListener implements View.OnClickListener {
    final MapsActivity mapsActivity;

    MapsActivityShareListener(MapsActivity mapsActivity) {
        this.mapsActivity = mapsActivity;
    }

    @Override
    public void onClick(View view) {
            // The snapshot is delivered asynchronously, so the share intent is built inside the
            // callback.
            mapsActivity.mMap.snapshot(bitmap -> {
                // insertImage returns the URI string of the saved image, or null when saving
                // fails.
                String pathofBmp = MediaStore.Images.Media.insertImage(mapsActivity.getApplicationContext().getContentResolver(), bitmap,"Track7 Location", null);
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // If saving failed, no image stream is attached and only the text is shared.
                if (pathofBmp != null) {
                    shareIntent.setDataAndType(Uri.parse(pathofBmp),mapsActivity.getContentResolver().getType(Uri.parse(pathofBmp)));
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(pathofBmp));
                }
                shareIntent.putExtra(Intent.EXTRA_TEXT,mapsActivity.vehicleDescScreenshot);
                // setType clears the data URI set above, so receivers get the image only through
                // EXTRA_STREAM.
                shareIntent.setType("image/png");
                mapsActivity.startActivity(Intent.createChooser(shareIntent, "SHARE VEHICLE LOCATION VIA: "));
            });


    }
}
