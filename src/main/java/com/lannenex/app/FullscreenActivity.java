/*
 * Runs a full-screen view of the SolarSystemPanel (ssp) and routes every label tap, button press
 * and dialog choice to that panel's methods, so the panel holds all simulation state. The stop
 * button has two roles, chosen by ssp.paused: it first stops the system and then shares a picture
 * of it. ShareImage renders the panel into a taller bitmap with a caption, saves it to the media
 * store and opens a share chooser. Lifecycle callbacks pair up: starting, resuming and restarting
 * call Startup, which sets the panel thread running, reruns Setup and loads saved state, while
 * pausing, stopping and destroying call Shutdown to save it.
 */
package com.lannenex.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;

/**
 *
 * Full screen activity that shows a rotating solar system.
 *
 */
public class FullscreenActivity extends Activity {

    /**
     * Cast-free lookup from the layout id fullscreen_content_controls, so that id must be a
     * SolarSystemPanel; every listener below reads or calls this shared field.
     */
    SolarSystemPanel ssp;
    TextView yearLbl;
    TextView planetLbl;
    AlertDialog dialog;
    AdView av;
    private final String TAG = "LanneNex";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //set full screen and remove title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Both window changes are made before setContentView, because Android rejects
        // requestWindowFeature once content has been added.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        //load view
        setContentView(R.layout.activity_fullscreen);


        Log.d(TAG, "View added");

        //get reference to controls
        ssp = findViewById(R.id.fullscreen_content_controls);
        yearLbl = findViewById(R.id.year_lbl);
        planetLbl = findViewById(R.id.planet_lbl);
        final ImageButton slowBtn = findViewById(R.id.slow_down_btn);
        final ImageButton speedUpBtn = findViewById(R.id.speed_up_btn);
        final ImageButton stopBtn = findViewById(R.id.stop_btn);
        final ImageButton optionsBtn = findViewById(R.id.options_btn);

        //setup solar system
        ssp.Setup(this.getApplicationContext());
        // The panel keeps these labels itself; ShareImage later reads the year text back through
        // ssp.yearLbl.
        ssp.SetControls(yearLbl, planetLbl);

        //setup ad view
        SetupAd();

        //set controls
        yearLbl.setOnClickListener(new View.OnClickListener() {
            //controls planets
            @Override
            public void onClick(View view) {
                ssp.ChangePlanet();
            }
        });

        planetLbl.setOnClickListener(new View.OnClickListener() {
            //controls planets
            @Override
            public void onClick(View view) {
                ssp.ChangePlanet();
            }
        });

        slowBtn.setOnClickListener(new View.OnClickListener() {
            //controls slowdown
            @Override
            public void onClick(View view) {
                ssp.SlowDown();
                // A speed change swaps any share icon back to the stop icon, and the view tag
                // "large" picks the large drawable to match the layout's button size.
                if (stopBtn.getTag().equals("large"))
                    stopBtn.setImageResource(R.drawable.stop_large);
                else
                    stopBtn.setImageResource(R.drawable.stop);
            }
        });
        speedUpBtn.setOnClickListener(new View.OnClickListener() {
            //controls speed up
            @Override
            public void onClick(View view) {
                ssp.SpeedUp();
                if (stopBtn.getTag().equals("large"))
                    stopBtn.setImageResource(R.drawable.stop_large);
                else
                    stopBtn.setImageResource(R.drawable.stop);
            }
        });

