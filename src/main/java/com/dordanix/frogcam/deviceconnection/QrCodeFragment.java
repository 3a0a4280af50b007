/*
 * Shows a QR code that encodes a WLAN SSID and credential, both passed in as fragment arguments,
 * while a device is being connected. onCreate builds the text and starts QrCodeTask, which renders
 * the code on a worker thread. onPostExecute and onCreateView share qrBitmap and qrImageView, so
 * the code appears whichever of them runs first. If the bitmap is ready first, the view shows it
 * as soon as it is created. If the view is created first, it shows a one-pixel placeholder and a
 * spinner until the task delivers. Screen brightness is set to full in onResume and reset in
 * onPause.
 */
package com.dordanix.frogcam.deviceconnection;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import app.drawable.AppLayoutIds;
import app.drawable.ColorIds;
import app.drawable.FrogCamApplication;
import app.drawable.StringResources;
import app.drawable.ViewIds;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.dordanix.frogcam.base.BaseFragment;
import com.dordanix.frogcam.base.SkinStringResolver;
import com.dordanix.frogcam.base.TextView;
import com.dordanix.frogcam.base.utilities.ScreenBrightnessController;

import java.util.HashMap;

public class QrCodeFragment extends BaseFragment {
    /**
     * Read from the arguments under the keys wlanSSID and wlanCredential; both stay null when no
     * arguments are given.
     */
    private String wlanSsid = null;
    private String wlanCredential = null;

    private ImageView qrImageView = null;
    /**
     * Last bitmap delivered by QrCodeTask. It outlives the view, so a re-created view in
     * onCreateView shows it at once without encoding again.
     */
    private Bitmap qrBitmap = null;
    private ProgressBar progressBar = null;

    /**
     * Qr code creation background task.
     * Create the qrcode in backgound and display it when ready.
     */
    private class QrCodeTask extends AsyncTask<QrCodeRequest, Void, Bitmap> {

        /**
         * Runs on a worker thread and reads only the request, never fragment fields. It returns
         * null when encoding throws WriterException, and onPostExecute treats that as no new
         * result.
         */
        @Override
        protected Bitmap doInBackground(QrCodeRequest... params) {
            String toConvert = params[0].text;
            int width = params[0].width;
            int height = params[0].height;

            QRCodeWriter writer = new QRCodeWriter();
            Bitmap bitmap = null;
            try {
                HashMap<EncodeHintType, Object> hashMap = new HashMap<EncodeHintType, Object>();
                // Level L is the lowest error correction, so the text needs the fewest modules.
                // Margin 0 drops the quiet zone, so the code fills the whole bitmap.
                hashMap.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L);
                hashMap.put(EncodeHintType.MARGIN, 0);

                BitMatrix bitMatrix = writer.encode(toConvert, BarcodeFormat.QR_CODE, width, height, hashMap);
                // RGB_565 has no alpha and uses two bytes per pixel, which is enough for pure
                // black and white. Every matrix cell is copied one pixel at a time: set cells
                // become black and the rest white.
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                for (int x = 0; x < width; x++) {
                    for (int y = 0; y < height; y++) {
                        if (bitMatrix.get(x, y)) {
                            bitmap.setPixel(x, y, Color.BLACK);
                        } else {
                            bitmap.setPixel(x, y, Color.WHITE);
                        }
                    }
                }
            } catch (WriterException e) {
                Log.e(QrCodeTask.class.getCanonicalName(), "Failed to create qr code. " + e);
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            if (bitmap != null) {
                qrBitmap = bitmap;
            }

            if (qrImageView != null) {
                qrImageView.setImageBitmap(qrBitmap);
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) { 
            wlanSsid = args.getString("wlanSSID");
            wlanCredential = args.getString("wlanCredential");
        }

        // Example: 1080 pixels at density 3.0 gives 360, so the QR bitmap is 360 by 360 pixels;
        // the width in dp is used as a pixel count.
        DisplayMetrics metrics = getActivity().getResources().getDisplayMetrics();
        // the width is divided by the exact density and then rounded to whole pixels
        int dpWidth = Math.round(metrics.widthPixels / metrics.density);

        // The SSID and credential are joined by a newline. A null field is written as the text
        // null by String.format.
        String qrText = String.format("%s\n%s", wlanSsid, wlanCredential);
        QrCodeRequest codeRequest = new QrCodeRequest(qrText, dpWidth, dpWidth);
        // One task is started per onCreate, and its result arrives in onPostExecute.
        new QrCodeTask().execute(codeRequest);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(AppLayoutIds.deviceconnection_qr_code_fragment, container, false);

        //set text
        TextView text = (TextView) view.findViewById(ViewIds.text_description);
        text.setText(SkinStringResolver.getInstance().resolveResId(FrogCamApplication.getAppContext(), StringResources.deviceconnection_qr_code_description));

        progressBar = (ProgressBar) view.findViewById(ViewIds.progress_qr_loading);
        qrImageView = (ImageView) view.findViewById(ViewIds.image_qr_code);
        // If the task has already finished, its bitmap is shown and the spinner hidden. Otherwise
        // a 1x1 placeholder in the cell background colour fills the image while the spinner keeps
        // running.
        if (qrBitmap != null) {
            qrImageView.setImageBitmap(qrBitmap);
            progressBar.setVisibility(View.GONE);
        } else {
            //load a placeholder image in the cell background color
            Bitmap placeholder = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
            placeholder.setPixel(0, 0, getResources().getColor(ColorIds.common_cell_background));
            qrImageView.setImageBitmap(placeholder);
        }

        return view;
    }

    @Override
    public void onPause() {
        // Brightness is reset on every pause, so the full brightness set in onResume lasts only
        // while this screen is resumed.
        super.onPause();
        //reset screen brightness
        new ScreenBrightnessController(getActivity().getWindow()).resetScreenBrightness();
    }

    @Override
    public void onResume() {
        super.onResume();

        getBaseActivity().setTitle(getString(StringResources.deviceconnection_actionbar_title_step2));
        // Full brightness, 1.0F, lasts from this call until the reset in onPause.
        new ScreenBrightnessController(getActivity().getWindow()).setScreenBrightness(1.0F);
        FrogCamApplication app = (FrogCamApplication) getBaseActivity().getApplication();
        app.trackScreen(getScreenName(), getBaseActivity(), QrCodeFragment.class.getName());
    }

    @Override
    public String getScreenName() {
        return "Cam Connection - QRCode";
    }

    /**
     * Value holder handed to QrCodeTask.execute. onCreate passes the same dp width as both width
     * and height, which gives a square code.
     */
    private class QrCodeRequest {
        private String text = null;
        private int width = 0;
        private int height = 0;

        protected QrCodeRequest(String text, int width, int height) {
            this.text = text;
            this.width = width;
            this.height = height;
        }
    }
}