        optionsBtn.setOnClickListener(new View.OnClickListener() {
            //opens control dialog box
            @Override
            public void onClick(View view) {
                ShowDialog();
            }
        });
        // Two-state button: while the panel is running, a press stops it and shows the share icon;
        // while paused, a press shares the image.
        stopBtn.setOnClickListener(new View.OnClickListener() {
            //Handles share functionality
            //When in stopped state the button shares an image, otherwise it stops the system
            @Override
            public void onClick(View view) {
                if (ssp.paused) {
                    ShareImage();
                } else {
                    ssp.OnStop();
                    if (stopBtn.getTag().equals("large"))
                        stopBtn.setImageResource(R.drawable.share_large);
                    else
                        stopBtn.setImageResource(R.drawable.share);
                }
            }
        });
    }

    /**
     * insertImage returns the new image's URI as a string, or null when saving fails, and that
     * null is passed on so ShareImage can show its toast.
     */
    public Uri getImageUri(Context inContext, Bitmap bmp) {
        //saves the bitmap and returns the uri of the saved image
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), bmp, "Solar System", " ");
        Uri imgUri = null;
        if (path != null) {
            imgUri = Uri.parse(path);
        }

        return imgUri;
    }

    private void ShareImage() {
        //Get width and height
        int w = ssp.getWidth();
        int h = w;
        // Margin is one ninth of half the width, in integer division before the float conversion;
        // for w = 1080, 540 / 9 gives padX = 60, so h = 1080 + 240 = 1320.
        float padX = (w / 2) / 9; //this is the margin padding
        h += (padX * 4);

        //puts label text at bottom of image
        String lbl = "Our solar system at " + ssp.yearLbl.getText();
        // Text is fitted to the width minus both margins, 960 pixels in the 1080 example.
        int txtSize = ssp.DetermineMaxTextSize(lbl, w - ((int) padX * 2));

        //creates shareable bitmap
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        // The panel draws into the top square; the extra 4 * padX strip below it holds the
        // caption, whose baseline sits at w + 3.5 * padX (1290 in the example).
        ssp.draw(c);

        //setup paint
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setStyle(Paint.Style.FILL);
        p.setColor(Color.rgb(250, 250, 185)); //SUN COLOR
        p.setTextSize(txtSize);

        //draw text at bottom of image
        c.drawText(lbl, padX, w + (padX * 3.5f), p);

        //creates uri if file saved and shares
        Uri uri = getImageUri(this, b);
        // When the save fails, no intent is sent and the user only sees the toast.
        if (uri == null) {
            Toast.makeText(this.getApplicationContext(), "Image not saved!", Toast.LENGTH_LONG).show();
        } else {

            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, lbl);

            // The MIME type is declared as image/jpeg for the stream URI returned by the media
            // store.
            shareIntent.setType("image/jpeg");
            startActivity(Intent.createChooser(shareIntent, getResources().getText(R.string.share)));
        }
    }


    private void SetupAd() {
        //get reference to control
        AdView adView = this.findViewById(R.id.adView);

        //setup ad
        adView.setEnabled(true);

        //define color of ad
        Bundle bundle = new Bundle();

        // AdMob extras take background and text colors as hex strings without a leading hash.
        bundle.putString("color_bg", "AAAAFF");
        bundle.putString("color_text", "808080");
        AdMobExtras extras = new AdMobExtras(bundle);
        // Requests from the emulator are marked as test requests.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addNetworkExtras(extras) //pass in the extras bundle
                .build();
        adView.loadAd(adRequest);

    }

    public void ShowDialog() {
        //creates true false vals
        boolean[] vals = new boolean[]{ssp.drawOrbits, ssp.drawMonthGuide};
        // Checkbox start states mirror the panel's current orbit and month-guide flags, in the
        // order of option_names_arr.
        dialog = new AlertDialog.Builder(this)
                .setTitle("System Options")
                .setMultiChoiceItems(R.array.option_names_arr, vals, new DialogInterface.OnMultiChoiceClickListener() {
                    //toggles orbits or month guides
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {

                        // Index 0 toggles orbits and any other index toggles month guides; either
                        // choice closes the dialog at once.
                        if (which == 0) {
                            ssp.ToggleOrbits();
                            //closes dialog
                            dialog.dismiss();
                        } else {
                            ssp.ToggleMonthGuides();
                            //closes dialog
                            dialog.dismiss();
                        }
                    }
                })
                .setPositiveButton("Go To Today", new DialogInterface.OnClickListener() {
                    //works with today button and closes dialog
                    public void onClick(DialogInterface dialog, int which) {
                        // Jumps the panel to the current date and then closes the dialog.
                        ssp.GoToToday();
                        //closes dialog
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    //Closes dialog
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setIcon(android.R.drawable.ic_menu_preferences)
                .show();
    }

    /**
     * On a fresh launch both onStart and onResume call this, so Setup and LoadState run twice in a
     * row; a restart runs it three times.
     */
    private void Startup() {
        ssp._thread.setRunning(true);
        ssp.Setup(this.getApplicationContext());
        ssp.LoadState(this);
    }

    /**
     * Saving on pause, stop and destroy writes state at every exit point, so pausing alone already
     * persists the current view.
     */
    private void Shutdown() {
        ssp.SaveState(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Shutdown();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Shutdown();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Shutdown();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Startup();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Startup();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Startup();
    }
}
